package apps.driefcase.com.model;

public class DatePermissionModel {

    /**
     * dataEraseAt starts empty. dateRange stays null until setDateRange is called.
     */
    public String dataEraseAt="";
    public DateRangeModel dateRange;

    public String getDataEraseAt() {
        return dataEraseAt;
    }

    public DateRangeModel getDateRange() {
        return dateRange;
    }

    public void setDataEraseAt(String dataEraseAt) {
        this.dataEraseAt = dataEraseAt;
    }

    public void setDateRange(DateRangeModel dateRange) {
        this.dateRange = dateRange;
    }
}
