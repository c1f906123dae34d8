package apps.driefcase.com.activity;

/**
 * Carries on once a fresh app token for the user is at hand.
 */
public interface TokenRefreshPresenter {

    void updateToken(String token, String userKey);
}
