/*
 * Collects an end date, a report-for value, a start date and a user id for a step count report; it
 * has only setters, so each field stays null until assigned.
 */
package apps.driefcase.com.model;

public class GetStepCountReportRequest {
    private String endDate;
    private String reportfor;
    private String startDate;
    private String userid;

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setReportfor(String reportfor) {
        this.reportfor = reportfor;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
