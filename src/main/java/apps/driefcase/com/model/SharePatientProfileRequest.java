/*
 * Bundles a requestId, an Intent, HipDetails and a Location for a profile share; requestId starts
 * empty and the three objects start null.
 */
package apps.driefcase.com.model;

public class SharePatientProfileRequest {

    public String requestId = "";
    /**
     * intent and location have setters but no getters; because they are public, they can still be
     * read directly.
     */
    public Intent intent;
    public HipDetails hipDetails;
    public Location location;

    public HipDetails getHipDetails() {
        return hipDetails;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setHipDetails(HipDetails hipDetails) {
        this.hipDetails = hipDetails;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
