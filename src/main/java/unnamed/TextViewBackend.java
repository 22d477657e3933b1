/*
 * Holds the delegate that changes a text view's state for TextViewHelper.
 */
package unnamed;

import android.widget.TextView;

public final class TextViewBackend {
    public final TextViewDelegate delegate;

    public TextViewBackend(TextView textView) {
        delegate = new TextViewDelegate(textView);
    }
}
