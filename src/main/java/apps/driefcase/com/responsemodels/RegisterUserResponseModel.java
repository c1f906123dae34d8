/*
 * Holds registration output in Result: a JWT token, the user id and an email, all as strings.
 */
package apps.driefcase.com.responsemodels;

public class RegisterUserResponseModel extends ResponseBaseModel
{

    public CheckAccessResponseModelWrapper Result;

    public RegisterUserResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        public String JWTToken;

        public String UserId;

        public String DFCEmail;

        public CheckAccessResponseModelWrapper() {
        }
    }
}
