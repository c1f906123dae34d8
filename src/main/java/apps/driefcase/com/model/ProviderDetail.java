/*
 * Describes a provider by city, telephone, a HipId identifier, an array of facility types and an
 * isHIP flag.
 */
package apps.driefcase.com.model;

public class ProviderDetail {
    public String city="";
  public HipId identifier;

    public String getCity() {
        return city;
    }

    public String[] getFacilityType() {
        return facilityType;
    }

    public HipId getIdentifier() {
        return identifier;
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * The field is already named isHIP, so the getter keeps that name and the setter becomes
     * setHIP rather than setIsHIP.
     */
    public boolean isHIP() {
        return isHIP;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFacilityType(String[] facilityType) {
        this.facilityType = facilityType;
    }

    public void setHIP(boolean HIP) {
        isHIP = HIP;
    }

    public void setIdentifier(HipId identifier) {
        this.identifier = identifier;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * facilityType and identifier start null, city and telephone start empty, and isHIP starts
     * false.
     */
    public String[] facilityType;
    public String telephone="";
    public boolean isHIP;
}
