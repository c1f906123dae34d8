package unnamed;

/**
 * The search results screen: told the result count and when the search is to be reset.
 */
public interface ResetCallback {
    void setSearchResultCount(int totalDocuments);

    void onEmptyCallback();
}
