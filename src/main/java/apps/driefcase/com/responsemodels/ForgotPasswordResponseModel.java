/*
 * Response whose Result gives a verified flag, a user id and a list of security questions, each
 * with an id, text and integer type.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class ForgotPasswordResponseModel extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        public Boolean IsVerified;
        public String UserId;
        public ArrayList<SecurityQueWrapper> SecurityQustionList;
    }

    public class SecurityQueWrapper {
        public String SecurityQuestionId;
        public String Question;
        /**
         * Primitive int, so an unset value reads as 0 rather than null.
         */
        public int Type;
    }
}
