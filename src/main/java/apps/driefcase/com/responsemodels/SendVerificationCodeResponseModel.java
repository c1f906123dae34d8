/*
 * Holds Result with one boxed Boolean IsSuccess.
 */
package apps.driefcase.com.responsemodels;

public class SendVerificationCodeResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public SendVerificationCodeResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        /**
         * A boxed Boolean, so it can be null, and unboxing a null into a boolean throws
         * NullPointerException.
         */
        public Boolean IsSuccess;

        public CheckAccessResponseModelWrapper() {
        }
    }
}
