/*
 * Shows one health ID's lockers in an expandable list, first obtaining an ABHA access token for
 * that ID. onCreateView reuses a token cached in the application's pending-request map when its
 * stamp is recent, and otherwise calls fetchAbhaToken. fetchAbhaToken checks the token payload's
 * system and expiry, then caches and uses the token, refreshes it through regenerateAbhaToken and
 * RegenerateTokenCallback, or falls back to the OTP dialog in showLoginDialog. Each successful
 * path stores a CheckUserLoginStatusResponse under healthId before calling
 * lockerPresenter.loadLockers. The presenter answers through setLockers and updateLockerStatus,
 * and expanding a group requests that locker's details once.
 */
package unnamed;

import com.google.gson.Gson;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.LockerDetailModel;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import apps.driefcase.com.model.ErrorModel;

public class UserLockersFragment extends Fragment implements LockerListener {
    /**
     * Created in setLockers; updateLockerStatus dereferences it, so a status update must come
     * after the locker list has been set.
     */
    LockerListAdapter lockerAdapter;
    /**
     * When true, the next OTP token is cached but loadLockers is skipped once, and the flag is
     * then cleared.
     */
    boolean skipNextLogin;
    String pendingId = "";
    /**
     * Key into the pending-request token map. It is taken from the "healthId" argument and
     * lowercased after an OTP login.
     */
    String healthId = "";
    /**
     * Group order of the list; onGroupExpand indexes into it by group position.
     */
    ArrayList lockers = null;
    /**
     * Locker details keyed by locker id. A missing key makes onGroupExpand request details, and
     * updateLockerStatus replaces the whole map.
     */
    HashMap lockerStatus = new HashMap();
    ExpandableListView lockerList = null;
    /**
     * Created in onCreateView before any token path runs, because each of those paths ends in
     * loadLockers.
     */
    LockerPresenter lockerPresenter = null;

