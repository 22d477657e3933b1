/*
 * Callbacks posted to the main thread, picked by index; 4 applies the typeface that an
 * UpdateDownloader's font request holds.
 */
package unnamed;

public final class IndexedRunnable implements Runnable {
    public final int index;
    public final Object target;

    public IndexedRunnable(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (index) {
            case 4:
                UpdateDownloader downloader = (UpdateDownloader) target;
                downloader.applyTypeface(((AsyncFontHelper) downloader.fontCallback).typeface);
                return;
            default:
                throw new IllegalStateException("No callback " + index);
        }
    }
}
