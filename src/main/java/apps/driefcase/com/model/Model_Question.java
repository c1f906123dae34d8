/*
 * Holds a security question's text, its ID string and an int type.
 */
package apps.driefcase.com.model;

public class Model_Question
{
    private String Question,SecurityQuestionId;
    /**
     * Type is 0 until set; callers decide what each type value means.
     */
    private int Type;

    public String getQuestion() {
        return Question;
    }

    public String getSecurityQuestionId() {
        return SecurityQuestionId;
    }

    public int getType() {
        return Type;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public void setSecurityQuestionId(String securityQuestionId) {
        SecurityQuestionId = securityQuestionId;
    }

    public void setType(int type) {
        Type = type;
    }
}
