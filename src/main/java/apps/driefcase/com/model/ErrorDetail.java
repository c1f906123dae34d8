package apps.driefcase.com.model;

/**
 * The error object of an ABDM reply: a code and a message.
 */
public class ErrorDetail {

    public String code;
    public String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
