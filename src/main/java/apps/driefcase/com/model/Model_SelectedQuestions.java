/*
 * Holds a chosen security question with the same three fields as Model_Question: text, an ID
 * string and an int type.
 */
package apps.driefcase.com.model;

public class Model_SelectedQuestions
{
    private  String Question, SecurityQuestionId;
    /**
     * Type is 0 on a new object, and this class offers no conversion from Model_Question, so
     * callers copy values field by field.
     */
    private int  Type;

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
