/*
 * Handles the re-authorization token reply and picks the next step from the entry stored for the
 * PHR id in the application's pending-request map. A stored access-token time that passes
 * DateUtils.isWithinTwentyEightMinutes leads to a profile fetch with autoLink false. A time that
 * fails that check, an empty time, or no entry at all leads to an address search with
 * isDirectprocess false. Each next step first refreshes the app auth token.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GenerateTokenResponse;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ReAuthorizationCallback implements Callback {
    final AbhaLinkImpl outer;
    final String phrId;
    /**
     * Holds the third argument of requestReAuthorization, which is passed on to getAbdmUserProfile
     * as its memberId.
     */
    final String profileId;
    ReAuthorizationCallback(AbhaLinkImpl outer, String phrId, String profileId) {
        this.outer = outer;
        this.phrId = phrId;
        this.profileId = profileId;
    }

    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("LinkAbhaImpl", "requestReAuthorization Resp: " + response.body());

        try {
            if (response.isSuccessful()) {
                GenerateTokenResponse generateTokenResponse = new GenerateTokenResponse();
                generateTokenResponse = (GenerateTokenResponse) (new Gson()).fromJson(((String) response.body()), GenerateTokenResponse.class);

                AppUtils.logMessage("LinkAbhaImpl", "requestReAuthorization Resp==> " + (new Gson()).toJson(generateTokenResponse));
                // Any non-zero error code from the token service is shown as a toast and ends the
                // flow.
                if (generateTokenResponse.getErrorCode() != 0) {
                    ToastHelper.getInstance().show((Activity) outer.context, generateTokenResponse.getErrorMsg());
                } else {
                    try {
                        if (DriefCaseApplication.getPendingRequestMap().get(phrId) != null) {
                            // The map entry is cast to CheckUserLoginStatusResponse, and its
                            // access-token time must be in dd-MM-yyyy HH:mm form for the check
                            // below.
                            String tokenExpiry = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(phrId)).getAccessTokenDtm();
                            if (tokenExpiry != null && !tokenExpiry.isEmpty()) {
                                Date tokenDate = DateUtils.parseDate(tokenExpiry, "dd-MM-yyyy HH:mm");
                                if (DateUtils.isWithinTwentyEightMinutes(tokenDate)) {
                                    String accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(phrId)).getAccessToken();
                                    // The stored access token, not the refreshed app token,
                                    // becomes the token that getAbdmUserProfile sends as the
                                    // bearer value.
                                    new AuthTokenManager(outer.context, (token, errorCode, errorMessage) -> fetchAbdmProfile(profileId, phrId, accessToken, token, errorCode, errorMessage)).refreshToken();
                                } else {
                                    new AuthTokenManager(outer.context, (token, errorCode, errorMessage) -> searchAbhaWhenExpired(phrId, token, errorCode, errorMessage)).refreshToken();
                                }
                            } else {
                                new AuthTokenManager(outer.context, (token, errorCode, errorMessage) -> searchAbhaWhenTokenMissing(phrId, token, errorCode, errorMessage)).refreshToken();
                            }
                        } else {
                            new AuthTokenManager(outer.context, (token, errorCode, errorMessage) -> searchAbhaWhenNoSession(phrId, token, errorCode, errorMessage)).refreshToken();
                        }
                    } catch (Exception ex) {
                        // Errors while choosing the next step are only logged, while errors
                        // outside it also show the locker-setup message.
                        AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                    }
                }
            } else {
                // An unsuccessful status shows the locker-setup message.
                ToastHelper.getInstance().show((Activity) outer.context, outer.context.getString(R.string.We_couldn_t_complete_locker_setup_right_now));
            }

        } catch (Exception ex) {
            ToastHelper.getInstance().show((Activity) outer.context, outer.context.getString(R.string.We_couldn_t_complete_locker_setup_right_now));
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());

        }
    }
    private void fetchAbdmProfile(String profileId, String phrId, String accessToken, String token, int errorCode, String errorMessage) {
        outer.getAbdmUserProfile(token, profileId, phrId, accessToken, false);
    }

    /**
     * The three search helpers do the same thing; their separate names only mark which case led to
     * the search.
     */
    private void searchAbhaWhenExpired(String phrId, String token, int errorCode, String errorMessage) {
        outer.searchAbhaAddress(phrId, token, false);
    }

    private void searchAbhaWhenTokenMissing(String phrId, String token, int errorCode, String errorMessage) {
        outer.searchAbhaAddress(phrId, token, false);
    }

    private void searchAbhaWhenNoSession(String phrId, String token, int errorCode, String errorMessage) {
        outer.searchAbhaAddress(phrId, token, false);
    }

    public void onFailure(Call call, Throwable throwable) {
        // A transport failure shows the locker-setup message.
        ToastHelper.getInstance().show((Activity) outer.context, outer.context.getString(R.string.We_couldn_t_complete_locker_setup_right_now));
    }
}
