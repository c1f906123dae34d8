package unnamed;

/**
 * The three answers to a HIU's authorization request.
 */
public interface AuthRequestActionListener {

    void onApprove(String requestId);

    void onDeny(String requestId);

    void onRevoke(String requestId);
}
