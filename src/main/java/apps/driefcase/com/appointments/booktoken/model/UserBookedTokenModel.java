/*
 * Holds one booked token as a flat object: the same thirteen values as a GetUserBookedToken entry,
 * all passed to a single constructor, plus a Specialization string that only its setter fills.
 * Every value can be read and replaced later through getters and setters, and nothing is validated
 * or derived.
 */
package apps.driefcase.com.appointments.booktoken.model;

public class UserBookedTokenModel {

    /**
     * Specialization is the one field the constructor skips, so getSpecialization() returns null
     * until setSpecialization is called.
     */
    private String Specialization,TokenId,DoctorAssistantId,PatientQueueId,PatientId,UserDetailID,LocationId,Username;
    /**
     * The three int fields are always set by the constructor, and no range check is applied to
     * them.
     */
    private int TokenNo,ActiveToken,IsDeleted;
    private String DoctorName,Location,QueueDateTime;

    /**
     * Argument order differs from the field declaration order: tokenNo comes seventh, between
     * locationId and username, and activeToken and isDeleted come last. Ten parameters are
     * strings, so swapping two of them, such as username and doctorName, compiles without error
     * and puts each value in the wrong field. Callers must follow this order exactly.
     */
    public UserBookedTokenModel(String tokenId, String doctorAssistantId, String patientQueueId, String patientId, String userDetailID, String locationId, int tokenNo, String username, String doctorName, String location, String queueDateTime, int activeToken, int isDeleted) {
        TokenId = tokenId;
        DoctorAssistantId = doctorAssistantId;
        PatientQueueId = patientQueueId;
        PatientId = patientId;
        UserDetailID = userDetailID;
        LocationId = locationId;
        TokenNo = tokenNo;
        Username = username;
        DoctorName = doctorName;
        Location = location;
        QueueDateTime = queueDateTime;
        ActiveToken = activeToken;
        IsDeleted = isDeleted;
    }

    public int getActiveToken() {
        return ActiveToken;
    }

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public int getIsDeleted() {
        return IsDeleted;
    }

    public String getLocation() {
        return Location;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getPatientId() {
        return PatientId;
    }

    public String getPatientQueueId() {
        return PatientQueueId;
    }

    public String getQueueDateTime() {
        return QueueDateTime;
    }

    public String getSpecialization() {
        return Specialization;
    }

    public String getTokenId() {
        return TokenId;
    }

    public int getTokenNo() {
        return TokenNo;
    }

    public String getUserDetailID() {
        return UserDetailID;
    }

    public String getUsername() {
        return Username;
    }

    public void setActiveToken(int activeToken) {
        ActiveToken = activeToken;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public void setIsDeleted(int isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public void setPatientId(String patientId) {
        PatientId = patientId;
    }

    public void setPatientQueueId(String patientQueueId) {
        PatientQueueId = patientQueueId;
    }

    public void setQueueDateTime(String queueDateTime) {
        QueueDateTime = queueDateTime;
    }

    public void setSpecialization(String specialization) {
        Specialization = specialization;
    }

    public void setTokenId(String tokenId) {
        TokenId = tokenId;
    }

    public void setTokenNo(int tokenNo) {
        TokenNo = tokenNo;
    }

    public void setUserDetailID(String userDetailID) {
        UserDetailID = userDetailID;
    }

    public void setUsername(String username) {
        Username = username;
    }
}
