/*
 * Request carrying only a pincode to be validated.
 */
package apps.driefcase.com.requestmodels;

public class CheckPinCodeValidation extends RequestBaseModel {
    public String Pincode;
}
