package apps.driefcase.com.paytm;

/**
 * Held as txnAmount in TransactionBody; amount value in rupees.
 */
public class TransactionAmount {
    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
