/*
 * Takes its final UserId from DriefCaseApplication's tracking id at construction; the caller sets
 * the ABHA address, and the getter returns it.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class GetUserAppointmentTokenRequest {
    private final String UserId;
    private String abhaAddress;

    public GetUserAppointmentTokenRequest() {
        this.UserId= DriefCaseApplication.getTrackingId();
    }

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }
}
