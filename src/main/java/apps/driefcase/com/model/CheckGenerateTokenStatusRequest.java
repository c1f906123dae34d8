/*
 * Carries a single unique id string, empty by default, exposed as the property uniqueId.
 */
package apps.driefcase.com.model;

public class CheckGenerateTokenStatusRequest {
    public String UniqueId = "";

    public String getUniqueId() {
        return UniqueId;
    }

    public void setUniqueId(String uniqueId) {
        UniqueId = uniqueId;
    }
}
