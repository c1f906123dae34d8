/*
 * Holds a health ID and password pair as a mutable bean; the constructor starts both fields as
 * empty strings, so neither getter returns null unless a setter stores null.
 */
package apps.driefcase.com.model;

public class UserLoginInfo {
    public String healthId;
    public String password;

    public UserLoginInfo() {

        this.healthId = "";
        this.password = "";
    }

    public String getHealthId() {
        return this.healthId;
    }

    public String getPassword() {
        return this.password;
    }

    public void setHealthId(String healthId) {
        this.healthId = healthId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
