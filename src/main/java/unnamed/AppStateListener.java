package unnamed;

/**
 * Told which partner a row of PartnersListAdapter picked.
 */
public interface AppStateListener {

    void onPartnerSelected(String serviceName, String inAppUrl, String serviceDetailsId, String shortCode);
}
