/*
 * Request answering a security question, with date of birth and user id.
 */
package apps.driefcase.com.requestmodels;

public class ForgotPasswordAnswerRequestModel extends RequestBaseModel {
    public String Answer;
    public String DateOfBirth;
    public String SecurityQuestionId;
    public String UserId;
}
