/*
 * Holds the details tied to one ABHA address: its user, health ID number, locker flag, token,
 * provider, HIP and counter ids. All are set and read independently, with no checks.
 */
package apps.driefcase.com.model;

public class AbhaAddressDetails {
    /**
     * abhaAddress and userId start as null, unlike the string fields below, which start as empty
     * strings.
     */
    private String abhaAddress,userId;
    private  String healthIDNumber ="";
    /**
     * Defaults to false until setLockerSetup is called.
     */
    private boolean isLockerSetup;
    private String tokenNumber = "";
    private String provider = "";
    private String hipId = "";
    private String counterId = "";


    public String getAbhaAddress() {
        return abhaAddress;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public String getCounterId() {
        return counterId;
    }

    public void setCounterId(String counterId) {
        this.counterId = counterId;
    }

    public String getHealthIDNumber() {
        return healthIDNumber;
    }

    public void setHealthIDNumber(String healthIDNumber) {
        this.healthIDNumber = healthIDNumber;
    }

    public String getHipId() {
        return hipId;
    }

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }


    public boolean isLockerSetup() {
        return isLockerSetup;
    }

    /**
     * The setter name drops the "is" prefix of the field, while the getter keeps it.
     */
    public void setLockerSetup(boolean lockerSetup) {
        isLockerSetup = lockerSetup;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getTokenNumber() {
        return tokenNumber;
    }

    public void setTokenNumber(String tokenNumber) {
        this.tokenNumber = tokenNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
