/*
 * A slot's quoted price as two strings. The value is kept as text, so it must be parsed before any
 * arithmetic.
 */
package apps.driefcase.com.model;

public class DoctorSlotQuotePriceClass {

    private String currency, value;

    public String getCurrency() {
        return currency;
    }

    public String getValue() {
        return value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
