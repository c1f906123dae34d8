/*
 * Shows the ABHA token history for the dashboard health ID, using a file cache, an ABHA access
 * token and a network call. onResume first renders any cached list, and only when there is no
 * cache or it is stale does it go on to check the access token kept in the application's pending
 * request map. A missing or expired token is re-fetched from the token API, traded through its
 * refresh token, or, as a last resort, obtained through the OTP dialog. Every successful route
 * stores the token in accessToken and then calls fetchTokenList. That call sends the history
 * request and hands the response to TokenListCallback, which writes the cache and calls
 * renderTokenList. The year spinner and the search field filter the adapter that renderTokenList
 * builds.
 */
package unnamed;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.TokenHistoryModel;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import apps.driefcase.com.model.ErrorModel;

public class TokenHistoryFragment extends Fragment {
    TokenHistoryAdapter adapter;
    Context context;
    LinearLayout searchBarLayout;
    EditText searchField;
    private RecyclerView recyclerView;
    private TextView noDataView;
    private Spinner filterSpinner;
    /**
     * Read once when the fragment is created; onResume refuses to load anything when it is null or
     * blank.
     */
    final String abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
    /**
     * ABHA access token (a JWT) sent as the last argument of the history request; it is set by the
     * OTP dialog, fetchAbhaToken, refreshTokenIfExpired and RegenerateTokenCallback.
     */
    String accessToken = "";

    /**
     * Last-resort path when no usable token exists. A received token is stored only in this field,
     * not in the pending request map, and the list is then loaded; cancelling does nothing.
     */
    void requestAccessToken() {
        new OtpDialog(context, abhaAddress, new AbhaLoadListener() {
            @Override
            public void onOtpCancelled(String message) {
            }

            @Override
            public void onAuthTokenReceived(String accessToken) {
                TokenHistoryFragment.this.accessToken = accessToken;
                fetchTokenList();
            }
        }).show();
    }

    /**
     * Asks the token API for the stored ABHA token. A valid, unexpired transaction token is used
     * directly, an expired one is traded through regenerateAbhaToken, and every other outcome,
     * including errors, opens the OTP dialog.
     */
    private void fetchAbhaToken() {

        final GetAbhaTokenRequest objRequest = new GetAbhaTokenRequest();
        objRequest.setABHAAddress(abhaAddress);

        // requestId ties together the log lines of one request; lFileName is a log file per mobile
        // number per day, because only day and month go into it.
        final String requestId = UUID.randomUUID().toString();
        final String lFileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String hitTimeStamp = DateUtils.formatNow("HH:mm:ss");

        try {
            Call<String> call = AbhaTokenApi.create("")
                    .withAuth("").getAbhaToken(objRequest);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // ⏱️ Get response time
                    String responseTimeStamp = DateUtils.formatNow("HH:mm:ss");

                    // Every response is logged with the request body, the status code and the raw
                    // body before any branching.
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId, "lambda/AbhaToken/Get", new Gson().toJson(objRequest), hitTimeStamp,

                            String.valueOf(response.code()), response.body(), responseTimeStamp), lFileName);

