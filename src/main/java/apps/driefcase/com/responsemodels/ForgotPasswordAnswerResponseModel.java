/*
 * Response whose Result reports three boxed flags, verified, success and blocked; any of them may
 * be null, so check before unboxing.
 */
package apps.driefcase.com.responsemodels;

public class ForgotPasswordAnswerResponseModel extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        public Boolean IsVerified;
        public Boolean IsSuccess;
        public Boolean IsBlocked;
    }
}
