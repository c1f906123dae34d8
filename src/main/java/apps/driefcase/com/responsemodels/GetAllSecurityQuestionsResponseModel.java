/*
 * Response whose Result lists security questions, each with an id, text and integer type.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetAllSecurityQuestionsResponseModel extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        public ArrayList<SecurityQueWrapper> SecurityQuestionList;
    }

    public class SecurityQueWrapper {
        public String SecurityQuestionId;
        public String Question;
        /**
         * Same shape as the question wrapper in ForgotPasswordResponseModel but a distinct type,
         * so values cannot be assigned from one to the other.
         */
        public int Type;
    }
}
