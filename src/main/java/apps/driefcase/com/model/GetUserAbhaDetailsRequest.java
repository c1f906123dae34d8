package apps.driefcase.com.model;

/**
 * Request for the ABHA details of a user.
 */
public class GetUserAbhaDetailsRequest {

    public String id;

    public void setId(String id) {
        this.id = id;
    }
}
