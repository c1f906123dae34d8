/*
 * Request carrying one mobile number string, preset to "", with a setter only.
 */
package apps.driefcase.com.model;

public class ForgotAbhaNumberRequest {

    String mobilenumber= "";

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }
}
