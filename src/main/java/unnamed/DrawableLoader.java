/*
 * The one shared loader of drawables for ThemedResources.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableLoader {
    /**
     * Created when the class loads; it holds no state, so this one instance serves every caller.
     */
    private static final DrawableLoader INSTANCE = new DrawableLoader();

    public static DrawableLoader get() {
        return INSTANCE;
    }

    /**
     * Resolves through the context, so the context's theme and configuration decide the result.
     */
    public final Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
