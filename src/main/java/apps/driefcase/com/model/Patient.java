package apps.driefcase.com.model;

/**
 * The patient a request is for, by ABHA address.
 */
public class Patient {

    public String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
