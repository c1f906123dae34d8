/*
 * Carries a user id, a report-for value and an activity for a heartbeat report, each with a getter
 * and setter and each null until set.
 */
package apps.driefcase.com.model;

public class HeartBeatReportRequest {
    private String UserID;
    private String ReportFor,Activity;

    public String getActivity() {
        return Activity;
    }

    public String getReportFor() {
        return ReportFor;
    }

    public String getUserID() {
        return UserID;
    }

    public void setActivity(String activity) {
        Activity = activity;
    }

    public void setReportFor(String reportFor) {
        ReportFor = reportFor;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
