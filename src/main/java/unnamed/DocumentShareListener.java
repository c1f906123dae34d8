package unnamed;

/**
 * The document list adapter as share helper owner: told of typed search text and of a finished
 * share.
 */
public interface DocumentShareListener extends ActivityNavigator {
    void onTextChanged(String text);
}
