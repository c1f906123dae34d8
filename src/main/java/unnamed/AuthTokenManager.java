/*
 * Obtains an API bearer token and hands it to an AuthCallback. refreshToken is the public entry:
 * on API 26 and later it returns a stored token whose exp claim is still ahead, otherwise it calls
 * a refresh endpoint with the stored token, and as a last step it uses requestToken. requestToken
 * posts a new request built from the app user id and the current time, RSA-encrypted when
 * encryption succeeds and plain otherwise, and decrypts the reply only in the encrypted case.
 * Every success path stores the token with a "Bearer " prefix through DriefCaseApplication before
 * calling the callback, and failures show toasts.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.GetAuthTokenRequest;
import apps.driefcase.com.model.GetAuthTokenResponse;

import java.net.UnknownHostException;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthTokenManager {

    /**
     * Cast to Activity for toasts and for the remote-config listener, so it must be an Activity
     * whenever those paths run.
     */
    Context context;
    /**
     * Shared by both callbacks of requestToken and only ever set to false, never back to true, so
     * an instance makes at most one automatic retry in its lifetime, whichever failure uses it
     * first.
     */
    private boolean retryAllowed = true;
    /**
     * Called only on success paths, and in every one of them the error code passed is 0.
     */
    AuthCallback tokenCallback;
    private String pendingUserId = "";
    private String pendingToken = "";


    public AuthTokenManager(Context context, AuthCallback tokenCallback) {
        this.context = context;
        this.tokenCallback = tokenCallback;
    }

    private String decodeBase64Url(String encodePlaneLat) {
        return new String(Base64.getUrlDecoder().decode(encodePlaneLat));
    }
    /**
     * Posts a new token request and reports the result asynchronously through tokenCallback or a
     * toast; an exception while the call is being built is only printed, and no callback follows.
     */
    private void requestToken() {
        try {

            // A missing or empty private key starts a remote-config fetch, which completes
            // asynchronously; this method goes on without waiting for it.
            if (DriefCaseApplication.getRsaPrivateKey() == null) {
                loadRemoteConfig();
            } else if(DriefCaseApplication.getRsaPrivateKey().isEmpty()) {
                loadRemoteConfig();
            }

            String hspaUserId = "00000000-0000-0000-0000-000000000000";
            // A null or blank app user id keeps the default id above.
            if (DriefCaseApplication.getAppUserId() != null && !DriefCaseApplication.getAppUserId().trim().isEmpty()) {
                hspaUserId = DriefCaseApplication.getAppUserId();
            }
            String base64Encoded = "";
            try {
                // The plain text is the user id, a pipe and the current time as 14 digits (day,
                // month, year, hours, minutes, seconds), Base64-encoded without line wraps. If
                // formatting or encoding throws, the error is logged and the request still goes
                // out.
                String datetime = DateUtils.formatNow("ddMMyyyyHHmmss");
                base64Encoded = android.util.Base64.encodeToString((hspaUserId + "|" + datetime).getBytes(), android.util.Base64.NO_WRAP).replaceAll("\n", "").trim();
            } catch (Exception ex) {
                AppUtils.logMessage("AuthenticationTokenImpl", "Exception: " + ex.getMessage());
            }

            GetAuthTokenRequest requestModel = new GetAuthTokenRequest();
            requestModel.setUserId(base64Encoded);
            AppUtils.logMessage("AuthenticationTokenImpl", "getAuthenticationToken Req ==> " + new Gson().toJson(requestModel));
            // The request JSON is RSA-encrypted with the certificate key, and any newlines in the
            // result are removed before it is sent.
            String encodedRequest = RsaUtility.encryptRsa(new Gson().toJson(requestModel), DriefCaseApplication.getCertificateKey());
            String newVer = "5.77";
            String finalRequest = encodedRequest;
            if (encodedRequest != null) {
                finalRequest = encodedRequest.replaceAll("\n", "");
            }
            AppUtils.logMessage("AuthenticationTokenImpl", "getAuthenticationToken request: " + finalRequest);

            Call<String> encryptedCall = ApiClientFactory.create("").service("").requestTokenEncrypted(
                    newVer,
                    "Android",
                    finalRequest
            );

            boolean useEncrypted = true;

            // Fall back to the plain request when encryption failed
            if (encodedRequest == null) {
                encryptedCall = ApiClientFactory.create("").service("").requestTokenPlain(
                        "1.44",
                        "Android",
                        requestModel
                );
                useEncrypted = false;
            }

            // A final copy is needed because useEncrypted is reassigned and the anonymous callback
            // can only capture a final value; it decides whether the reply is decrypted or parsed
            // as it is.
            final boolean isEncrypted = useEncrypted;

            encryptedCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppUtils.logMessage("AuthenticationTokenImpl", "getAuthenticationToken response: " + response.body());
                    try {
                        if (response.body() != null) {
                            try {

                                // Both a non-null body and an HTTP success are required. A nonzero
                                // errorCode in the parsed reply shows its message and ends without
                                // a callback.
                                if (response.isSuccessful()) {
                                    String decryptedBase64EncodedString = response.body();
                                    if (isEncrypted) {
                                        decryptedBase64EncodedString = RsaUtility.decryptPayload(response.body(), context);
                                    }

                                    GetAuthTokenResponse tokenResponse = new GetAuthTokenResponse();
                                    tokenResponse = new Gson().fromJson(decryptedBase64EncodedString, GetAuthTokenResponse.class);

                                    if (tokenResponse.getErrorCode() != 0) {
                                        ToastHelper.getInstance().showToast(((Activity) context), tokenResponse.getErrorMessage());
                                    } else {
                                        // Only a non-empty token that does not already start with
                                        // "Bearer" gets the prefix: "abc" becomes "Bearer abc",
                                        // while "Bearer abc" and an empty token pass through
                                        // unchanged.
                                        String apiAuthKey = tokenResponse.getToken();
                                        if (!apiAuthKey.isEmpty() && !apiAuthKey.startsWith("Bearer")) {
                                            apiAuthKey = "Bearer " + apiAuthKey;
                                        }

                                        DriefCaseApplication.saveApiAuthKey("ApiAuthKey", apiAuthKey);
                                        tokenCallback.onTokenReceived(apiAuthKey, tokenResponse.getErrorCode(), tokenResponse.getErrorMessage());
                                    }
                                } else {
                                    ToastHelper.getInstance().showToast(((Activity) context), context.getString(R.string.something_went_wrong_in_response));
                                }

                            } catch (Exception e) {
                                // A decrypt or parse exception repeats the whole request once;
                                // after that, the generic error toast is shown.
                                if (retryAllowed) {
                                    retryAllowed = false;
                                    requestToken();
                                } else {
                                    ToastHelper.getInstance().showToast(((Activity) context), context.getString(R.string.something_went_wrong_in_response));
                                }
                            }
                        } else {
                            ToastHelper.getInstance().showToast(((Activity) context), context.getString(R.string.something_went_wrong_in_response));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    try {
                        // The first network failure goes through refreshToken rather than
                        // resending at once, so a still-valid stored token can be returned, or the
                        // refresh endpoint tried, before requestToken runs again.
                        if (retryAllowed) {
                            retryAllowed = false;
                            refreshToken();
                        } else {
                            try {
                                // UnknownHostException gets the poor-network message; any other
                                // throwable gets the server-not-responding message.
                                if (t instanceof UnknownHostException) {
                                    ToastHelper.getInstance().showToast(((Activity) context), context.getResources().getString(R.string.poor_network_error));
                                } else {
                                    ToastHelper.getInstance().showToast(((Activity) context), context.getString(R.string.Server_is_not_responding_please_try_after_sometime));
                                }
                            } catch (Exception ex) {
                                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches remote config, stores its rsa_pvt_key value in DriefCaseApplication and shows the
     * loader until the fetch completes.
     */
    private void loadRemoteConfig() {
        try {
            final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            // Cached config values are reused for up to 43200 seconds (12 hours) before a fetch
            // goes back to the server.
            com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(43200L)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            LoaderManager.getInstance().show();
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(((Activity) context), task -> {
                        try {
                            DriefCaseApplication.setRsaPrivateKey(remoteConfig.getString("rsa_pvt_key"));
                            LoaderManager.getInstance().dismiss();
                        } catch (Exception ex) {
                            LoaderManager.getInstance().dismiss();
                        }

                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            LoaderManager.getInstance().dismiss();
        }
    }

    /**
     * Resolves a token by trying, in order, a still-valid stored token, the refresh endpoint and a
     * full new request. Below API 26 it goes straight to requestToken, because isTokenValid
     * decodes with java.util.Base64, which needs API 26.
     */
    public void refreshToken() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String currentToken = DriefCaseApplication.getApiAuthKey();
            // A valid stored token is returned at once with error code 0, and gets the "Bearer "
            // prefix if it was stored without it.
            if (isTokenValid(currentToken)) {
                if (!currentToken.startsWith("Bearer")) {
                    currentToken = "Bearer " + currentToken;
                }
                tokenCallback.onTokenReceived(currentToken, 0, "");
            } else {
                // An empty stored token has nothing to refresh, so a new request is made instead.
                if (!currentToken.isEmpty()) {

                    try {
                        if (!currentToken.startsWith("Bearer")) {
                            currentToken = "Bearer " + currentToken;
                        }

                        Call<String> encryptedCall = ApiClientFactory.create("").service("").refreshToken(
                                currentToken,
                                "5.77",
                                "Android"
                        );

                        encryptedCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                DateUtils.formatNow("HH:mm:ss");
                                AppUtils.logMessage("AuthenticationTokenImpl", "getAuthenticationToken refresh response: " + response.body());

                                try {
                                    // Every failure here falls back to requestToken: an HTTP
                                    // error, a nonzero errorCode, an exception or a network
                                    // failure. A successful response with a null body leads to
                                    // neither a callback nor a fallback.
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            // Unlike requestToken, this path always decrypts the
                                            // reply.
                                            String decryptedBase64EncodedString = RsaUtility.decryptPayload(response.body(), context);

                                            new GetAuthTokenResponse();
                                            GetAuthTokenResponse tokenResponse = new Gson().fromJson(decryptedBase64EncodedString, GetAuthTokenResponse.class);
                                            if (tokenResponse.getErrorCode() != 0) {
                                                requestToken();
                                                return;
                                            }
                                            // Saved on a background thread. Here the token is
                                            // stored and delivered with the "Bearer " prefix
                                            // added once, as in the request path.
                                            String refreshedToken = tokenResponse.getToken();
                                            final String apiAuthKey = (!refreshedToken.isEmpty() && !refreshedToken.startsWith("Bearer")) ? "Bearer " + refreshedToken : refreshedToken;
                                            ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
                                            saveExecutor.execute(() -> DriefCaseApplication.saveApiAuthKey("ApiAuthKey", apiAuthKey));
                                            // shutdown lets the one queued save finish and then
                                            // ends the thread; the callback below runs without
                                            // waiting for the save.
                                            saveExecutor.shutdown();
                                            tokenCallback.onTokenReceived(apiAuthKey, tokenResponse.getErrorCode(), tokenResponse.getErrorMessage());
                                        }
                                    } else {
                                        requestToken();
                                    }
                                } catch (Exception ex) {
                                    requestToken();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                requestToken();
                            }
                        });
                    } catch (Exception ex) {
                        requestToken();
                    }
                } else {
                    requestToken();
                }
            }
        } else {
            requestToken();
        }

    }
    /**
     * Reads the exp claim, in seconds since the epoch, from the second dot-separated segment (the
     * JWT payload) and checks that it is later than the current time in seconds. A "Bearer "
     * prefix sits in the first segment and does not change the read. Example: exp 1000 is valid at
     * 999 seconds and expired at 1000. An empty token returns false at once. Bad payload JSON or a
     * missing exp is logged and leaves expiry at 0, so the token counts as expired.
     */
    public boolean isTokenValid(String token) {
        if (token.isEmpty()) {
            return false;
        }

        long expiryTime = 0;

        try {
            String[] chunks = token.split("\\.");
            JSONObject payloadJson = new JSONObject(decodeBase64Url(chunks[1]));

            expiryTime = payloadJson.getLong("exp");
        } catch (JSONException e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

        long currentTime = System.currentTimeMillis() / 1000;

        return currentTime < expiryTime;
    }
}
