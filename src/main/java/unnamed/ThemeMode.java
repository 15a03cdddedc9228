/*
 * Theme choices, each pairing the key written to preferences under "theme" with a string resource
 * for its label.
 */
package unnamed;

import dev.norlavik.nemi.R;

public enum ThemeMode {
    SYSTEM("system", R.string.theme_system),
    LIGHT("light", R.string.theme_light),
    DARK("dark", R.string.theme_dark);

    public final String key;
    public final int labelRes;

    ThemeMode(String key, int labelRes) {
        this.key = key;
        this.labelRes = labelRes;
    }
}
