/*
 * Collects the login fields EmailID, PHRID, MobileNumber and Password, each empty by default, plus
 * a ProvideToken flag that starts false.
 */
package apps.driefcase.com.model;

public class LoginUserRequestModel {

    String EmailID="";
    String PHRID="";
    String MobileNumber="";
    String Password="";
    /**
     * This flag has only a setter, and the field is package-private, so code outside this package
     * can write it but not read it.
     */
    boolean ProvideToken=false;
    public void setEmailID(String emailID) {
        EmailID = emailID;
    }
    public void setPassword(String Password) {
        this.Password = Password;
    }
    public void setMobileNumber(String MobileNumber) {
        this.MobileNumber = MobileNumber;
    }
    public void setPHRID(String PHRID) {
        this.PHRID = PHRID;
    }
    public void setProvideToken(boolean providetoken) {
        ProvideToken = providetoken;
    }

    public String getEmailID() {
        return EmailID;
    }
    public String getMobileNumber() {return MobileNumber;}
    public String getPHRID() {
        return PHRID;
    }
    public String getPassword() {
        return Password;
    }

}
