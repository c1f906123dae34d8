package apps.driefcase.com.model;

import java.util.ArrayList;

public class StateDistrictResponse {

    public ErrorDetail error;
    /**
     * states stays null, not empty, when never set, so check it before iterating.
     */
    public ArrayList<NameCodeWrapper> states;

    public ErrorDetail getError() {
        return error;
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
