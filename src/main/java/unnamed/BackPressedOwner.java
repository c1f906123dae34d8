/*
 * Lifecycle owner that also exposes its BackPressedDispatcher to callers.
 */
package unnamed;

public interface BackPressedOwner extends LifecycleOwner {
    BackPressedDispatcher getOnBackPressedDispatcher();
}
