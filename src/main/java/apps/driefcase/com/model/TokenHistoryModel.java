/*
 * Holds one token-history entry as plain string fields, each with a getter and setter. No field is
 * checked or converted, so every value keeps the exact text it was given.
 */
package apps.driefcase.com.model;

public class TokenHistoryModel {
    private String abhaAddress;
    private String counterId;
    /**
     * Date and time are kept as two separate strings; nothing here parses or combines them, so
     * their format is whatever the source supplies.
     */
    private String date;
    private String hipId;
    private String hipName;
    private String time;
    /**
     * The token number is text, not a number, so leading zeros or non-digit characters pass
     * through unchanged.
     */
    private String tokenNumber;

    public String getAbhaAddress() {
        return this.abhaAddress;
    }

    public String getCounterId() {
        return this.counterId;
    }

    public String getDate() {
        return this.date;
    }

    public String getHipId() {
        return this.hipId;
    }

    public String getHipName() {
        return this.hipName;
    }

    public String getTime() {
        return this.time;
    }

    public String getTokenNumber() {
        return this.tokenNumber;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setCounterId(String counterId) {
        this.counterId = counterId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }

    public void setHipName(String hipName) {
        this.hipName = hipName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTokenNumber(String tokenNumber) {
        this.tokenNumber = tokenNumber;
    }
}
