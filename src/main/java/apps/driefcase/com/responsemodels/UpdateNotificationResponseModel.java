/*
 * Holds Result with one boxed Boolean IsSuccsess.
 */
package apps.driefcase.com.responsemodels;

public class UpdateNotificationResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public UpdateNotificationResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        /**
         * It can be null, and unboxing a null into a boolean throws NullPointerException.
         */
        public Boolean IsSuccsess;

        public CheckAccessResponseModelWrapper() {
        }
    }
}
