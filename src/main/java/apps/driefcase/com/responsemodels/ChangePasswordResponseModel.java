/*
 * Response whose Result reports success as a boxed Boolean, which may be null and needs a check
 * before unboxing.
 */
package apps.driefcase.com.responsemodels;

public class ChangePasswordResponseModel extends ResponseBaseModel  {

    public ChangePasswordResponseModel.CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        public Boolean IsSuccess;
    }
}
