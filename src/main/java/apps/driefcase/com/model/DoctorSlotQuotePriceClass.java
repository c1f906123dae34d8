package apps.driefcase.com.model;

/**
 * The price quoted for a slot: its value and currency, as the doctor search answers them.
 */
public class DoctorSlotQuotePriceClass {

    private String value;
    private String currency;

    public String getCurrency() {
        return currency;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
