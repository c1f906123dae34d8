package unnamed;

/**
 * The change-mobile screen (ABDMUpdateMobileActivity) as its presenter sees it.
 */
public interface UpdateMobileView {

    /** An OTP was sent for mobile; isOldNumber tells whether it went to the old or the new number. */
    void onOtpRequested(String mobile, boolean isOldNumber);

    void dismissOtpDialog();
}