    /**
     * Case-insensitive match on the token payload's system claim. Any exception, such as one from
     * a null string, gives false, so the caller falls back to the OTP dialog.
     */
    private boolean isAbhaSystem(String system) {
        try {
            return system.equalsIgnoreCase("ABHA-A");
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Asks the server for the stored ABHA tokens of healthId and routes the reply. A valid,
     * current token is cached and used to load lockers; an expired token, or any refresh token on
     * pre-Oreo devices, leads to regeneration; anything else opens the OTP dialog. An exception
     * while building the call is only logged, so no dialog appears in that case.
     */
    public void fetchAbhaToken() {
        GetAbhaTokenRequest getAbhaTokenRequest = new GetAbhaTokenRequest();
        getAbhaTokenRequest.setABHAAddress(this.healthId);
        // One id per request, so the start log line and the end log line can be paired.
        final String strUuid = UUID.randomUUID().toString();
        // Log name is the mobile number plus a day-month suffix, giving one log name per day.
        final String finalMobileNumber = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        final String finalStartTime = DateUtils.formatNow("HH:mm:ss");
        try {
            AbhaTokenApi.getInstance("").getApi("").getAbhaToken(getAbhaTokenRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only timeouts are logged, but every failure still ends in the OTP dialog.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", strUuid, "lambda/AbhaToken/Get", new Gson().toJson(getAbhaTokenRequest), finalStartTime, "", "", ""), finalMobileNumber);
                    }
                    UserLockersFragment.this.showLoginDialog();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String finalEndTime = DateUtils.formatNow("HH:mm:ss");
                    // The response body carries the ABHA tokens, so it is left out of the log
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", strUuid, "lambda/AbhaToken/Get", new Gson().toJson(getAbhaTokenRequest), finalStartTime, String.valueOf(response.code()), "", finalEndTime), finalMobileNumber);
                    // Non-2xx responses and empty bodies both fall back to the OTP dialog.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) response.body());
                                // java.util.Base64, used to read the token payload, exists only
                                // from API 26. Older devices skip the payload checks and go
                                // straight to regeneration when a refresh token is present.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (jsonObject.has("ABHAToken")) {
                                        String abhaToken = jsonObject.getString("ABHAToken");
                                        // The token is dot-separated like a JWT, and index 1 is
                                        // its base64url JSON payload. A token without a dot throws
                                        // here and ends in the OTP dialog through the catch.
                                        String[] split_string = abhaToken.split("\\.");
                                        String base64EncodedString = split_string[1];
                                        JSONObject converted = new JSONObject(decodeUrlBase64(base64EncodedString));
                                        String system = converted.getString("system");
                                        if (!isAbhaSystem(system)) {
                                            UserLockersFragment.this.showLoginDialog();
                                            return;
                                        }
                                        // exp is in seconds since the epoch, so the current time
                                        // in milliseconds is divided by 1000 before comparing.
                                        long expiryEpoch = converted.getLong("exp");
                                        long nowEpoch = System.currentTimeMillis() / 1000;
                                        if (nowEpoch > expiryEpoch) {
                                            regenerateAbhaToken(jsonObject);
                                            return;
                                        }
                                        // A cached token is reused while its stamp is at most
                                        // 28 whole minutes old, so a token with less than 29
                                        // minutes left is stamped 29 minutes before its exp.
                                        String currentDateTime = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (expiryEpoch - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                        // Stored under healthId as it stands, so onCreateView and
                                        // onGroupExpand look it up with the same key.
                                        Hashtable accessTokenTable = DriefCaseApplication.getPendingRequestMap();
                                        CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                                        checkUserLoginStatusResponse.setAccessTokenDtm(currentDateTime);
                                        checkUserLoginStatusResponse.setAccessToken(abhaToken);
                                        accessTokenTable.put(UserLockersFragment.this.healthId, checkUserLoginStatusResponse);
                                        UserLockersFragment.this.lockerPresenter.loadLockers(abhaToken, UserLockersFragment.this.healthId);
                                        return;
                                    }
                                    UserLockersFragment.this.showLoginDialog();
                                    return;
                                }
                                // Pre-Oreo path: the payload is never read, so a present refresh
                                // token always triggers regeneration.
                                if (jsonObject.has("ABHARefreshToken")) {
                                    regenerateAbhaToken(jsonObject);
                                    return;
                                } else {
                                    UserLockersFragment.this.showLoginDialog();
                                    return;
                                }
                            } catch (Exception is) {
                                AppUtils.logMessage("Exception", "Exception: " + is.getMessage());
                                UserLockersFragment.this.showLoginDialog();
                                return;
                            }
                        }
                        UserLockersFragment.this.showLoginDialog();
                        return;
                    }
                    UserLockersFragment.this.showLoginDialog();
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    private String decodeUrlBase64(String base64Url) {
        // The URL decoder uses the - and _ alphabet and does not require padding, which fits token
        // segments.
        byte[] decodedBytes = Base64.getUrlDecoder().decode(base64Url);
        // Bytes are turned into text with the platform default charset.
        return new String(decodedBytes);
    }

    /**
     * Swaps the refresh token for a new ABHA token in two steps: AuthTokenManager first gets an
     * access token, then regenerateToken sends the refresh request with it. The progress loader
     * shown here is dismissed by RegenerateTokenCallback on both failure and response. A missing
     * ABHARefreshToken throws from getString and leads to the OTP dialog.
     */
    private void regenerateAbhaToken(JSONObject jsonObject) {
        try {
            String refreshToken = jsonObject.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest regenerateAbhaTokenRequest = new RegenerateAbhaTokenRequest();
            regenerateAbhaTokenRequest.setRefreshToken(refreshToken);
            ProgressLoader.getInstance().show();
            String strUuid = UUID.randomUUID().toString();
            final String finalMobileNumber = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String finalStartTime = DateUtils.formatNow("HH:mm:ss");
            // The callback delivers accessToken, statusCode and error; only accessToken reaches
            // the refresh request.
            new AuthTokenManager(getContext(), (accessToken, statusCode, error) -> {
                regenerateToken(finalMobileNumber, regenerateAbhaTokenRequest, strUuid, finalStartTime, accessToken, statusCode, error);
            }).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            showLoginDialog();
        }
    }

    private void regenerateToken(String finalMobileNumber, RegenerateAbhaTokenRequest request, String strUuid, String finalStartTime, String accessToken, int statusCode, String error) {
        // The callback is given the same request id, start time and log name, so its log line
        // matches this request.
        CmApiFactory.getInstance("").getService("").regenerateAbhaToken(accessToken, finalMobileNumber, request)
                .enqueue(new RegenerateTokenCallback(this, strUuid, request, finalStartTime, finalMobileNumber));
    }

