/*
 * Sets the enabled state and the all-caps flag of one text view.
 */
package unnamed;

import android.widget.TextView;

public final class TextViewDelegate {
    public final TextView textView;

    public TextViewDelegate(TextView textView) {
        this.textView = textView;
    }

    public final void setEnabledState(boolean enabled) {
        textView.setEnabled(enabled);
    }

    public final void applyAllCaps(boolean allCaps) {
        textView.setAllCaps(allCaps);
    }
}
