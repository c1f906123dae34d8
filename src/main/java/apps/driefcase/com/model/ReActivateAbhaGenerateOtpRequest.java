/*
 * Carries an ABHANumber together with an AuthMode fixed to MOBILE.
 */
package apps.driefcase.com.model;

public class ReActivateAbhaGenerateOtpRequest {
    /**
     * AuthMode is final and has no setter, so every instance carries the same MOBILE value.
     */
    private final String AuthMode="MOBILE";
    private String ABHANumber;

    public String getABHANumber() {
        return ABHANumber;
    }

    public void setABHANumber(String ABHANumber) {
        this.ABHANumber = ABHANumber;
    }
}
