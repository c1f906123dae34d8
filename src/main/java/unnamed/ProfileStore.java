package unnamed;

import apps.driefcase.com.model.V3PhrProfileResponse;

/**
 * Receives the ABHA profile that AbhaLinkPresenter found for an address, with the identifier the
 * lookup was made for.
 */
public interface ProfileStore {

    void onProfileLoaded(V3PhrProfileResponse profile, String customIdentifier);
}
