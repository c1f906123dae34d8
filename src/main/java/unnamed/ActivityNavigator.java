package unnamed;

/**
 * Told when the share chooser has been opened for the selected files, so the screen can move on.
 */
public interface ActivityNavigator {
    default void onFilesShared() {
    }
}
