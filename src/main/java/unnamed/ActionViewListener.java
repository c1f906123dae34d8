package unnamed;

/**
 * Interface for notifying when related action views are expanded or collapsed.
 */
public interface ActionViewListener {
    /**
     * Called when a related action view is expanded.
     */
    void onActionViewExpanded();

    /**
     * Called when a related action view is collapsed.
     */
    void onActionViewCollapsed();
}
