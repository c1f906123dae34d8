package apps.driefcase.com.model;

/**
 * Purpose of a request: its display text and ABDM purpose code.
 */
public class PurposeModel {

    public String text;
    public String code;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
