package unnamed;

/**
 * The document list of a consent: its loaded documents, plus the one the user taps.
 */
public interface ConsentDocListView extends ConsentDocListListener {

    void onDocumentSelected(String docId);
}
