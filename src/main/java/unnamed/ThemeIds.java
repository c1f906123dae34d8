package unnamed;

/**
 * Holds int constants named for a light and a dark theme.
 */
public abstract class ThemeIds {
    public static final int THEME_LIGHT = 2131820544;
    public static final int THEME_DARK = 2131820545;
}
