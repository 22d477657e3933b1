/*
 * Applies a text view's all-caps setting from its styled attributes and forwards enabled-state
 * changes; both go through the delegate of a TextViewBackend built around the same view.
 */
package unnamed;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public final class TextViewHelper {

    public final TextView textView;
    public final TextViewBackend backend;

    public TextViewHelper(TextView textView) {
        this.textView = textView;
        backend = new TextViewBackend(this.textView);
    }

    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        boolean fixAllCaps;
        // Reads StyleableAttrs.ATTRS for the view with the given default style attribute and no
        // default style resource.
        TypedArray obtainedAttributes =
                textView
                        .getContext()
                        .obtainStyledAttributes(attrs, StyleableAttrs.ATTRS, defStyleAttr, 0);

        try {
            // Attribute 14 defaults to true when it is not set
            fixAllCaps = obtainedAttributes.hasValue(14)
                    ? obtainedAttributes.getBoolean(14, true)
                    : true;
        } finally {
            // The TypedArray is recycled before applyAllCaps runs, so the value must already be
            // copied into fixAllCaps.
            obtainedAttributes.recycle();
        }

        applyAllCaps(fixAllCaps);
    }

    /**
     * Passes the flag straight through to the delegate; this class keeps no enabled state of its
     * own.
     */
    public final void setEnabledState(boolean enabledState) {
        backend.delegate.setEnabledState(enabledState);
    }

    public final void applyAllCaps(boolean fixAllCaps) {
        backend.delegate.applyAllCaps(fixAllCaps);
    }
}
