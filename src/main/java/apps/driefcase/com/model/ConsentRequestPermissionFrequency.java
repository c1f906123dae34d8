/*
 * Holds a frequency as three strings (unit, value and repeats), all empty by default, so each
 * getter returns "" rather than null until set.
 */
package apps.driefcase.com.model;

public class ConsentRequestPermissionFrequency {

    public String unit="";
    public String value="";
    public String repeats="";

    public String getRepeats() {
        return repeats;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public void setRepeats(String repeats) {
        this.repeats = repeats;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
