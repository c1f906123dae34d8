package unnamed;

import apps.driefcase.com.model.LockerApproveRequest;

/**
 * A health locker's setup request: loads the providers the patient has linked and sends the
 * approval.
 */
public interface LockerRequestPresenter {

    void fetchPatientDetails(String accessToken, String patientId);

    void submitAccess(String accessToken, String patientId);

    void approveRequest(String accessToken, LockerApproveRequest approveRequest);
}
