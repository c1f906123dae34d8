/*
 * Names a user, a HipId and a PHRID, plus an array of care-context reference numbers, for a
 * linked-document lookup.
 */
package apps.driefcase.com.model;

public class LinkedDocumentByCareContextRequest {
    public String UserId="";
    public String HipId="";
    public String PHRID="";

    /**
     * The three strings start empty, but this array stays null until setCareContextReferenceNumber
     * assigns one; the setter keeps the caller's array, so later edits to it show here.
     */
    public String[] careContextReferenceNumber;

    public String[] getCareContextReferenceNumber() {
        return careContextReferenceNumber;
    }

    public String getHipId() {
        return HipId;
    }

    public String getPHRID() {
        return PHRID;
    }

    public String getUserId() {
        return UserId;
    }

    public void setCareContextReferenceNumber(String[] careContextReferenceNumber) {
        this.careContextReferenceNumber = careContextReferenceNumber;
    }

    public void setHipId(String hipId) {
        this.HipId = hipId;
    }

    public void setPHRID(String PHRID) {
        this.PHRID = PHRID;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
