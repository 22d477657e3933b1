/*
 * Typeface variants by weight, API 28 and later.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceHelper {
    public static Typeface createWeightStyle(Typeface typeface, int weight, boolean italic) {
        return Typeface.create(typeface, weight, italic);
    }
}
