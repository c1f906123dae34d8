/*
 * Loads the data behind a blood stock search screen and hands it to an IBloodStockView: an access
 * token, the blood group and blood type dropdowns, state and district lists, a state and district
 * lookup by pin code, and the search itself. The search takes two steps: searchBloodBank posts the
 * request and saves the returned message and transaction ids, and six seconds later a Handler runs
 * the runnable built in the constructor, which fetches the results, parses the providers and opens
 * BloodStockAvailabilityListActivity. State lists and pin code details are cached in app-private
 * files that begin with a 19-character timestamp; cached data is shown first and refetched once
 * its age exceeds DriefCaseApplication.getCacheDuration(). Every network call is an asynchronous
 * Retrofit enqueue whose callback writes shared fields (accessToken, msgId, txnId and the pin code
 * state and district fields) that later calls read.
 */
package apps.driefcase.com.bloodbank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.EuaAuthLoginRequestModel;
import apps.driefcase.com.model.EuaSearchResponse;
import apps.driefcase.com.model.EuaSearchResultSecondRequest;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.NameCodeWrapper;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.RetrofitClient;
import okio.BufferedSource;
import okio.BufferedSink;
import okio.Okio;
import unnamed.ToastHelper;

/**
 * mContext must be an Activity, because every error path casts it to Activity to show a toast.
 */
public class BloodStockListApiImpl implements IBloodStockListApi{
    // Polls for the result of a blood bank search started by searchBloodBank()
    Runnable runnable;
    /**
     * An empty accessToken is how searchBloodBank tells that login has not yet succeeded. msgId
     * and txnId are written by the search response and read by the runnable. uniqueId keeps its
     * initial "0", because nothing in this class reassigns the field.
     */
    private String accessToken = "", msgId = "", txnId = "", uniqueId = "0";
    /**
     * Holds the search request while a login started by searchBloodBank is in flight, so the login
     * callback can resend it.
     */
    private SearchBloodBankRequest searchBloodBankRequest;
    private IBloodStockView mView;
    private Context mContext;
    /**
     * Each of these four lists is rebuilt from scratch on every successful response, with index 0
     * always a "select" placeholder whose code is "0".
     */
    ArrayList<NameCodeWrapper> allStateList = new ArrayList<>();
    ArrayList<NameCodeWrapper> allDistrictList = new ArrayList<>();
    ArrayList<NameCodeWrapper> allBloodGroupList = new ArrayList<>();
    ArrayList<NameCodeWrapper> allBloodGroupTypeList = new ArrayList<>();
    /**
     * Filled by getStateDetails from a pin code lookup and passed to showStates and showDistrict
     * so the view can preselect entries. They stay empty until a lookup returns those keys.
     */
    private String districtName = "", stateName = "", stateCode = "", districtCode = "";
    /**
     * Created on the first successful search and reused afterwards. Retrofit on Android delivers
     * callbacks on the main thread, so the no-argument Handler is bound to the main Looper.
     */
    private Handler mHandler;

