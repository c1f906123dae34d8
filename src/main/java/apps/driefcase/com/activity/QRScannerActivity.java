/*
 * Gets a hospital id and counter id, either from a scanned QR code or from values the token
 * history stored. It fetches an ABHA token when the caller passed none, then posts a share-profile
 * request with a fresh app token. A good reply stores the token number and hospital in
 * DriefCaseApplication and opens TokenDialog. Because this activity is the dialog's
 * TokenFlowListener, the user's choice there opens the token history, with or without the ad
 * screen. Every failure shows a toast and closes the screen.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.HipDetails;
import apps.driefcase.com.model.Location;
import apps.driefcase.com.model.SharePatientProfileRequest;

import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.ToastHelper;
import unnamed.TokenDialog;
import unnamed.TokenFlowListener;

/**
 * Scan & Share: shares the ABHA profile with the hospital counter whose QR code the user scans
 * (QRCodeScannerMLActivity) and shows the OPD token the hospital gives back. Opened from the
 * dashboard, the ABHA profile and a token-history row (which shares again with the stored hospital
 * and counter, without a scan). After the token the user goes on to the token history.
 */
public class QRScannerActivity extends AppBaseAppCompatActivity implements TokenFlowListener {

    /**
     * Only results carrying this request code are handled in onActivityResult; any other code is
     * ignored.
     */
    private static final int SCAN_REQUEST = 1101;

