package unnamed;

/**
 * Listener the search screen hands to its result list adapter.
 */
public interface LoadListener {
}
