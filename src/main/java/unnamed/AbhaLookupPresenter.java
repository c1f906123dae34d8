package unnamed;

import apps.driefcase.com.model.EuaSearchDoctorRequest;
import apps.driefcase.com.model.GetUserAbhaDetailsRequest;

/**
 * The teleconsultation search screen's presenter: EUA login, the user's ABHA addresses and
 * profile, and the doctor search.
 */
public interface AbhaLookupPresenter {

    void login(boolean tryAutoSearchDoctor);

    void fetchHealthIds(String logID);

    void fetchUserAbdmProfile(String authToken, GetUserAbhaDetailsRequest getUserAbhaDetailsReq, String selectedTrackingId, String selectedAbhaId);

    void searchDoctors(String authToken, EuaSearchDoctorRequest searchDoctorRequest);
}