    /**
     * hipName and tokenNumber stay empty until onShared fills them, and proceedWithAd passes them
     * to the ad screen.
     */
    private String healthId = "";
    private String hipName = "";
    private String tokenNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DriefCaseApplication.setHostContext(this);
        healthId = getIntent().getStringExtra("healthId");
        // An absent or empty extra falls back to the address shown on the dashboard.
        if (healthId == null || healthId.isEmpty()) {
            healthId = DriefCaseApplication.getHealthIdOnDashboard();
        }
        // healthId is read before this return, so on recreation it is still set while the scan or
        // share is not started a second time.
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getBooleanExtra("isLaunchedFromTokenHistory", false)) {
            // TokenHistoryAdapter stored the row's hospital and counter before opening this screen.
            shareProfile(DriefCaseApplication.getShareHipId(), DriefCaseApplication.getShareCounterId());
        } else {
            Intent scan = new Intent(this, QRCodeScannerMLActivity.class);
            scan.putExtra("abhaAddress", healthId);
            // The ShareProfile flag is passed through to the scanner unchanged, defaulting to
            // false.
            scan.putExtra("ShareProfile", getIntent().getBooleanExtra("ShareProfile", false));
            startActivityForResult(scan, SCAN_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST) {
            return;
        }
        // A missing result intent is handled the same as a cancelled scan.
        String qrCodeResult = data == null ? null : data.getStringExtra("qrCodeResult");
        // Cancelling or getting no text closes the screen without a toast.
        if (resultCode != RESULT_OK || qrCodeResult == null) {
            finish();
            return;
        }
        String hipId = "";
        String counterId = "";
        try {
            // Two formats are accepted: this query-string link, or a JSON object whose hipId and
            // code fields hold the two ids.
            if (qrCodeResult.startsWith("https://phr.abdm.gov.in/")) {
                // "...share-profile?hip-id=H1&counter-id=C7"
                for (String param : qrCodeResult.substring(qrCodeResult.indexOf('?') + 1).split("&")) {
                    // The value is the text after the first '='. For example, "hip-id=A=B" gives
                    // "A=B", and a parameter with no '=' yields the whole parameter but matches
                    // neither prefix. A repeated parameter keeps its last value.
                    String value = param.substring(param.indexOf('=') + 1);
                    if (param.startsWith("hip-id=")) {
                        hipId = value;
                    } else if (param.startsWith("counter-id=")) {
                        counterId = value;
                    }
                }
            } else {
                // Text that is neither the link nor valid JSON throws here; the catch only logs,
                // and the still-empty ids are rejected by the check below.
                JSONObject object = new JSONObject(qrCodeResult);
                // optString gives an empty string for an absent key, so a missing field also fails
                // that check.
                hipId = object.optString("hipId");
                counterId = object.optString("code");
            }
        } catch (Exception e) {
            AppUtils.logMessage("QRScannerActivity", "QR code: " + e.getMessage());
        }
        // Both ids are required; a code missing either one is reported as invalid and the screen
        // closes.
        if (hipId.isEmpty() || counterId.isEmpty()) {
            ToastHelper.getInstance().showToast(this, getString(R.string.invalid_qr_code_please_scan_using_camera));
            finish();
            return;
        }
        shareProfile(hipId, counterId);
    }

    // The hospital learns the profile through the ABHA token (x-auth-token): the caller's, or the one kept for the address.
    private void shareProfile(String hipId, String counterId) {
        // A token passed by the caller skips the ABHA-token request entirely.
        String xAuthToken = getIntent().getStringExtra("xAuthToken");
        if (xAuthToken != null && !xAuthToken.isEmpty()) {
            sendShare(hipId, counterId, xAuthToken);
            return;
        }
        GetAbhaTokenRequest request = new GetAbhaTokenRequest();
        request.setABHAAddress(healthId);
        ApiClient.getService().getAbhaToken(request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body, non-JSON text or a missing ABHAToken key throws here and ends
                    // in the generic failure.
                    sendShare(hipId, counterId, new JSONObject(response.body()).getString("ABHAToken"));
                } catch (Exception e) {
                    onShareFailed(getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                onShareFailed(getString(R.string.something_went_wrong));
            }
        });
    }

    private void sendShare(String hipId, String counterId, String xAuthToken) {
        SharePatientProfileRequest request = new SharePatientProfileRequest();
        // Each share gets a new random request id.
        request.setRequestId(UUID.randomUUID().toString());
        HipDetails hipDetails = new HipDetails();
        hipDetails.setHipId(hipId);
        hipDetails.setCode(counterId);
        request.setHipDetails(hipDetails);
        apps.driefcase.com.model.Intent intent = new apps.driefcase.com.model.Intent();
        intent.type = "REGISTRATION";
        request.setIntent(intent);
        request.setLocation(new Location());
        // AuthTokenManager hands an app token to this callback once refreshToken runs. The share
        // is then posted with that token as well as the ABHA token.
        new AuthTokenManager(this, (token, code, message) -> ApiClient.getService()
                .sharePatientProfile(token, xAuthToken, request).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // For a non-2xx reply the body may be null; parsing it in onShared then
                        // fails into the "wrong in response" message.
                        onShared(response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        onShareFailed(getString(R.string.something_went_wrong));
                    }
                })).refreshToken();
    }

    private void onShared(String body) {
        try {
            JSONObject object = new JSONObject(body);
            // A reply with an error object shows that object's message instead of a token.
            if (object.has("error")) {
                onShareFailed(object.getJSONObject("error").optString("message"));
                return;
            }
            // getString throws when tokenNumber is missing, which counts as a failure; hipName,
            // hipId and counterCode are optional and default to empty.
            tokenNumber = object.getString("tokenNumber");
            hipName = object.optString("hipName");
            // The token becomes the queue token the dashboard and TokenDetailsDialog show.
            DriefCaseApplication.setQueueAbhaAddress(healthId);
            DriefCaseApplication.setQueueTokenNumber(tokenNumber);
            DriefCaseApplication.setQueueProvider(hipName);
            DriefCaseApplication.setHipId(object.optString("hipId"));
            DriefCaseApplication.setCounterId(object.optString("counterCode"));
            // The dialog receives this activity as its TokenFlowListener, so its choice calls
            // proceedWithoutAd or proceedWithAd.
            new TokenDialog(this, true, hipName, this, getString(R.string.your_token_number), tokenNumber, null).show();
        } catch (Exception e) {
            onShareFailed(getString(R.string.something_went_wrong_in_response));
        }
    }

    private void onShareFailed(String message) {
        ToastHelper.getInstance().showToast(this, message);
        // Every failure path ends here, so the user never stays on an empty screen.
        finish();
    }

    @Override
    public void proceedWithoutAd() {
        openTokenHistory();
    }

    // The token again, beside a banner ad, over the token history.
    @Override
    public void proceedWithAd() {
        // The history is started and this screen finished first, so the ad screen opens on top of
        // the history.
        openTokenHistory();
        Intent ads = new Intent(this, ScanAndShareTokenBannerAdsActivity.class);
        ads.putExtra("abhaAddress", healthId);
        ads.putExtra("hipName", hipName);
        ads.putExtra("tokenNumber", tokenNumber);
        startActivity(ads);
    }

    private void openTokenHistory() {
        Intent history = new Intent(this, AppNavigationActivity.class);
        // These flags tell AppNavigationActivity to open the token history and to skip its review
        // prompt.
        history.putExtra("isLaunchTokenHistory", true);
        history.putExtra("DontShowReview", true);
        startActivity(history);
        finish();
    }
}
