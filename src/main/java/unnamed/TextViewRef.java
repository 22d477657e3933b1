/*
 * The project's text view: it applies its all-caps attribute through a TextViewHelper built around
 * itself.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRef extends TextView {
    public final TextViewHelper helper;

    public TextViewRef(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new TextViewHelper(this);
        helper.loadFromAttributes(attrs, android.R.attr.textViewStyle);
    }
}
