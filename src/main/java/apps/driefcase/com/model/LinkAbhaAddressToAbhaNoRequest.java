/*
 * Holds a phrAddress string, empty by default, and a preferred flag that starts as true unless
 * setPreferred changes it.
 */
package apps.driefcase.com.model;

public class LinkAbhaAddressToAbhaNoRequest {
    public String phrAddress ="";
    public boolean preferred = true;


    public void setPhrAddress(String phrAddress) {
        this.phrAddress = phrAddress;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }
}
