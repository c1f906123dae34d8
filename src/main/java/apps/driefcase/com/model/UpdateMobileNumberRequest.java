/*
 * Write-only request carrying an XToken and a new mobile number; setters fill the private fields
 * and nothing here reads them.
 */
package apps.driefcase.com.model;

public class UpdateMobileNumberRequest {
    private String XToken;
    private String mobilenumber;

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    public void setXToken(String xToken) {
        this.XToken = xToken;
    }
}
