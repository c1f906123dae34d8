/*
 * Holds one hospital's descriptive fields as strings, and its position as latitude and longitude
 * doubles plus a float distance. The class only stores these values: it parses no dates and
 * computes nothing.
 */
package apps.driefcase.com.model;

/**
 * One PM-JAY empanelled hospital from the facility search result.
 */
public class PMJAYHospitalListModel {
    private String facilityId;
    private String address;
    private String facilityName;
    private String facilityType;
    /**
     * All specialities sit in one string rather than a list, so splitting them is up to whoever
     * reads it.
     */
    private String specialities;
    private String phoneNumber;
    private String email;
    /**
     * Both dates are raw strings with no parsing, so their format is whatever the search result
     * supplied.
     */
    private String establishmentDate;
    private String empaneledDate;
    /**
     * gps is a separate string from latitude and longitude, and no setter keeps the two in step;
     * setting one leaves the other unchanged.
     */
    private String gps;
    /**
     * Primitive doubles default to 0.0, so an unset position reads as 0.0, 0.0 rather than as
     * missing.
     */
    private double latitude;
    private double longitude;
    /**
     * Only stored here, never derived from latitude and longitude; it is 0 until setDistance is
     * called.
     */
    private float distance;

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getFacilityType() {
        return facilityType;
    }

    public void setFacilityType(String facilityType) {
        this.facilityType = facilityType;
    }

    public String getSpecialities() {
        return specialities;
    }

    public void setSpecialities(String specialities) {
        this.specialities = specialities;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEstablishmentDate() {
        return establishmentDate;
    }

    public void setEstablishmentDate(String establishmentDate) {
        this.establishmentDate = establishmentDate;
    }

    public String getEmpaneledDate() {
        return empaneledDate;
    }

    public void setEmpaneledDate(String empaneledDate) {
        this.empaneledDate = empaneledDate;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
