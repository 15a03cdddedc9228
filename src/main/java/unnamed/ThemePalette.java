/*
 * Immutable set of six ARGB colours that every view is styled with, in one dark and one light
 * variant; the muted text colour is derived rather than stored.
 */
package unnamed;

public final class ThemePalette {
    public final int background, surface, primaryText, accent, outline, divider;

    public ThemePalette(
        int background,
        int surface,
        int primaryText,
        int accent,
        int outline,
        int divider) {
        this.background = background;
        this.surface = surface;
        this.primaryText = primaryText;
        this.accent = accent;
        this.outline = outline;
        this.divider = divider;
    }

    public static final ThemePalette DARK = new ThemePalette(
            0xFF111914, 0xFF1C2920,
            0xFFE6F0E7, 0xFF9BDAAA,
            0xFF35483A, 0xFF8EB4CD);
    public static final ThemePalette LIGHT = new ThemePalette(
            0xFFF8F7F2, 0xFFFFFFFF,
            0xFF202722, 0xFF3D5948,
            0xFFECF2ED, 0xFF49728C);

    public int mutedTextColor() {
        // Same colour as primaryText at 72% opacity.
        return UiFactory.withAlpha(primaryText, 0.72F);
    }
}
