/*
 * Holds the four string identifiers for an in-process-token request: doctor assistant, location,
 * time slot and token. It extends RequestBaseModel with GetDoctorTokenRequest's fields plus
 * TokenId, and each stays null until set.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetInProcessTokenRequest extends RequestBaseModel {
    private String DoctorAssistantID;
    private String LocationId;
    private String TimeSlotId;
    /**
     * TokenId is a String here, while the token numbers in the response wrappers are int.
     */
    private String TokenId;

    public String getDoctorAssistantID() {
        return DoctorAssistantID;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getTimeSlotId() {
        return TimeSlotId;
    }

    public String getTokenId() {
        return TokenId;
    }

    public void setDoctorAssistantID(String doctorAssistantID) {
        DoctorAssistantID = doctorAssistantID;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public void setTimeSlotId(String timeSlotId) {
        TimeSlotId = timeSlotId;
    }

    public void setTokenId(String tokenId) {
        TokenId = tokenId;
    }
}
