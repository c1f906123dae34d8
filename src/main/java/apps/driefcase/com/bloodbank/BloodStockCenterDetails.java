/*
 * Holds one blood bank center's name, mobile number, address, email, blood group, short
 * description, coordinates as text and count of available units, each with a getter and a setter.
 * BloodStockAvailabilityListActivity sorts lists of these by name or by unit count.
 */
package apps.driefcase.com.bloodbank;

public class BloodStockCenterDetails {
    /**
     * Each String field starts as an empty string and the unit count starts at zero, so getters
     * return non-null values until a setter is passed null.
     */
    private String bloodBankCenterName = "";
    private String bloodBankCenterMobileNumber = "";
    private String bloodBankCenterAddress = "";
    private String bloodBankCenterEmail = "";
    private String bloodBankCenterBloodGroup = "";
    private String bloodBankCenterShortDesc = "";
    private String bloodBankCenterCoordinates = "";
    /**
     * This is the key for the largest-first sort; as an int it cannot be null, and a negative
     * value sorts below zero.
     */
    private int bloodBankCenterBloodUnits = 0;

    /**
     * Takes no arguments; every value is filled in through the setters afterward.
     */
    public BloodStockCenterDetails() {
    }

    public String getBloodBankCenterAddress() {
        return bloodBankCenterAddress;
    }

    public String getBloodBankCenterBloodGroup() {
        return bloodBankCenterBloodGroup;
    }

    public int getBloodBankCenterBloodUnits() {
        return bloodBankCenterBloodUnits;
    }

    public String getBloodBankCenterCoordinates() {
        return bloodBankCenterCoordinates;
    }

    public String getBloodBankCenterEmail() {
        return bloodBankCenterEmail;
    }

    public String getBloodBankCenterMobileNumber() {
        return bloodBankCenterMobileNumber;
    }

    public String getBloodBankCenterName() {
        return bloodBankCenterName;
    }

    public String getBloodBankCenterShortDesc() {
        return bloodBankCenterShortDesc;
    }

    public void setBloodBankCenterAddress(String bloodBankCenterAddress) {
        this.bloodBankCenterAddress = bloodBankCenterAddress;
    }

    public void setBloodBankCenterBloodGroup(String bloodBankCenterBloodGroup) {
        this.bloodBankCenterBloodGroup = bloodBankCenterBloodGroup;
    }

    public void setBloodBankCenterBloodUnits(int bloodBankCenterBloodUnits) {
        this.bloodBankCenterBloodUnits = bloodBankCenterBloodUnits;
    }

    public void setBloodBankCenterCoordinates(String bloodBankCenterCoordinates) {
        this.bloodBankCenterCoordinates = bloodBankCenterCoordinates;
    }

    public void setBloodBankCenterEmail(String bloodBankCenterEmail) {
        this.bloodBankCenterEmail = bloodBankCenterEmail;
    }

    public void setBloodBankCenterMobileNumber(String bloodBankCenterMobileNumber) {
        this.bloodBankCenterMobileNumber = bloodBankCenterMobileNumber;
    }

    public void setBloodBankCenterName(String bloodBankCenterName) {
        this.bloodBankCenterName = bloodBankCenterName;
    }

    public void setBloodBankCenterShortDesc(String bloodBankCenterShortDesc) {
        this.bloodBankCenterShortDesc = bloodBankCenterShortDesc;
    }
}
