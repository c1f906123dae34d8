package unnamed;

import java.io.Serializable;

/**
 * One ABHA number found for the user, with its preferred ABHA address and the holder's name.
 * Passed to AbhaNumberListActivity as the "healthIdNumberList" extra.
 */
public class AbhaAddressEntry implements Serializable {
    private String abhaAddress;
    private String abhaNumber;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
