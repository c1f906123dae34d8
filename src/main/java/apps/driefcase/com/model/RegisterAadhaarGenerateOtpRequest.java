/*
 * Holds one aadhaar string, starting empty, with a setter and no getter.
 */
package apps.driefcase.com.model;

public class RegisterAadhaarGenerateOtpRequest {
    String aadhaar="";

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }
}
