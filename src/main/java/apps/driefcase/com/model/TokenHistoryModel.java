package apps.driefcase.com.model;

/**
 * Holds one token history entry. Every field is a String that stays null until its setter runs;
 * date and time are kept as given and never parsed or checked here.
 */
public class TokenHistoryModel {
    private String abhaAddress;
    private String counterId;
    private String date;
    private String hipId;
    private String hipName;
    private String time;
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

    public void setAbhaAddress(String str) {
        this.abhaAddress = str;
    }

    public void setCounterId(String str) {
        this.counterId = str;
    }

    public void setDate(String str) {
        this.date = str;
    }

    public void setHipId(String str) {
        this.hipId = str;
    }

    public void setHipName(String str) {
        this.hipName = str;
    }

    public void setTime(String str) {
        this.time = str;
    }

    public void setTokenNumber(String str) {
        this.tokenNumber = str;
    }
}
