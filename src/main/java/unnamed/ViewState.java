/*
 * Owner of a view whose drawing waits for it: holdDrawing registers a PreDrawListener that
 * cancels draw passes until drawReady is set.
 */
package unnamed;

public final class ViewState {
    public boolean drawReady;
    public Object pendingRequest;

    public final void holdDrawing(TextViewRef view, Object request) {
        pendingRequest = request;
        view.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, view));
    }
}
