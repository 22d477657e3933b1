/*
 * Shared state of ThemedResources: the color state list cache, its lock and a reusable TypedValue
 * per thread.
 */
package unnamed;

import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class ResourcesCompatCache {
    public static final Object LOCK = new Object();
    public static final WeakHashMap<ResourcesKey, SparseArray<ColorStateListEntry>> CACHE = new WeakHashMap<>(0);
    public static final ThreadLocal<TypedValue> TYPED_VALUE = new ThreadLocal<>();
}