                    if (response.isSuccessful()) {

                        if (response.body() != null) {

                            try {

                                JSONObject object = new JSONObject(response.body());

                                // java.util.Base64 is only available from API 26, so only these
                                // versions decode the JWT payload to check its type and expiry.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26+

                                    // Without an ABHAToken field this branch opens the OTP dialog.
                                    if (object.has("ABHAToken")) {

                                        final String token = object.getString("ABHAToken");

                                        // A JWT has the form header.payload.signature, so parts[1]
                                        // is the base64url payload. A token without a dot throws
                                        // here, and the catch below falls back to the OTP dialog.
                                        final String[] parts = token.split("\\.");
                                        final String json = decodeBase64Url(parts[1]);

                                        final JSONObject lObject = new JSONObject(json);

                                        final String system = lObject.getString("system");
                                        final String type = lObject.getString("typ");

                                        // Only a payload whose system is ABHA-A and whose typ is
                                        // Transaction is accepted; any other token goes to the OTP
                                        // dialog.
                                        final boolean isValid = matchesTransactionType(system, type);

                                        if (isValid) {

                                            final long tokenExpiryTime = lObject.getLong("exp");

                                            // exp is in Unix seconds, so the milliseconds are
                                            // divided by 1000. For example, exp 1000 against a
                                            // current time of 1001 counts as expired and triggers
                                            // regeneration.
                                            final long currentUnixTimestamp = System.currentTimeMillis() / 1000L;

                                            if (currentUnixTimestamp > tokenExpiryTime) {

                                                regenerateAbhaToken(object);

                                            } else {

                                                String tUploadTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");

                                                Hashtable lPendingRequestMap = DriefCaseApplication.getPendingRequestMap();

                                                CheckUserLoginStatusResponse objRegistrationResponse = new CheckUserLoginStatusResponse();
                                                objRegistrationResponse.setAccessTokenDtm(tUploadTime);
                                                objRegistrationResponse.setAccessToken(token);

                                                // Caches the token under the ABHA address, where
                                                // refreshTokenIfExpired looks it up on the next
                                                // load.
                                                lPendingRequestMap.put(abhaAddress, objRegistrationResponse);

                                                accessToken = token;

                                                fetchTokenList();
                                            }
                                        } else {

                                            requestAccessToken();
                                        }
                                    } else {

                                        requestAccessToken();
                                    }

                                } else {

                                    // Below API 26 the expiry cannot be read, so the refresh token
                                    // is always traded whenever the response has one.
                                    if (object.has("ABHARefreshToken")) {

                                        regenerateAbhaToken(object);

                                    } else {

                                        requestAccessToken();
                                    }
                                }

                            } catch (Exception e) {

                                // Any JSON or decoding failure is logged and ends in the OTP
                                // dialog.
                                String logMsg = "Error: " + e.getMessage();
                                AppUtils.logMessage("Exception", logMsg);
                                requestAccessToken();
                            }

                        } else {

                            requestAccessToken();
                        }
                    } else {

                        requestAccessToken();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    // Only timeouts are logged; every failure opens the OTP dialog.
                    if (t instanceof SocketTimeoutException) {

                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId, "lambda/AbhaToken/Get", new Gson().toJson(objRequest), hitTimeStamp,

                                "", "", ""), lFileName);
                    }

                    requestAccessToken();
                }
            });
        } catch (Exception e) {

            String logMsg = "Error: " + e.getMessage();
            AppUtils.logMessage("Exception", logMsg);
            requestAccessToken();
        }
    }

    /**
     * Decides whether the cached token can be used. If the map has no entry for the address,
     * getAccessToken on null throws and the catch falls back to fetchAbhaToken. The same happens
     * for an empty token, a bare "Bearer", an expired exp, a malformed JWT, or any device below
     * API 26.
     */
    private void refreshTokenIfExpired() {

        try {

            CheckUserLoginStatusResponse objRegistrationResponse = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress);

            accessToken = objRegistrationResponse.getAccessToken();

            if (accessToken == null || accessToken.isEmpty() || accessToken.trim().equalsIgnoreCase("Bearer"))
                fetchAbhaToken();
            else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26+


                    final String[] parts = accessToken.split("\\.");
                    final String json = decodeBase64Url(parts[1]);

                    final JSONObject lObject = new JSONObject(json);

                    final long tokenExpiryTime = lObject.getLong("exp");

                    final long currentUnixTimestamp = System.currentTimeMillis() / 1000L;

                    if (currentUnixTimestamp > tokenExpiryTime)
                        fetchAbhaToken();
                    else {

                        fetchTokenList();
                    }
                } else {

                    fetchAbhaToken();
                }
            }

        } catch (Exception e) {

            String logMsg = "Error: " + e.getMessage();
            AppUtils.logMessage("Exception", logMsg);
            fetchAbhaToken();
        }
    }

    /**
     * Uses the URL-safe base64 alphabet and converts with the platform default charset; invalid
     * input throws IllegalArgumentException, which the callers catch.
     */
    private String decodeBase64Url(String part) {

        return new String(Base64.getUrlDecoder().decode(part));
    }

    /**
     * Returns the whole file as UTF-8, or "" when the file is missing or cannot be read; it never
     * returns null.
     */
    private String readCacheFile(String fileName) {

        String response = "";
        try {
            String basePath = context.getFilesDir().getAbsolutePath();
            File file = new File(basePath, fileName);

            if (file.exists()) {
                BufferedSource source = Okio.buffer(Okio.source(file));
                response = source.readUtf8();
                source.close();
            }
            return response;
        } catch (Exception e) {

            String logMsg = "Error: " + e.getMessage();
            AppUtils.logMessage("Exception", logMsg);
        }
        return response;
    }

    /**
     * The cache holds a 19-character timestamp in yyyy-MM-dd HH:mm:ss format directly followed by
     * the JSON body, as written by TokenListCallback. The cached list is shown immediately, and
     * the network is only contacted when the cache is older than getCacheDuration minutes or
     * cannot be used.
     */
    private void loadCachedTokens() {

        try {

            String res = readCacheFile(AppConstants.tokenHistoryPrefix + abhaAddress + ".txt");

            if (res == null) res = "";

            // The literal text "null" counts as no cache, the same as an empty file.
            if (!res.isEmpty() && !res.equalsIgnoreCase("null")) {

                // Content shorter than 19 characters throws here, and the catch goes straight to
                // refreshTokenIfExpired.
                String time1 = res.substring(0, 19);

                AppUtils.logMessage("TokenHistoryFragment", "Get user profile Old cache time: " + time1);

                int diffMin = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), time1, "yyyy-MM-dd HH:mm:ss");

                AppUtils.logMessage("TokenHistoryFragment", "Get user profile Cache time difference: " + diffMin);

                String oldResponse = res.substring(19);

                AppUtils.logMessage("TokenHistoryFragment", "Get user profile Old cache Response: " + oldResponse);

                // Passing true means a parse failure deletes this cache file and starts a refresh.
                renderTokenList(oldResponse, true);

                if (diffMin > DriefCaseApplication.getCacheDuration())
                    refreshTokenIfExpired();
            } else {

                refreshTokenIfExpired();
            }
        } catch (Exception e) {

            String logMsg = "Error: " + e.getMessage();
            AppUtils.logMessage("Exception", logMsg);
            refreshTokenIfExpired();
        }
    }

    /**
     * Shows the loader and gets an app auth token from AuthTokenManager before sending the
     * request; TokenListCallback hides the loader on every outcome.
     */
    void fetchTokenList() {

        LoaderManager.getInstance().show();

        AuthTokenManager tokenManager = new AuthTokenManager(context, (token, statusCode, errorMessage) -> {

            requestTokenHistory(token, statusCode, errorMessage);
        });

        tokenManager.refreshToken();
    }

    /**
     * The comparison ignores case; a null argument throws, is logged and yields false.
     */
    boolean matchesTransactionType(String system, String type) {

        try {

            if (system.equalsIgnoreCase("ABHA-A") && type.equalsIgnoreCase("Transaction"))
                return true;
        } catch (Exception e) {

            String logMsg = "Error: " + e.getMessage();
            AppUtils.logMessage("Exception", logMsg);
        }

        return false;
    }

    private void requestTokenHistory(String token, int statusCode, String errorMessage) {

        // Sends the app auth token, the configured history limit and the ABHA access token; the
        // status code and error message from AuthTokenManager are not used here.
        Call<String> tokenList = CmApiFactory.client("").config("").getAppointmentTokenHistory(token, DriefCaseApplication.getTokenHistoryLimit(), accessToken);
        tokenList.enqueue(new TokenListCallback(this));
    }

    /**
     * token is the app auth token from AuthTokenManager; lFileName goes to the API call as well as
     * serving as the log file name for the callback.
     */
    private void requestRegenerateToken(String lFileName, RegenerateAbhaTokenRequest objRequest, String requestId, String hitTimeStamp, String token, int statusCode, String errorMessage) {

        Call<String> regenerateToken = CmApiFactory.client("").config("").regenerateAbhaToken(token, lFileName, objRequest);
        regenerateToken.enqueue(new RegenerateTokenCallback(this, requestId, objRequest, hitTimeStamp, lFileName));
    }

    /**
     * A response without a tokenList key leaves the views as they are; an empty array shows the
     * no-data view and hides the list and the search bar.
     */
    void renderTokenList(String response, boolean fromCache) {

        try {

            JSONObject objTokenList = new JSONObject(response);

            if (objTokenList.has("tokenList")) {

                JSONArray array = objTokenList.getJSONArray("tokenList");

                if (array.length() > 0) {

                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    searchBarLayout.setVisibility(View.VISIBLE);

                    List<TokenHistoryModel> tokenList = new ArrayList<>();

                    Set<Integer> yearSet = new HashSet<>();

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject obj = array.getJSONObject(i);

                        String date = obj.optString("dateCreated");

                        // The first four characters of dateCreated must be a year; otherwise
                        // parseInt throws and the whole render is abandoned in the catch.
                        yearSet.add(Integer.parseInt(date.substring(0, 4)));

                        // The UTC time is converted to IST, and the date (dd-MMM-yyyy) and time
                        // (hh:mm aa) are then both reformatted from the same ISO pattern.
                        String istDate = DateUtils.convertUtcToIst(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                        String reformatDate = DateUtils.reformatDate(istDate,
                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                "dd-MMM-yyyy");

                        String time = DateUtils.reformatDate(istDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                "hh:mm aa");

                        TokenHistoryModel model = new TokenHistoryModel();
                        model.setHipName(obj.optString("hipName"));
                        model.setHipId(obj.optString("hipId"));
                        model.setAbhaAddress(obj.optString("patientId"));
                        model.setTokenNumber(obj.optString("tokenNumber"));
                        model.setDate(reformatDate);
                        model.setTime(time);
                        model.setCounterId(obj.optString("counterCode"));
                        tokenList.add(model);
                    }

                    // ALL always comes first; the years follow in HashSet iteration order, so they
                    // are not guaranteed to be sorted.
                    List<String> yearList = new ArrayList<>();
                    yearList.add("ALL");

                    for (int year : yearSet) {
                        yearList.add(String.valueOf(year));
                    }

                    // set adapter
                    adapter = new TokenHistoryAdapter(context, tokenList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(adapter);

                    searchBarLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                            context,
                            android.R.layout.simple_spinner_item,
                            yearList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {

                            TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                            tv.setTypeface(DriefCaseApplication.getSemiBoldTypeface());
                            tv.setTextColor(context.getColor(R.color.theme_blue));
                            return tv;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {

                            View v = super.getView(position, convertView, parent);
                            TextView tv = (TextView) v;
                            tv.setTypeface(DriefCaseApplication.getSemiBoldTypeface());
                            tv.setTextColor(context.getColor(R.color.theme_blue));
                            return v;
                        }
                    };

                    spinnerAdapter.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item);

                    filterSpinner.setAdapter(spinnerAdapter);

                    filterSpinner.setOnItemSelectedListener(
                            new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent,
                                                           View view,
                                                           int position,
                                                           long id) {

                                    // The spinner position indexes yearList directly because the
                                    // adapter was built from that same list.
                                    String selectedYear = yearList.get(position);

                                    adapter.filterByYear(selectedYear);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                } else {

                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    searchBarLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a bad cache entry is deleted and refetched; a failure on network data is just
            // printed, so refreshing cannot loop.
            if (fromCache) {
                AppUtils.deleteFile(context, AppConstants.tokenHistoryPrefix + abhaAddress + ".txt");
                refreshTokenIfExpired();
            }
        }
    }

    /**
     * Trades ABHARefreshToken for a new token. If the field is missing, the exception is logged
     * before the loader is shown, and the OTP dialog opens.
     */
    private void regenerateAbhaToken(JSONObject object) {

        try {

            final String refreshToken = object.getString("ABHARefreshToken");

            RegenerateAbhaTokenRequest objRequest = new RegenerateAbhaTokenRequest();
            objRequest.setRefreshToken(refreshToken);

            LoaderManager.getInstance().show();

            // These values are captured for the RegenerateTokenCallback log lines; that callback
            // also hides the loader shown above.
            final String requestId = UUID.randomUUID().toString();
            final String lFileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String hitTimeStamp = DateUtils.formatNow("HH:mm:ss");

            AuthTokenManager tokenManager = new AuthTokenManager(context, (token, statusCode, errorMessage) -> {

                requestRegenerateToken(lFileName, objRequest, requestId, hitTimeStamp, token, statusCode, errorMessage);
            });

            tokenManager.refreshToken();
        } catch (Exception e) {

            String logMsg = "Error: " + e.getMessage();
            AppUtils.logMessage("Exception", logMsg);
            requestAccessToken();
        }
    }

    /**
     * Deletes and recreates the file so old content is never mixed with the new body; if
     * createNewFile returns false nothing is written, and all errors are only logged.
     */
    void writeCacheFile(String response, String fileName) {

        try {

            String basePath = context.getFilesDir().getAbsolutePath();
            File file = new File(basePath, fileName);

            if (file.exists()) file.delete();

            boolean newFile = file.createNewFile();

            if (newFile) {

                BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    sink.writeUtf8(response);
                } finally {
                    sink.close();
                }
            }
        } catch (Exception e) {

            String logMsg = "Exception: " + e.getMessage();
            AppUtils.logMessage("Exception", logMsg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // context is set here and used by every later network, cache and render step, so these
        // need the view to exist first.
        context = getContext();

        AppConstants.applyAppLocale(context);

        View view = inflater.inflate(R.layout.token_history_layout, container, false);

        DriefCaseApplication.setHostContext(context);

        ViewGroup lRootView = view.findViewById(R.id.parent);

        AppConstants.applyFontRecursively(lRootView);

        ImageView lBckBtn = view.findViewById(R.id.backBtn);
        recyclerView = view.findViewById(R.id.rvTokenHistory);
        noDataView = view.findViewById(R.id.noDataAvailable);
        filterSpinner = view.findViewById(R.id.tvAll);
        searchField = view.findViewById(R.id.etSearchHipName);
        searchBarLayout = view.findViewById(R.id.searchBarLayout);

        lBckBtn.setOnClickListener(v-> AppNavigationActivity.getInstance().showInitialFragment());

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // adapter is null until the first render, so typing before then does nothing.
                if (adapter != null) {
                    adapter.filterByHospitalName(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen goes through the cache-or-refresh
        // check again; a null and a blank address both show the same toast.
        if (abhaAddress != null) {

            if (!abhaAddress.trim().isEmpty()) {

                loadCachedTokens();

            } else {

                ToastHelper.getInstance().showToast((Activity) context, context.getResources().getString(R.string.Please_add_ABHA_address_first));
            }
        } else {

            ToastHelper.getInstance().showToast((Activity) context, context.getResources().getString(R.string.Please_add_ABHA_address_first));
        }
    }

    /**
     * Handles the regenerate-token response. The loader is hidden first; any failure, unsuccessful
     * status, null body, non-zero errorCode or missing token opens the OTP dialog on the fragment.
     */
    static class RegenerateTokenCallback implements Callback<String> {
        final TokenHistoryFragment fragment;
        final String requestId;
        final RegenerateAbhaTokenRequest request;
        final String timeStamp;
        /**
         * Holds the per-day log file name, which is passed in as lFileName.
         */
        final String logTag;

        RegenerateTokenCallback(TokenHistoryFragment fragment, String requestId, RegenerateAbhaTokenRequest request, String timeStamp, String logTag) {
            this.fragment = fragment;
            this.requestId = requestId;
            this.request = request;
            this.timeStamp = timeStamp;
            this.logTag = logTag;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId, "cm/v3/phr/profile/regenerateToken",
                        new Gson().toJson(request), timeStamp, "", "", ""), logTag);
            }

            LoaderManager.getInstance().hide();
            fragment.requestAccessToken();
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            String resTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId, "cm/v3/phr/profile/regenerateToken",
                    new Gson().toJson(request),
                    timeStamp, String.valueOf(response.code()), response.body(), resTime), logTag);
            LoaderManager.getInstance().hide();
            if (!response.isSuccessful()) {
                fragment.requestAccessToken();
                return;
            }
            AppUtils.logMessage("ProviderListFragment", "Regenerate abha token response: " + response.code());
            if (response.body() == null) {
                fragment.requestAccessToken();
                return;
            }
            ErrorModel objError = new ErrorModel();
            // The body is an envelope whose errorCode must be 0 and whose responseData is itself a
            // JSON string.
            objError = new Gson().fromJson(response.body(), ErrorModel.class);
            if (objError.getErrorCode() != 0) {
                fragment.requestAccessToken();
                return;
            }
            try {
                JSONObject objRes = new JSONObject(objError.getResponseData());
                // With no token field the OTP dialog is opened.
                if (!objRes.has("token")) {
                    fragment.requestAccessToken();
                    return;
                }
                String accessToken = objRes.getString("token");
                String tUploadTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                // Stores the new token exactly as fetchAbhaToken does, so the next
                // refreshTokenIfExpired finds it in the map.
                Hashtable lPendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                CheckUserLoginStatusResponse objRegistrationResponse = new CheckUserLoginStatusResponse();
                objRegistrationResponse.setAccessTokenDtm(tUploadTime);
                objRegistrationResponse.setAccessToken(accessToken);
                lPendingRequestMap.put(fragment.abhaAddress, objRegistrationResponse);
                fragment.accessToken = accessToken;
                fragment.fetchTokenList();
            } catch (Exception e) {
                String logMsg = "Error: " + e.getMessage();
                AppUtils.logMessage("Exception", logMsg);
                fragment.requestAccessToken();
            }
        }
    }
}
