/*
 * Wraps a single new mobile number, which starts as an empty string rather than null.
 */
package apps.driefcase.com.model;

public class NewMobileNumberRequest
{
    public String newMobileNumber = "";

    public String getNewMobileNumber() {
        return newMobileNumber;
    }

    public void setNewMobileNumber(String newMobileNumber) {
        this.newMobileNumber = newMobileNumber;
    }
}
