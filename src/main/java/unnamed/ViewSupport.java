/*
 * Shared per-view state, keyed weakly by view.
 */
package unnamed;

import java.util.WeakHashMap;

public final class ViewSupport {
    public static final WeakHashMap TAGS = new WeakHashMap();
}
