package apps.driefcase.com.paytm;

/**
 * Held as head in RequestInitiateTransaction; carries the checksum signature.
 */
public class PaytmHead {
    String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
