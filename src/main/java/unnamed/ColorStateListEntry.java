/*
 * A cached color state list with the configuration and theme hash it was inflated for.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ColorStateListEntry {
    public final ColorStateList colorStateList;
    /** A copy, so a later change of the resources' configuration shows as a difference. */
    public final Configuration configuration;
    /** The theme's hash code, 0 without a theme. */
    public final int themeHash;

    public ColorStateListEntry(ColorStateList colorStateList, Configuration configuration, Resources.Theme theme) {
        this.colorStateList = colorStateList;
        this.configuration = new Configuration(configuration);
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
