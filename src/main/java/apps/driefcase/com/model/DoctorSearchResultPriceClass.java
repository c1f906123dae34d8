/*
 * Holds a price as three strings: a currency, a value and a maximum value.
 */
package apps.driefcase.com.model;

public class DoctorSearchResultPriceClass {

    /**
     * Amounts stay Strings; nothing here parses them or checks that value does not exceed
     * maximum_value.
     */
    private String currency,maximum_value,value;

    public String getCurrency() {
        return currency;
    }

    public String getMaximum_value() {
        return maximum_value;
    }

    public String getValue() {
        return value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMaximum_value(String maximum_value) {
        this.maximum_value = maximum_value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
