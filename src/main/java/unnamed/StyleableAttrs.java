/*
 * The text attributes that TextViewHelper reads, in ascending id order as obtainStyledAttributes
 * needs; textAllCaps stands at index 14.
 */
package unnamed;

public final class StyleableAttrs {
    public static final int[] ATTRS = {
            android.R.attr.enabled,
            android.R.attr.textAppearance,
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.textColorHighlight,
            android.R.attr.textColorHint,
            android.R.attr.textColorLink,
            android.R.attr.gravity,
            android.R.attr.shadowColor,
            android.R.attr.shadowDx,
            android.R.attr.shadowDy,
            android.R.attr.shadowRadius,
            android.R.attr.textAllCaps,
    };
}
