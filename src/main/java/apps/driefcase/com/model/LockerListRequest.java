/*
 * Holds a PHRID, an XAUTHTOKEN and a LockerID as public strings that start empty, so an unset
 * value reads as "" rather than null.
 */
package apps.driefcase.com.model;

public class LockerListRequest
{
    public String PHRID="";
    public String XAUTHTOKEN="";
    public String LockerID="";


    public String getLockerID() {
        return LockerID;
    }

    public String getPHRID() {
        return PHRID;
    }

    public String getXAUTHTOKEN() { return XAUTHTOKEN; }

    public void setLockerID(String lockerID) {
        this.LockerID = lockerID;
    }

    public void setPHRID(String PHRID) {
        this.PHRID = PHRID;
    }

    public void setXAUTHTOKEN(String XAUTHTOKEN) {
        this.XAUTHTOKEN = XAUTHTOKEN;
    }
}
