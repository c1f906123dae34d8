/*
 * Response whose Result wraps a list of activity entries, each an activity text and its date as a
 * string.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class ActivityResponseModel extends ResponseBaseModel {

    public CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper {
        public ArrayList<ActivityWrapper> activityList;
    }

    /**
     * Declared at the outer level and reached through Result.activityList; the date stays text, so
     * parse it before comparing.
     */
    public class ActivityWrapper {
        public String Activity;
        public String ActivityDate;
    }
}
