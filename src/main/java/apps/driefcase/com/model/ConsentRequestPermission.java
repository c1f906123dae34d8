/*
 * Describes a permission as an access mode, a date range, an erase-at string and a repeat
 * frequency. The two string fields start empty, while the two object fields start null.
 */
package apps.driefcase.com.model;

public class ConsentRequestPermission {

    public ConsentRequestPermissionFrequency frequency;

    public HIRequestDateRange dateRange;
    public String dataEraseAt="";

    public String getAccessMode() {
        return accessMode;
    }

    public String getDataEraseAt() {
        return dataEraseAt;
    }

    public HIRequestDateRange getDateRange() {
        return dateRange;
    }

    public ConsentRequestPermissionFrequency getFrequency() {
        return frequency;
    }

    public void setAccessMode(String accessMode) {
        this.accessMode = accessMode;
    }

    public void setDataEraseAt(String dataEraseAt) {
        this.dataEraseAt = dataEraseAt;
    }

    public void setDateRange(HIRequestDateRange dateRange) {
        this.dateRange = dateRange;
    }

    public void setFrequency(ConsentRequestPermissionFrequency frequency) {
        this.frequency = frequency;
    }

    /**
     * Declared last but initialised to the empty string like dataEraseAt, so getAccessMode returns
     * "" rather than null until it is set.
     */
    public String accessMode="";
}