    @Override
    public void setLockers(ArrayList lockers) {
        // Builds a new adapter on each call, sharing the current lockerStatus map, and swaps it
        // into the list.
        this.lockers = lockers;
        LockerListAdapter lockerListAdapter = new LockerListAdapter(getContext(), lockers, this.lockerStatus, this);
        this.lockerAdapter = lockerListAdapter;
        this.lockerList.setAdapter(lockerListAdapter);
    }

    /**
     * Fallback for every failed token path: opens the OTP dialog for healthId. Cancelling does
     * nothing, so the list stays as it was.
     */
    public void showLoginDialog() {
        OtpDialog otpDialog = new OtpDialog(getContext(), this.healthId, new AbhaLoadListener() {
            @Override
            public void onOtpCancelled(String message) {
            }

            @Override
            public void onAuthTokenReceived(String token) {
                // Stamped with the current time, so onCreateView can reuse this token within its
                // recency window.
                String dateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                Hashtable accessTokenTable = DriefCaseApplication.getPendingRequestMap();
                CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                checkUserLoginStatusResponse.setAccessTokenDtm(dateTime);
                checkUserLoginStatusResponse.setAccessToken(token);
                // Lowercased before it is used as the map key and kept in the field, so later
                // lookups by healthId hit this entry.
                UserLockersFragment.this.healthId = UserLockersFragment.this.healthId.toLowerCase();
                accessTokenTable.put(UserLockersFragment.this.healthId, checkUserLoginStatusResponse);
                if (UserLockersFragment.this.skipNextLogin) {
                    UserLockersFragment.this.skipNextLogin = false;
                    return;
                }
                UserLockersFragment.this.lockerPresenter.loadLockers(token, UserLockersFragment.this.healthId);
            }
        });
        otpDialog.showDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View locker_view = inflater.inflate(R.layout.user_locker_list_fragment, container, false);
        DriefCaseApplication.setHostContext(getContext());
        // Font setup is guarded, so a failure there is only logged and the view is still built.
        try {
            ViewGroup vg = locker_view.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(vg);
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }
        this.lockerList = locker_view.findViewById(R.id.expandableLockerList);
        TextView endpoint = locker_view.findViewById(R.id.tvHealthID);
        endpoint.setText(DriefCaseApplication.getApiEndpoint());
        ImageButton backBtn = locker_view.findViewById(R.id.backBtn);
        // Must exist before the argument handling below, which may call loadLockers straight away.
        this.lockerPresenter = new LockerPresenterImpl(getContext(), this);
        // The back button rebuilds the profile fragment with the dashboard health ID and reference
        // ID.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment frag = new AbhaProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("selectedHealthId", DriefCaseApplication.getHealthIdOnDashboard());
                bundle.putString("healthId", DriefCaseApplication.getHealthIdOnDashboard());
                bundle.putString("healthIdNumber", DriefCaseApplication.getReferenceId());
                frag.setArguments(bundle);
                AppNavigationActivity.getInstance().replaceFragment(frag);
            }
        });
        try {
            Bundle bundle = getArguments();
            // Without arguments no token is fetched and the list stays empty.
            if (bundle != null) {
                this.healthId = bundle.getString("healthId");
                // Reuses the cached token when an entry exists and its dd-MM-yyyy HH:mm stamp
                // passes the recency check; otherwise a fresh token is requested.
                if (DriefCaseApplication.getPendingRequestMap().get(this.healthId) != null && DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(this.healthId)).getAccessTokenDtm(), "dd-MM-yyyy HH:mm"))) {
                    String token = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(this.healthId)).getAccessToken();
                    this.lockerPresenter.loadLockers(token, this.healthId);
                } else {
                    fetchAbhaToken();
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        // Groups exist only after setLockers, and every loadLockers path has already stored a
        // token under healthId, so the lookup below finds an entry.
        this.lockerList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                AppUtils.logMessage("UserLockersFragment", "<=== onGroupExpand ===>");
                String lockerId = ((LockerDetailModel) UserLockersFragment.this.lockers.get(groupPosition)).getLockerId();
                String accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(UserLockersFragment.this.healthId)).getAccessToken();
                // Details are requested only while lockerStatus has no entry for this locker;
                // re-expanding after that uses the stored details.
                if (UserLockersFragment.this.lockerStatus.get(lockerId) == null) {
                    UserLockersFragment.this.lockerPresenter.loadLockerDetails(accessToken, lockerId);
                }
            }
        });
        return locker_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        View rootView = getView();
        // getView returns null when onCreateView produced no view, so the key handling is then
        // skipped.
        if (rootView != null) {
            // The root must hold focus to receive key events for the back-key listener.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener((view, keyCode, event) -> {
                // Acting only on ACTION_DOWN keeps the key-up event from replacing the fragment a
                // second time. Returning true consumes the event; other keys return false and pass
                // on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back key returns to the profile fragment
                    Fragment nextFragment = new AbhaProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedHealthId", DriefCaseApplication.getHealthIdOnDashboard());
                    bundle.putString("healthId", DriefCaseApplication.getHealthIdOnDashboard());
                    bundle.putString("healthIdNumber", DriefCaseApplication.getReferenceId());
                    nextFragment.setArguments(bundle);
                    AppNavigationActivity.getInstance().replaceFragment(nextFragment);
                    return true;
                }
                return false;
            });
        }
    }

    // LockerListener interface method
    @Override
    public void updateLockerStatus(HashMap lockerDetails) {
        // Replacing the reference lets onGroupExpand see the new entries. The adapter must already
        // exist from setLockers.
        this.lockerStatus = lockerDetails;
        lockerAdapter.setDetails(lockerDetails);
        lockerAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the reply to the regenerate-token request for the fragment in owner. Being static,
     * it reaches the fragment only through that field.
     */
    static class RegenerateTokenCallback implements Callback {
        final String requestId;

        final RegenerateAbhaTokenRequest request;

        final String startTime;

        /**
         * Per-day log name built from the mobile number.
         */
        final String logName;

        final UserLockersFragment owner;

        RegenerateTokenCallback(UserLockersFragment owner, String requestId,
                                RegenerateAbhaTokenRequest request, String startTime, String logName) {
            this.owner = owner;
            this.requestId = requestId;
            this.request = request;
            this.startTime = startTime;
            this.logName = logName;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                // The request carries the refresh token, so it is left out of the log
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId,
                        "cm/v3/phr/profile/regenerateToken", "", startTime, "", "", ""), logName);
            }
            // Dismisses the loader shown in regenerateAbhaToken before falling back to the OTP
            // dialog.
            ProgressLoader.getInstance().dismiss();
            owner.showLoginDialog();
        }

        @Override
        public void onResponse(Call call, Response response) {
            String finalEndTime = DateUtils.formatNow("HH:mm:ss");
            // Request and response carry tokens, so they are left out of the log
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId,
                    "cm/v3/phr/profile/regenerateToken", "", startTime, String.valueOf(response.code()),
                    "", finalEndTime), logName);
            ProgressLoader.getInstance().dismiss();

            // A non-2xx status, an empty body, unparseable JSON and a nonzero errorCode each end
            // in the OTP dialog.
            if (!response.isSuccessful()) {
                owner.showLoginDialog();
                return;
            }

            AppUtils.logMessage("ABDMUserProfileFragment", "Regenerate abha token response received");
            if (response.body() == null) {
                owner.showLoginDialog();
                return;
            }

            // The body is a JSON string mapped to ErrorModel. errorCode 0 means success, and
            // responseData then holds a JSON string carrying the new token.
            ErrorModel errorModel = new ErrorModel();
            Gson gsonMapper = new Gson();
            try {
                errorModel = gsonMapper.fromJson((String) response.body(), ErrorModel.class);
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                owner.showLoginDialog();
                return;
            }

            if (!(errorModel.getErrorCode() == 0)) {
                owner.showLoginDialog();
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                if (jsonObject.has("token")) {
                    String abhaToken = jsonObject.getString("token");
                    // Stamped with the current time, unlike fetchAbhaToken, which derives its
                    // stamp from the token's exp.
                    String currentDateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                    Hashtable accessTokenTable = DriefCaseApplication.getPendingRequestMap();
                    CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                    checkUserLoginStatusResponse.setAccessTokenDtm(currentDateTime);
                    checkUserLoginStatusResponse.setAccessToken(abhaToken);
                    // Stored under owner.healthId before loadLockers, so onGroupExpand can find
                    // the token later.
                    accessTokenTable.put(owner.healthId, checkUserLoginStatusResponse);
                    owner.lockerPresenter.loadLockers(abhaToken, owner.healthId);
                } else {
                    owner.showLoginDialog();
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                owner.showLoginDialog();
            }
        }
    }
}
