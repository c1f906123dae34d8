/*
 * Holds a date range and an erase-at string; the string starts empty, and the range starts null
 * until setDateRange is called.
 */
package apps.driefcase.com.model;

public class DatePermissionModel {

    public String dataEraseAt="";
    public HIRequestDateRange dateRange;

    public String getDataEraseAt() {
        return dataEraseAt;
    }

    public HIRequestDateRange getDateRange() {
        return dateRange;
    }

    public void setDataEraseAt(String dataEraseAt) {
        this.dataEraseAt = dataEraseAt;
    }

    public void setDateRange(HIRequestDateRange dateRange) {
        this.dateRange = dateRange;
    }
}
