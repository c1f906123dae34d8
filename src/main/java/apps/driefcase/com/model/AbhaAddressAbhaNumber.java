/*
 * Pairs an ABHA address with an ABHA number, each read and written through its own accessor; both
 * start as null.
 */
package apps.driefcase.com.model;

public class AbhaAddressAbhaNumber {
    private String abhaAddress;
    private String abhaNumber;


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
}
