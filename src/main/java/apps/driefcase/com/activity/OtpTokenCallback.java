package apps.driefcase.com.activity;

/**
 * Receives the renewed ABHA access token of an OtpTokenFetcher.
 */
public interface OtpTokenCallback {

    void onTokenReceived(String token);
}
