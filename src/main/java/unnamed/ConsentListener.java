package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Results of the consent request form's steps (ABHA addresses, linked providers, the created
 * request) and the provider list's clicks.
 */
public interface ConsentListener {

    void onHealthIdsLoaded(String[] healthIds);

    void onHealthDataLinks(ArrayList hipNames, HashMap careContexts, HashMap referenceNumbers);

    void onPlusClicked(String hipId, String hipName);

    void onHipUnchecked();

    void onConsentCreated();
}
