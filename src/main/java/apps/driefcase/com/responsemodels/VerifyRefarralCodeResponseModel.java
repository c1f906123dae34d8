/*
 * Holds Result with one IsVerify value.
 */
package apps.driefcase.com.responsemodels;

public class VerifyRefarralCodeResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public VerifyRefarralCodeResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        /**
         * Stored as a String, not a boolean, so checks must compare text. VerifyUserResponseModel
         * stores the same name as a Boolean.
         */
        public String IsVerify;

        public CheckAccessResponseModelWrapper() {
        }
    }
}
