package unnamed;

/**
 * Called by ApiCallHelper once the request token is ready: token for the Authorization header,
 * code and message as the token step reports them.
 */
public interface ActionCallback {

    void execute(String token, int code, String message);
}
