/*
 * Holds a list of states, pin code details and an error, all null until set.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class StateDistrictResponse {

    public ErrorDetail error;
    public ArrayList<NameCodeWrapper> states;
    /** The state and district a pin code belongs to (pin code suggestions reply). */
    public PHRProfileUserAddress pincode_details;

    public ErrorDetail getError() {
        return error;
    }

    /**
     * pincode_details has a getter but no setter; because it is public, it is filled by direct
     * assignment.
     */
    public PHRProfileUserAddress getPincode_details() {
        return pincode_details;
    }

    public ArrayList<NameCodeWrapper> getStates() {
        return states;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setStates(ArrayList<NameCodeWrapper> states) {
        this.states = states;
    }
}
