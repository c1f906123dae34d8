/*
 * Wraps a list of ConsentApprovalDetail entries under consents. The list starts null until it is
 * set.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class ConsentApprovalRequest {
    public ArrayList<ConsentApprovalDetail> consents;

    public ArrayList<ConsentApprovalDetail> getConsents() {
        return consents;
    }

    public void setConsents(ArrayList<ConsentApprovalDetail> consents) {
        this.consents = consents;
    }
}
