package apps.driefcase.com.paytm;

/**
 * Paytm's answer to initiateTransaction: the transaction token in its body.
 */
public class ResponsePaytmTransactionToken {

    private TokenBody body;

    public TokenBody getBody() {
        return body;
    }

    public static class TokenBody {
        private String txnToken;

        public String getTxnToken() {
            return txnToken;
        }
    }
}
