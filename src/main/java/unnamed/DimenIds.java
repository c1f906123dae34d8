/*
 * Groups four int constants, named for margin and padding sizes, for lookup by name.
 */
package unnamed;

public abstract class DimenIds {
    public static final int MARGIN_SMALL = 2131165604;
    public static final int MARGIN_MEDIUM = 2131165612;
    public static final int MARGIN_LARGE = 2131165617;
    public static final int PADDING_LARGE = 2131165621;
}
