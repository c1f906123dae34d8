package unnamed;

import java.util.ArrayList;

/**
 * Receives the documents of a consent (ConsentDocumentDetail items) or the server's error message.
 */
public interface ConsentDocListListener {

    void onConsentDocListReceived(ArrayList documentList);

    void onConsentDocListError(String message);
}
