/*
 * Holds one ABHA address string that starts empty, with a plain getter and setter.
 */
package apps.driefcase.com.model;

public class CheckHealthIdExists {

    public String abhaAddress = "";

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }
}
