package apps.driefcase.com.model;

/**
 * Who asks for the user's authentication in a UserAuthInitRequest: its type and id.
 */
public class UserAuthInitRequester {
    public String type;
    public String id;
}
