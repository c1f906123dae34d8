/*
 * Carries an email id and a health id for validation. Both fields start as empty strings rather
 * than null, so an unset field reads as "".
 */
package apps.driefcase.com.model;

public class ValidateHealthIdDetailRequest {
    public String EmailId = "";
    public String HealthId = "";

    public String getEmailId() {
        return this.EmailId;
    }

    public String getHealthId() {
        return this.HealthId;
    }

    public void setEmailId(String emailId) {
        this.EmailId = emailId;
    }

    public void setHealthId(String healthId) {
        this.HealthId = healthId;
    }
}
