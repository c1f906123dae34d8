package apps.driefcase.com.model;

/**
 * Answer to a consent approval or denial: a status code and a message.
 */
public class ConsentApprovalResponse {

    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
