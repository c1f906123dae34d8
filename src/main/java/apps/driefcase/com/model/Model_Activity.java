/*
 * Pairs an activity date with an activity text, both stored as unparsed strings.
 */
package apps.driefcase.com.model;

public class Model_Activity
{
    private String ActivityDate,Activity;

    public String getActivityDate() {
        return ActivityDate;
    }

    /**
     * The accessors use the name userActivity while the field is Activity, so bean-style tools see
     * a userActivity property.
     */
    public String getUserActivity() {
        return Activity;
    }

    public void setActivityDate(String activityDate) {
        ActivityDate = activityDate;
    }

    public void setUserActivity(String userActivity) {
        Activity = userActivity;
    }
}
