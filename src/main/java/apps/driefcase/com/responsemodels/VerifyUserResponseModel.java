/*
 * Holds Result with the user's DFCEmail and a boxed Boolean IsVerify.
 */
package apps.driefcase.com.responsemodels;

public class VerifyUserResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public VerifyUserResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        public String DFCEmail;

        /**
         * It can be null, and unboxing null throws NullPointerException.
         */
        public Boolean IsVerify;

        public CheckAccessResponseModelWrapper() {
        }
    }
}