    /**
     * The runnable is built before anything else so it exists before any search can post it. The
     * login is then enqueued with the flag false, so its callback loads the blood group and type
     * lists. mView is assigned after the enqueue, which works because the callback is delivered
     * later and never during the enqueue call.
     */
    public BloodStockListApiImpl(Context context, IBloodStockView mView) {
        runnable = () -> {
            try {
                EuaSearchResultSecondRequest euaSearchResultSecondRequest = new EuaSearchResultSecondRequest();
                // Sends the fixed uniqueId together with the message and transaction ids that the
                // latest searchBloodBank response stored.
                euaSearchResultSecondRequest.setUniqueId(uniqueId);
                euaSearchResultSecondRequest.setMessageId(msgId);
                euaSearchResultSecondRequest.setTransactionId(txnId);

                AppUtils.logMessage("BloodStockListApiImpl", "Blood Stock Search Result Request: " + new Gson().toJson(euaSearchResultSecondRequest));

                String uniqueCodReq = DriefCaseApplication.mobileNumber;
                // The correlation id is the mobile number, an underscore and the day and month, so
                // mobile M on the fifth of March gives "M_0503". The same id groups every log line
                // written that day.
                String correlationId = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                String requestTime = DateUtils.formatNow("HH:mm:ss");

                // Uses the token from the last login. If login had left the token empty,
                // searchBloodBank would not have reached the point of posting this runnable.
                RetrofitClient.getInstance("").getApiService("").bloodBankSearchResult(accessToken, euaSearchResultSecondRequest).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String responseTime = DateUtils.formatNow("HH:mm:ss");
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", uniqueCodReq, "eua/eua/get/bloodbank/search/result", new Gson().toJson(euaSearchResultSecondRequest),
                                requestTime, String.valueOf(response.code()), response.body(), responseTime), correlationId);

                        // searchBloodBank showed the loader and left it visible through the
                        // six-second wait, so the result call is where it finally goes away.
                        LoaderManager.getInstance().hideLoader();
                        if (response.isSuccessful() && response.body() != null) {
                            AppUtils.logMessage("BloodStockListApiImpl", "Blood Stock Search Result response: " + response.body());
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // getJSONArray throws if "providers" is missing. The catch below
                                // logs it and shows a toast.
                                JSONArray jsonArray = jsonObject.getJSONArray("providers");
                                BloodStockCenterDetails bloodStockCenterDetails;
                                ArrayList<BloodStockCenterDetails> bloodStockCenterDetailsArrayList = new ArrayList<>();
                                // Each provider becomes one BloodStockCenterDetails. When
                                // location, contact or descriptor is missing, those fields are
                                // left unset, and only the first entry of "items" is read, giving
                                // the unit count (0 when absent) and the blood group name.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    bloodStockCenterDetails = new BloodStockCenterDetails();

                                    JSONObject locJsonObject = jsonObject.optJSONObject("location");
                                    if (locJsonObject != null) {
                                        bloodStockCenterDetails.setBloodBankCenterAddress(locJsonObject.optString("address", ""));
                                        bloodStockCenterDetails.setBloodBankCenterCoordinates(locJsonObject.optString("gps", ""));
                                    }
                                    JSONObject contactJsonObject = jsonObject.optJSONObject("contact");
                                    if (contactJsonObject != null) {
                                        bloodStockCenterDetails.setBloodBankCenterEmail(contactJsonObject.optString("email", ""));
                                        bloodStockCenterDetails.setBloodBankCenterMobileNumber(contactJsonObject.optString("phone", ""));
                                    }
                                    JSONObject descripnJsonObject = jsonObject.optJSONObject("descriptor");
                                    if (descripnJsonObject != null) {
                                        bloodStockCenterDetails.setBloodBankCenterName(descripnJsonObject.optString("name", ""));
                                        bloodStockCenterDetails.setBloodBankCenterShortDesc(descripnJsonObject.optString("short_desc", ""));
                                    }

                                    JSONArray itemsJsonArray = jsonObject.optJSONArray("items");
                                    if (itemsJsonArray != null && itemsJsonArray.length() > 0) {
                                        JSONObject itemsJsonObject = itemsJsonArray.optJSONObject(0);
                                        if (itemsJsonObject != null) {
                                            JSONObject quantityJsonObject = itemsJsonObject.optJSONObject("quantity");
                                            if (quantityJsonObject != null) {
                                                bloodStockCenterDetails.setBloodBankCenterBloodUnits(quantityJsonObject.optInt("count", 0));
                                            }
                                            JSONObject descripnItmesJsonObject = itemsJsonObject.optJSONObject("descriptor");
                                            if (descripnItmesJsonObject != null) {
                                                bloodStockCenterDetails.setBloodBankCenterBloodGroup(descripnItmesJsonObject.optString("name", ""));
                                            }
                                        }
                                    }
                                    bloodStockCenterDetailsArrayList.add(bloodStockCenterDetails);
                                    // Stores the list app-wide before the availability activity is
                                    // started below; every pass stores the same list object.
                                    DriefCaseApplication.setBloodStockList(bloodStockCenterDetailsArrayList);
                                }
                                // A "providers" array with no entries produces a toast, and no
                                // screen is opened.
                                if (!bloodStockCenterDetailsArrayList.isEmpty()) {
                                    Intent intent = new Intent(mContext, BloodStockAvailabilityListActivity.class);
                                    mContext.startActivity(intent);
                                } else {
                                    ToastHelper.getInstance().showToast((Activity) mContext, "Blood stock not available at selected location.");
                                }
                            } catch (Exception ex) {
                                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                                ToastHelper.getInstance().showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                            }
                        } else {
                            ToastHelper.getInstance().showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Only timeouts are logged. Any other failure just hides the loader, with
                        // no toast.
                        if (t instanceof SocketTimeoutException) {
                            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", uniqueCodReq, "eua/eua/get/bloodbank/search/result", new Gson().toJson(euaSearchResultSecondRequest),
                                    requestTime, "", "", ""), correlationId);
                        }
                        LoaderManager.getInstance().hideLoader();
                    }
                });
            } catch (Exception ex) {
                // Reached when building or enqueuing the request throws, so the loader shown by
                // searchBloodBank still gets hidden.
                LoaderManager.getInstance().hideLoader();
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        };
        this.mContext = context;
        getEuaAuthAccessToken(false);
        this.mView = mView;
    }

    /**
     * The flag chooses what happens after login. With true, the pending search stored in
     * searchBloodBankRequest is resent. With false, the two dropdown lists are filled, from the
     * app-wide copies if they already exist and from the network otherwise.
     */
    private void getEuaAuthAccessToken(boolean isRequestForSearchBloodBank) {
        EuaAuthLoginRequestModel authLoginRequestModel = new EuaAuthLoginRequestModel();
        RetrofitClient.getInstance("").getApiService("").login(authLoginRequestModel)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        String responseTime = DateUtils.formatNow("HH:mm:ss");
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // When "access_token" is absent, accessToken keeps its previous
                                // value, which is empty on a first login.
                                if (jsonObject.has("access_token")) {
                                    // Replaces the field's current value with the received
                                    // token, and searchBloodBank() relies on it being non-empty
                                    // after that.
                                    accessToken = jsonObject.getString("access_token");
                                }
                                // The token is stored app-wide as the session id even when it is
                                // empty.
                                DriefCaseApplication.setSessionId(accessToken);
                                if (isRequestForSearchBloodBank) {
                                    if (!accessToken.isEmpty()) {
                                        searchBloodBank(searchBloodBankRequest);
                                    } else {
                                        ToastHelper.getInstance().showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                                    }
                                } else {
                                    // getBloodGroup stores its list through setReminderList, so a
                                    // non-null value here means a list was already fetched and can
                                    // be shown without a network call.
                                    if(DriefCaseApplication.getReminderList() == null) {
                                        getBloodGroup();
                                    }else{
                                        mView.showBloodGroup(DriefCaseApplication.getReminderList());
                                    }
                                    // getBloodType stores its list through setFavoriteList, and
                                    // the same reuse rule applies.
                                    if(DriefCaseApplication.getFavoriteList() == null) {
                                        getBloodType();
                                    }else {
                                        mView.showBloodGroupType(DriefCaseApplication.getFavoriteList());
                                    }
                                }
                            } catch (Exception ex) {
                                // A body that is not valid JSON only gets logged here. No toast is
                                // shown, and a pending search is not sent.
                                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Any login failure shows a toast, whichever flag the call was made with,
                        // and a pending search is dropped.
                        AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "EUA Failed " + t.getMessage());
                        ToastHelper.getInstance().showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                    }
                });
    }

    @Override
    public void searchBloodBank(SearchBloodBankRequest searchBloodBankRequest) {

        // With no token yet, the request is kept in searchBloodBankRequest and login starts with
        // the flag set, so the login callback calls this method again. If login fails, onFailure
        // shows a toast and the search does not run.
        if (accessToken.isEmpty()) {
            this.searchBloodBankRequest = searchBloodBankRequest;
            getEuaAuthAccessToken(true);
        } else {
            // This loader is not hidden when the search response arrives. It stays up until the
            // delayed result call ends or one of the error paths below hides it.
            LoaderManager.getInstance().showLoader();
            String uniqueCodeReq = DriefCaseApplication.mobileNumber;
            String correlationId = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String requestTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logMessage("BloodStockListApiImpl", "Search blood bank request: " + new Gson().toJson(searchBloodBankRequest));
            RetrofitClient.getInstance("").getApiService("").searchBloodBank(accessToken, searchBloodBankRequest).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", uniqueCodeReq, "eua/eua/search/bloodbank", new Gson().toJson(searchBloodBankRequest),
                            requestTime, String.valueOf(response.code()), response.body(), responseTime), correlationId);

                    if (response.isSuccessful()) {
                        AppUtils.logMessage("BloodStockListApiImpl", "Search blood bank response: " + response.body());
                        if (response.body() != null) {
                            try {
                                EuaSearchResponse bloodStockList = new EuaSearchResponse();
                                bloodStockList = new Gson().fromJson(response.body(), EuaSearchResponse.class);
                                // Saves the ids that the runnable sends six seconds later to fetch
                                // results for this search.
                                msgId = bloodStockList.getMessageId();
                                txnId = bloodStockList.getTransactionId();
                                if (mHandler == null) {
                                    mHandler = new Handler();
                                }
                                // Posts a single delayed run. If a second search succeeds before
                                // it fires, the runnable is posted again and both runs read the
                                // latest msgId and txnId.
                                mHandler.postDelayed(runnable, 6000);
                            } catch (Exception ex) {
                                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                                LoaderManager.getInstance().hideLoader();
                                ToastHelper.getInstance().showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                            }
                        } else {
                            LoaderManager.getInstance().hideLoader();
                            ToastHelper.getInstance().showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                        }
                    } else {
                        LoaderManager.getInstance().hideLoader();
                        ToastHelper.getInstance().showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // As with the result call, only timeouts are logged, and every failure hides
                    // the loader without a toast.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", uniqueCodeReq, "eua/eua/search/bloodbank", new Gson().toJson(searchBloodBankRequest),
                                requestTime, "", "", ""), correlationId);
                    }
                    LoaderManager.getInstance().hideLoader();
                }
            });
        }
    }

    @Override
    public void getBloodGroup() {
        LoaderManager.getInstance().showLoader();
        RetrofitClient.getInstance("").getApiService("").fetchBloodGroups(accessToken).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                String responseTime = DateUtils.formatNow("HH:mm:ss");
                LoaderManager.getInstance().hideLoader();
                AppUtils.logMessage("BloodStockListApiImpl", "Get blood group response: " + response.body());
                if (response.isSuccessful()) {
                    try {
                        // A fresh list each time, so a repeated call replaces the old entries and
                        // the previous list is not appended to.
                        allBloodGroupList = new ArrayList<>();
                        NameCodeWrapper wrapper = new NameCodeWrapper();

                        wrapper.setName(mContext.getString(R.string.select));
                        wrapper.setCode("0");

                        allBloodGroupList.add(wrapper);
                        JSONObject jsonObject = new JSONObject(response.body());
                        JSONArray jsonArray = jsonObject.getJSONArray("bloodGroups");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            wrapper = new NameCodeWrapper();
                            wrapper.setName(jsonObject.getString("name"));
                            wrapper.setCode(jsonObject.getString("code"));
                            // Entries named "All", in any letter case, are dropped. For example,
                            // groups A+, All and B+ give the list [select, A+, B+].
                            if (!jsonObject.getString("name").equalsIgnoreCase("All")) {
                                allBloodGroupList.add(wrapper);
                            }
                        }
                        if (!allBloodGroupList.isEmpty()) {
                            // The list is shown and also stored app-wide, where
                            // getEuaAuthAccessToken looks for it before calling this method again.
                            mView.showBloodGroup(allBloodGroupList);
                            DriefCaseApplication.setReminderList(allBloodGroupList);
                        }
                    } catch (Exception ex) {
                        // A missing "bloodGroups" array or a missing "name" or "code" field aborts
                        // the whole list, so the view is not updated and nothing is stored.
                        AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hideLoader();
            }
        });
    }

    @Override
    public void getBloodType() {
        LoaderManager.getInstance().showLoader();
        RetrofitClient.getInstance("").getApiService("").bloodTypes(accessToken).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                String responseTime = DateUtils.formatNow("HH:mm:ss");

                LoaderManager.getInstance().hideLoader();
                AppUtils.logMessage("BloodStockListApiImpl", "Get blood type response: " + response.body());
                if (response.isSuccessful()) {
                    try {
                        allBloodGroupTypeList = new ArrayList<>();

                        NameCodeWrapper wrapper = new NameCodeWrapper();
                        wrapper.setName(mContext.getString(R.string.select));
                        wrapper.setCode("0");

                        allBloodGroupTypeList.add(wrapper);

                        JSONObject jsonObject = new JSONObject(response.body());
                        JSONArray jsonArray = jsonObject.getJSONArray("bloodType");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            wrapper = new NameCodeWrapper();
                            wrapper.setName(jsonObject.getString("name"));
                            wrapper.setCode(jsonObject.getString("code"));
                            allBloodGroupTypeList.add(wrapper);
                        }
                        if (!allBloodGroupTypeList.isEmpty()) {
                            mView.showBloodGroupType(allBloodGroupTypeList);
                            DriefCaseApplication.setFavoriteList(allBloodGroupTypeList);
                        }
                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hideLoader();
            }
        });
    }

    /**
     * AuthTokenManager supplies a token to the lambda, and the states request is sent from inside
     * it. errorCode and errorMessage are not checked, so the request goes out with whatever
     * authToken is passed. The loader is shown before the token is fetched.
     */
    private void getStatesListFromApi(){
        LoaderManager.getInstance().showLoader();

        AuthTokenManager authTokenManager = new AuthTokenManager(mContext, (authToken, errorCode, errorMessage) -> {

            AppUtils.logMessage("BloodStockListApiImpl", "getState Req: ");

            CmApiFactory.getInstance("https://cm.service.example/").getApiService("").loadStates(authToken).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logMessage("BloodStockListApiImpl", "getState Reps: " + "response.body(): " + response.body());
                    LoaderManager.getInstance().hideLoader();
                    if(response.isSuccessful()){
                        // The cache format is the 19-character "yyyy-MM-dd HH:mm:ss" timestamp
                        // followed directly by the raw body, with no separator. That is the layout
                        // getStatesList splits with substring(0, 19) and substring(19).
                        String responseDataWithTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                        responseDataWithTime = responseDataWithTime + response.body();
                        storeDataToCache(responseDataWithTime, AppConstants.statesListFile);

                        // Passes false so that if fresh data fails to parse, no further fetch is
                        // started; a fetch triggered from here could otherwise repeat without end.
                        manageStateList(response.body(), false);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hideLoader();
                }
            });
        });
        // refreshToken starts the token fetch, and the states request runs only once its callback
        // fires.
        authTokenManager.refreshToken();
    }
    @Override
    public void getStatesList(){
        try {
            String cachedData = getCacheData(AppConstants.statesListFile);
            if (cachedData == null) {
                cachedData = "";
            }
            // An empty string from getCacheData means there is no file or it could not be read, so
            // the network is used.
            if (!cachedData.isEmpty()&&!cachedData.equalsIgnoreCase("null")) {
                // Cached data starts with a 19-character "yyyy-MM-dd HH:mm:ss" timestamp
                String cacheTime = cachedData.substring(0, 19);
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache time: " + cacheTime);
                // diffMin is the value DateUtils.getMinutesRemainder returns for the current time
                // against the cached timestamp. It is compared with the cache duration below.
                int diffMin = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"),
                        cacheTime, "yyyy-MM-dd HH:mm:ss");
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Cache time difference: " + diffMin);
                cachedData = cachedData.substring(19);
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache Response: " + cachedData);

                // Passes true so that a cache body that fails to parse falls back to a network
                // fetch.
                manageStateList(cachedData, true);

                // When the age is at most the cache duration, no request is sent and the cached
                // states are all the view gets.
                if (diffMin > DriefCaseApplication.getCacheDuration()) {
                    getStatesListFromApi();
                }
            }else {
                getStatesListFromApi();
            }
        }catch (Exception ex){
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
            getStatesListFromApi();
        }
    }

    /**
     * Follows the same token-then-request pattern as getStatesListFromApi and caches the reply in
     * a separate file for each pin code.
     */
    private void getPinCodeDetailsFromApi(String pinCode){
        LoaderManager.getInstance().showLoader();

        GetPinCodeDetailsRequest getPinCodeDetailsRequest = new GetPinCodeDetailsRequest();
        getPinCodeDetailsRequest.setPinCode(pinCode);

        String correlationId = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        // This local holds the mobile number for logging and hides the uniqueId field inside this
        // method.
        String uniqueId = DriefCaseApplication.mobileNumber;

        AuthTokenManager authTokenManager = new AuthTokenManager(mContext, (authToken, errorCode, errorMessage) -> {

            CmApiFactory.getInstance("").getApiService("").getPinCodeDetails(authToken, correlationId, getPinCodeDetailsRequest).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");

                    LoaderManager.getInstance().hideLoader();
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", uniqueId, "cm/GetPincodeDetails", new Gson().toJson(getPinCodeDetailsRequest),
                            requestTime, String.valueOf(response.code()), response.body(), responseTime), correlationId);
                    try {
                        if (response.isSuccessful() && response.body() != null) {

                            String responseDataWithTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                            responseDataWithTime = responseDataWithTime + response.body();
                            // The file name is the prefix plus the pin code plus ".txt", so pin
                            // 123456 is cached in prefix + "123456.txt". The content uses the same
                            // timestamp-then-body layout.
                            storeDataToCache(responseDataWithTime, AppConstants.userProfileFilePrefix + pinCode + ".txt");

                            // Passes false so that a reply which fails to parse does not refetch
                            // from here.
                            getStateDetails(response.body(), pinCode, false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", uniqueId, "cm/GetPincodeDetails", new Gson().toJson(getPinCodeDetailsRequest),
                                requestTime, "", "", ""), correlationId);
                    }
                    LoaderManager.getInstance().hideLoader();
                }
            });
        });
        authTokenManager.refreshToken();
    }

    @Override
    public void getStateDistrictByPinCode(String pinCode){
        try {
            String cachedData = getCacheData(AppConstants.userProfileFilePrefix + pinCode + ".txt");
            if (cachedData == null) {
                cachedData = "";
            }
            if (!cachedData.isEmpty()&&!cachedData.equalsIgnoreCase("null")) {
                // Cached data starts with a 19-character "yyyy-MM-dd HH:mm:ss" timestamp
                String cacheTime = cachedData.substring(0, 19);
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache time: " + cacheTime);
                int diffMin = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"),
                        cacheTime, "yyyy-MM-dd HH:mm:ss");
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Cache time difference: " + diffMin);
                cachedData = cachedData.substring(19);
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache Response: " + cachedData);

                // Passes true so that an unparseable cached reply leads to a fresh lookup.
                getStateDetails(cachedData, pinCode, true);

                if (diffMin > DriefCaseApplication.getCacheDuration()) {
                    getPinCodeDetailsFromApi(pinCode);
                }
            }else {
                getPinCodeDetailsFromApi(pinCode);
            }
        }catch (Exception ex){
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
            getPinCodeDetailsFromApi(pinCode);
        }
    }

    /**
     * Parses the reply as an ErrorModel. A positive error code shows its message as a toast.
     * Otherwise, responseData is read as a JSON array, and its first element overwrites each of
     * the four state and district fields whose key it contains, leaving the rest unchanged.
     */
    private void getStateDetails(String responseBody, String pinCode, boolean enableLoadApi){
        try {
            ErrorModel errorModel = new ErrorModel();
            Gson jsonMapper = new Gson();
            errorModel = jsonMapper.fromJson(responseBody, ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().showToast((Activity) mContext, errorModel.getErrorMessage());
            } else {
                try {
                    if (errorModel.getResponseData() != null) {
                        // responseData is itself a JSON array held as a string, so it is parsed a
                        // second time.
                        JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (jsonObject.has("StateName")) {
                                stateName = jsonObject.getString("StateName");
                            }
                            if (jsonObject.has("DistrictName")) {
                                districtName = jsonObject.getString("DistrictName");
                            }
                            if (jsonObject.has("StateCode")) {
                                stateCode = jsonObject.getString("StateCode");
                            }
                            if (jsonObject.has("DistrictCode")) {
                                districtCode = jsonObject.getString("DistrictCode");
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A failure inside the inner block only logs it, which keeps the fields as
                    // they were and still lets the state list load below.
                    AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                }
            }
            // Runs after the error toast as well as after a normal reply, so the state dropdown is
            // loaded either way and receives whatever state fields are set at this point.
            getStatesList();
        } catch (Exception ex) {
            // Reached when the ErrorModel parse fails. Only a call that began from the cache
            // refetches, which stops fresh but unparseable data from starting another fetch.
            if (enableLoadApi) {
                getPinCodeDetailsFromApi(pinCode);
            }
        }
    }

    /**
     * Builds the state dropdown from responseData entries with "stateName" and "stateCode" keys
     * and passes the stored stateCode and stateName so the view can preselect the state found by a
     * pin code lookup.
     */
    private void manageStateList(String responseBody, boolean enableLoadApi) {
        try {
            ErrorModel errorModel = new ErrorModel();
            Gson jsonMapper = new Gson();
            errorModel = jsonMapper.fromJson(responseBody, ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().showToast((Activity) mContext, errorModel.getErrorMessage());
            } else {
                allStateList = new ArrayList<>();
                NameCodeWrapper wrapper = new NameCodeWrapper();
                wrapper.setName(mContext.getString(R.string.select));
                wrapper.setCode("0");

                allStateList.add(wrapper);
                // When responseData is null or not an array, this throws and the catch below
                // handles it.
                JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    wrapper = new NameCodeWrapper();
                    wrapper.setName(jsonObject.getString("stateName"));
                    wrapper.setCode(jsonObject.getString("stateCode"));
                    allStateList.add(wrapper);
                }
                if (!allStateList.isEmpty()) {
                    mView.showStates(allStateList, stateCode, stateName);
                }
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
            // A parse failure of cached data triggers a fresh fetch, while fresh data only gets
            // logged.
            if (enableLoadApi) {
                getStatesListFromApi();
            }
        }
    }

    /**
     * Deletes any old file and creates a new one before writing. If createNewFile returns false,
     * nothing is written. Every error is only logged, so a failed write leaves no usable cache and
     * the next read goes to the network.
     */
    private void storeDataToCache(String cachedData, String fileName) {
        try {
            String path = mContext.getFilesDir().getAbsolutePath();
            File file = new File(path, fileName);
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            if (file.createNewFile()) {
                BufferedSink writer = Okio.buffer(Okio.sink(file));
                try {
                    writer.writeUtf8(cachedData);
                } finally {
                    writer.close();
                }
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
    }

    /**
     * Returns an empty string when the file does not exist or reading throws, and callers treat
     * that as a cache miss. Otherwise it returns the whole file, including the timestamp prefix.
     */
    private String getCacheData(String fileName) {
        String cachedData = "";
        try {
            String path = mContext.getFilesDir().getAbsolutePath();
            File file = new File(path, fileName);
            if (file.exists()) {
                BufferedSource reader = Okio.buffer(Okio.source(file));
                cachedData = reader.readUtf8();
                reader.close();
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }
        return cachedData;
    }

    @Override
    public void getDistrictsList(String stateCode) {
        AuthTokenManager authTokenManager = new AuthTokenManager(mContext, (authToken, errorCode, errorMessage) -> {
            LoaderManager.getInstance().showLoader();

            String correlationId = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            CmApiFactory.getInstance("https://cm.service.example/").getApiService("").loadDistricts(authToken, correlationId, String.valueOf(stateCode)).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoaderManager.getInstance().hideLoader();
                    AppUtils.logMessage("BloodStockListApiImpl", "getDistrict Reps: " + "response.body(): " + response.body());
                    LoaderManager.getInstance().hideLoader();
                    // A non-successful reply ends the call with no toast and leaves the district
                    // list unchanged.
                    if (response.isSuccessful()) {
                        try {
                            ErrorModel errorModel = new ErrorModel();
                            Gson jsonMapper = new Gson();
                            errorModel = jsonMapper.fromJson(response.body(), ErrorModel.class);

                            if (errorModel.getErrorCode() > 0) {
                                ToastHelper.getInstance().showToast((Activity) mContext, errorModel.getErrorMessage());
                            } else {
                                allDistrictList = new ArrayList<>();
                                NameCodeWrapper wrapper = new NameCodeWrapper();
                                wrapper.setName(mContext.getString(R.string.select));
                                wrapper.setCode("0");

                                allDistrictList.add(wrapper);
                                // District entries use the "name" and "code" keys, unlike the
                                // "stateName" and "stateCode" keys used for states.
                                JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                                AppUtils.logMessage("LinkProviderImpl", "getDistrict: " + "jsonArray.length(): " + jsonArray.length());

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    wrapper = new NameCodeWrapper();
                                    wrapper.setName(jsonObject.getString("name"));
                                    wrapper.setCode(jsonObject.getString("code"));
                                    allDistrictList.add(wrapper);
                                }
                                AppUtils.logMessage("LinkProviderImpl", "getDistrict Resp:" + "stateList.size(): " + allDistrictList.size());

                                if (!allDistrictList.isEmpty()) {
                                    // showDistrict receives the district name before its code, the
                                    // reverse of the order in which showStates receives the state
                                    // code and name.
                                    mView.showDistrict(allDistrictList, districtName, districtCode);
                                }
                            }
                        } catch (Exception ex) {
                            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hideLoader();
                }
            });
        });
        // Starts the token fetch, and the district request is sent from its callback.
        authTokenManager.refreshToken();


    }

}
