package apps.driefcase.com.model;

/**
 * Request to change the consent PIN.
 */
public class ChangeConsentPinRequest {

    public String pin;

    public void setPin(String pin) {
        this.pin = pin;
    }
}
