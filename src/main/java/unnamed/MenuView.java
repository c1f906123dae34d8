package unnamed;

/**
 * The screen that shows the menu list (the home host); MenuAdapter keeps it.
 */
public interface MenuView {
}
