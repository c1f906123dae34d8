/*
 * Holds one state string, empty by default, exposed as the property state.
 */
package apps.driefcase.com.model;

public class CheckUserLoginStatusRequest {
    public String State = "";

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }
}
