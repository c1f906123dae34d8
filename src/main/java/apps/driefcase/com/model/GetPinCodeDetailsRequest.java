/*
 * Holds one pin code, which can be set but has no getter.
 */
package apps.driefcase.com.model;

public class GetPinCodeDetailsRequest {
//    {
//        "PinCode":"string"
//    }
    private String PinCode;

    public void setPinCode(String pinCode) {
        PinCode = pinCode;
    }
}
