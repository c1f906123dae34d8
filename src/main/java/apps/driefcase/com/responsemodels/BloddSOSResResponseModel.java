/*
 * Response type whose Result wrapper declares no members, so Result holds no values of its own; an
 * activity wrapper with text and date is declared beside it.
 */
package apps.driefcase.com.responsemodels;

public class BloddSOSResResponseModel  extends ResponseBaseModel{
    public CheckAccessResponseModelWrapper Result;

    public  class ActivityWrapper {
        public String Activity;
        public String ActivityDate;
    }

    public  class CheckAccessResponseModelWrapper {
    }
}
