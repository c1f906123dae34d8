/*
 * Holds the eight display values for one token row. They are all set at once through the
 * constructor and can be changed later through setters. Seven are strings; yourToken is an int.
 */
package apps.driefcase.com.appointments.booktoken.model;

public class MyTokensAdapterModel {
    private String doctorName,doctorNameId,location,locationNameId,patientName,queueDateTime,tokenId;
    private int yourToken;

    /**
     * The parameter order differs from the field declaration order: patientName comes third, and
     * location comes after locationNameId. Because most parameters are strings, swapping two of
     * them still compiles. For example, passing the location third stores it as patientName, so
     * callers must follow this order.
     */
    public MyTokensAdapterModel(String doctorName, String doctorNameId, String patientName, String locationNameId, String location,String tokenId, int yourToken, String queueDateTime) {
        this.doctorName = doctorName;
        this.doctorNameId=doctorNameId;
        this.patientName = patientName;
        this.locationNameId=locationNameId;
        this.location = location;
        this.tokenId = tokenId;
        this.yourToken = yourToken;
        this.queueDateTime = queueDateTime;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorNameId() {
        return doctorNameId;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationNameId() {
        return locationNameId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getQueueDateTime() {
        return queueDateTime;
    }

    public String getTokenId() {
        return tokenId;
    }

    public int getYourToken() {
        return yourToken;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorNameId(String doctorNameId) {
        this.doctorNameId = doctorNameId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationNameId(String locationNameId) {
        this.locationNameId = locationNameId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setQueueDateTime(String queueDateTime) {
        this.queueDateTime = queueDateTime;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setYourToken(int yourToken) {
        this.yourToken = yourToken;
    }
}
