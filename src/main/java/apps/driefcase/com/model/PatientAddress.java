/*
 * Holds a postal address as four public strings, each starting as empty text rather than null.
 */
package apps.driefcase.com.model;

public class PatientAddress {
    public String Line = "";

    public String getDistrict() {
        return District;
    }

    public String getLine() {
        return Line;
    }

    public String getPinCode() {
        return PinCode;
    }

    public String getState() {
        return State;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public void setLine(String line) {
        Line = line;
    }

    public void setPinCode(String pinCode) {
        PinCode = pinCode;
    }

    public void setState(String state) {
        State = state;
    }

    /**
     * These fields are declared below the accessors but are still initialized before any
     * constructor body runs, so getDistrict, getState and getPinCode return empty text on a fresh
     * object.
     */
    public String District = "";
    public String State = "";
    public String PinCode = "";
}
