/*
 * Keys the color state list cache by resources and theme.
 */
package unnamed;

import android.content.res.Resources;

import java.util.Objects;

/**
 * Equal keys need equal Resources and equal themes, so the cache holds one SparseArray per pair; a
 * null theme matches only another null.
 */
public final class ResourcesKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ResourcesKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResourcesKey)) {
            return false;
        }
        ResourcesKey other = (ResourcesKey) o;
        return resources.equals(other.resources) && Objects.equals(theme, other.theme);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys land in the same
        // WeakHashMap bucket.
        return Objects.hash(resources, theme);
    }
}
