package unnamed;

/**
 * Receives what a TransactionStarter obtained: the API token for the next request, or an error.
 */
public interface TransactionListener {

    void onTransactionResult(String token, int errorCode, String errorMessage);
}
