package unnamed;

/**
 * Links an ABHA address to the app user: looks its status up, takes the OTP the SMS brings and
 * fetches the long-term token. AbhaLinkPresenter does the work.
 */
public interface AbhaLinkView {

    void checkAbhaLinkStatus(String abhaAddress, String emailId);

    void onOtpReceived(String otp);

    void generateLongTermToken(String phrId, String linkedUserId, String accountUserId, boolean skipAssign, boolean forceUpdate, String healthIdNumber);
}
