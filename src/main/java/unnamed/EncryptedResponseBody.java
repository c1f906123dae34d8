/*
 * Holds an encrypted payload and its iv as immutable strings, both checked as non-null when
 * constructed. Parser.parse reads them from the JSON keys "itp" and "itv"; input that is not JSON,
 * or a missing key, throws JSONException. equals compares both fields, hashCode combines the same
 * two fields, and toString prints them. PARSER is a shared Parser instance with no fields.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class EncryptedResponseBody {
    public static final Parser PARSER = new Parser(null);
    private final String encryptedPayload;
    private final String iv;

    public EncryptedResponseBody(String encryptedPayload, String iv) {
        NullChecks.checkParameter(encryptedPayload, "encryptedPayload");
        NullChecks.checkParameter(iv, "iv");
        this.encryptedPayload = encryptedPayload;
        this.iv = iv;
    }

    public final String getEncryptedPayload() {
        return encryptedPayload;
    }


    public final String getIv() {
        return iv;
    }


    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EncryptedResponseBody)) {
            return false;
        }
        EncryptedResponseBody encryptedResponseBody = (EncryptedResponseBody) other;
        if (!NullChecks.areEqual(encryptedPayload, encryptedResponseBody.encryptedPayload)) {
            return false;
        }
        return NullChecks.areEqual(iv, encryptedResponseBody.iv);
    }

    public int hashCode() {
        // Example: a payload hash of 2 and an iv hash of 5 give 2 * 31 + 5 = 67; because equals
        // uses the same two fields, equal objects always hash alike.
        return (encryptedPayload.hashCode() * 31) + iv.hashCode();
    }


    public String toString() {
        return "EncryptedResponseBody(encryptedPayload=" + encryptedPayload + ", iv=" + iv + ")";
    }

    public static final class Parser {

        /**
         * The marker argument is ignored; this constructor only delegates to the private
         * no-argument one, and PARSER passes null.
         */
        public Parser(ConstructorMarker marker) {
            this();
        }

        private Parser() {
        }

        public final EncryptedResponseBody parse(String json) throws JSONException {
            NullChecks.checkParameter(json, "json");
            JSONObject jsonObject = new JSONObject(json);
            String encryptedPayload = jsonObject.getString("itp");
            NullChecks.checkExpression(encryptedPayload, "getString(...)");
            String iv = jsonObject.getString("itv");
            NullChecks.checkExpression(iv, "getString(...)");
            return new EncryptedResponseBody(encryptedPayload, iv);
        }
    }
}
