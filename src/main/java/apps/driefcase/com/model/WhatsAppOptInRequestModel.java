/*
 * Collects a mobile number, a user id, an option and a flag that asks for an opt-in message to be
 * sent. The fields are package-private, so from outside they can only be written, except Option,
 * the only one with a getter; the flag reads false unless set.
 */
package apps.driefcase.com.model;

public class WhatsAppOptInRequestModel {
    String MobileNumber;
    String Option;
    boolean SendOptInMessage;
    String UserID;

    public String getOption() {
        return this.Option;
    }

    public void setMobileNumber(String mobileNumber) {
        this.MobileNumber = mobileNumber;
    }

    public void setOption(String option) {
        this.Option = option;
    }

    public void setSendOptInMessage(boolean sendOptInMessage) {
        this.SendOptInMessage = sendOptInMessage;
    }

    public void setUserID(String userId) {
        this.UserID = userId;
    }
}
