/*
 * Pairs a date with a value, both strings; the fields are public, so they can be set without the
 * setters.
 */
package apps.driefcase.com.model;

public class Model_HealthHistoryItem
{
    public  String Date, Value;

    public String getDate() {
        return Date;
    }

    public String getValue() {
        return Value;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setValue(String value) {
        Value = value;
    }
}
