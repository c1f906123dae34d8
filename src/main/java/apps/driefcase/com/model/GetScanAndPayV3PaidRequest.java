package apps.driefcase.com.model;

/**
 * Body of the paid-history request: status filter, date range and page size.
 */
public class GetScanAndPayV3PaidRequest {

    private String status;
    private String fromDate;
    private String toDate;
    private int limit;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
