/*
 * Returns color state lists and drawables for a context. Inflated color state lists are kept in a
 * shared weak-keyed cache per resources and theme. A cached list is served again only while the
 * configuration and theme hash still match. Plain color values and failed inflations go to the
 * framework and are never cached. Drawables are delegated to DrawableLoader.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Loads color state lists and drawables; inflated color state lists are cached per resources and theme.
 */
public abstract class ThemedResources {

    public static ColorStateList getColorStateList(Context context, int id) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ResourcesKey key = new ResourcesKey(resources, theme);
        ColorStateList listFromCache = null;
        // Every read and write of the cache holds ResourcesCompatCache.LOCK.
        synchronized (ResourcesCompatCache.LOCK) {
            SparseArray<ColorStateListEntry> entries = ResourcesCompatCache.CACHE.get(key);
            if (entries != null && entries.size() > 0) {
                ColorStateListEntry entry = entries.get(id);
                if (entry != null) {
                    // An entry counts only if the configuration is unchanged and the theme hash
                    // agrees, with 0 standing for no theme; a stale entry is removed so it is
                    // rebuilt below.
                    if (entry.configuration.equals(resources.getConfiguration())
                            && ((theme == null && entry.themeHash == 0)
                            || (theme != null && entry.themeHash == theme.hashCode()))) {
                        listFromCache = entry.colorStateList;
                    } else {
                        entries.remove(id);
                    }
                }
            }
        }
        if (listFromCache != null) {
            return listFromCache;
        }

        // A TypedValue is created on first use and stored back in TYPED_VALUE so later calls reuse
        // it instead of allocating.
        TypedValue typedValue = ResourcesCompatCache.TYPED_VALUE.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            ResourcesCompatCache.TYPED_VALUE.set(typedValue);
        }

        resources.getValue(id, typedValue, /* resolveRefs= */ true);

        ColorStateList colorStateList = null;

        int type = typedValue.type;
        // Values outside the color-int range are treated as XML resources and inflated here; a
        // plain color skips this branch, so colorStateList stays null.
        if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
            XmlResourceParser parser = resources.getXml(id);
            try {
                colorStateList = ColorStateListInflater.inflate(resources, parser, theme);
            } catch (Exception exception) {
                // The inflation error is logged and swallowed so the framework path below can
                // still supply the list.
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", exception);
            } finally {
                parser.close();
            }
        }

        if (colorStateList != null) {
            synchronized (ResourcesCompatCache.LOCK) {
                WeakHashMap<ResourcesKey, SparseArray<ColorStateListEntry>> map = ResourcesCompatCache.CACHE;
                SparseArray<ColorStateListEntry> entries = map.get(key);
                if (entries == null) {
                    entries = new SparseArray<>();
                    map.put(key, entries);
                }
                // SparseArray.append is fastest when ids arrive in ascending order but still
                // places any id correctly.
                entries.append(id, new ColorStateListEntry(colorStateList, key.resources.getConfiguration(), theme));
            }
        } else {
            // Framework results are returned without being cached, so they are looked up again on
            // every call.
            colorStateList = resources.getColorStateList(id, theme);
        }

        return colorStateList;
    }

    public static Drawable getDrawable(Context context, int id) {
        return DrawableLoader.get().getDrawable(context, id);
    }
}
