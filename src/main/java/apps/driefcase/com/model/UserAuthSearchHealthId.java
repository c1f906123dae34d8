/*
 * Wraps a single health id string, empty by default, with a getter and setter.
 */
package apps.driefcase.com.model;

public class UserAuthSearchHealthId {
    public String healthId = "";

    public String getHealthId() {
        return this.healthId;
    }

    public void setHealthId(String healthId) {
        this.healthId = healthId;
    }
}
