/*
 * List-row state for one ABHA entry: its number and address plus display flags, read and written
 * through plain accessors.
 */
package apps.driefcase.com.model;

public class AbhaAddressListModel {
  /**
   * Two separate visibility flags, both false by default. Setting one never changes the other.
   */
  boolean visibility,actualVisibility;
  String abhaNumber,abhaAddress;
  /**
   * Starts false until setAbhaCardDownloaded marks the card as downloaded.
   */
  boolean isAbhaCardDownloaded = false;

    public boolean isAbhaCardDownloaded() {
        return isAbhaCardDownloaded;
    }

    public boolean isActualVisibility() {
        return actualVisibility;
    }

    public void setActualVisibility(boolean actualVisibility) {
        this.actualVisibility = actualVisibility;
    }

    public void setAbhaCardDownloaded(boolean abhaCardDownloaded) {
        isAbhaCardDownloaded = abhaCardDownloaded;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public String getAbhaNumber() {
        return abhaNumber;
    }

    public void setAbhaNumber(String abhaNumber) {
        this.abhaNumber = abhaNumber;
    }

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }
}
