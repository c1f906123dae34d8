/*
 * Holds login output: two token fields on the outer model beside Result, whose wrapper carries the
 * user id, email, names, mobile number, PHRID and two flags.
 */
package apps.driefcase.com.responsemodels;

public class LoginResponseModel extends ResponseBaseModel
{


  /**
   * These two fields sit on the outer model, not inside Result.
   */
  public String CognitoToken;
    public String CognitoIdentityId;

    public LoginResponseModel() {
    }
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper{

        public String UserId;

        public String DFCEmail;

        public String FirstName;

        /**
         * These primitive flags default to false.
         */
        public boolean IsPasswordNotSet;

        public boolean IsVerify;

        public String LastName;

        public String MobileNumber;

        public String PHRID;

        public CheckAccessResponseModelWrapper() {
        }
    }

}
