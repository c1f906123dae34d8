/*
 * Describes one care context by reference number and display text, plus a flag that marks whether
 * it is selected.
 */
package apps.driefcase.com.model;

public class PatientCareContextsModel {
    public String referenceNumber="";
    public String display="";
    /**
     * Each new care context starts selected (true), so setCareContextSelected(false) must be
     * called to clear it; the getter takes the isX form because the field is boolean.
     */
    public boolean IsCareContextSelected=true;

    public String getDisplay() {
        return display;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public boolean isCareContextSelected() {
        return IsCareContextSelected;
    }

    public void setCareContextSelected(boolean careContextSelected) {
        IsCareContextSelected = careContextSelected;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }
}
