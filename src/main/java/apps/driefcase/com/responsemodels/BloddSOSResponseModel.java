/*
 * Response type whose Result wrapper has no fields and so carries no values; a separate wrapper
 * pairs an activity text with a date string.
 */
package apps.driefcase.com.responsemodels;

public class BloddSOSResponseModel  extends ResponseBaseModel{
    public CheckAccessResponseModelWrapper Result;

    public  class ActivityWrapper {
        public String Activity;
        public String ActivityDate;
    }

    public  class CheckAccessResponseModelWrapper {
    }
}
