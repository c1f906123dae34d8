package apps.driefcase.com.model;

/**
 * Request for the appointments of an ABHA address between two dates.
 */
public class FetchAppointmentListRequest {

    public String startDate;
    public String endDate;
    public String abhaAddress;

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }
}
