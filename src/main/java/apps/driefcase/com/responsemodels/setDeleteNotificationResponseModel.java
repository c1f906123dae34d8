/*
 * Holds Result with one boxed Boolean IsSuccsess.
 */
package apps.driefcase.com.responsemodels;

public class setDeleteNotificationResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public setDeleteNotificationResponseModel() {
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
