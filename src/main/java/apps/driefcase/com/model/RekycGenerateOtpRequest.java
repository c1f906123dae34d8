/*
 * Write-only holder for ABHANumber and XToken: both fields are private and have setters but no
 * getters.
 */
package apps.driefcase.com.model;

public class RekycGenerateOtpRequest {

    private String ABHANumber;
    private String XToken;

    public void setABHANumber(String ABHANumber) {
        this.ABHANumber = ABHANumber;
    }

    public void setXToken(String XToken) {
        this.XToken = XToken;
    }
}
