package apps.driefcase.com.model;

/**
 * Request to create the consent PIN.
 */
public class CreateConsentPinRequest {

    public String pin;

    public void setPin(String pin) {
        this.pin = pin;
    }
}
