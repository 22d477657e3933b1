/*
 * A text view's pending font request: applyTypeface stores the loaded typeface here once the
 * request is resolved, and applies it with textStyle.
 */
package unnamed;

import android.graphics.Typeface;

public final class AsyncFontHelper {
    public boolean resolved;
    public Typeface typeface;
    public int textStyle;
}
