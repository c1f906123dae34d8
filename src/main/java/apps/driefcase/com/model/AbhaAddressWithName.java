/*
 * Holds an ABHA address, full name and ABHA number for one person.
 */
package apps.driefcase.com.model;

public class AbhaAddressWithName {

    String abhaAddress;
    String fullName;
    String abhaNumber;

    /**
     * Starts every field as an empty string, so the getters return "" rather than null until a
     * setter stores null.
     */
    public  AbhaAddressWithName(){
        fullName = "";
        abhaAddress = "";
        abhaNumber = "";
    }

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public String getAbhaNumber() {
        return abhaNumber;
    }

    public void setAbhaNumber(String abhaNumber) {
        this.abhaNumber = abhaNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
