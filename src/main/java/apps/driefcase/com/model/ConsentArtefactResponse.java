/*
 * Holds a list of ConsentRequestDetailResponse entries and an optional ErrorDetail. The list
 * starts as a new empty ArrayList, so it is not null unless a setter stores null, while error
 * starts null.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class ConsentArtefactResponse {
    public ArrayList<ConsentRequestDetailResponse> artefactDetails = new ArrayList<>();
    public ErrorDetail error;

    public ArrayList<ConsentRequestDetailResponse> getArtefactDetails() {
        return artefactDetails;
    }

    public ErrorDetail getError() {
        return error;
    }

    public void setArtefactDetails(ArrayList<ConsentRequestDetailResponse> artefactDetails) {
        this.artefactDetails = artefactDetails;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }
}
