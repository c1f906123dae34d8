package apps.driefcase.com.model;

/**
 * Identifier of a consent requester (for example its HIU or doctor registration).
 */
public class RequesterIdentifier {

    public String type;
    public String value;
    public String system;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
