/*
 * Runs a doctor search and the patient lookups around it, calling remote services through
 * asynchronous Retrofit callbacks and reporting to a BookConsultationView. login gets a bearer
 * token and stores it as the session id. It then loads the city and speciality lists with that
 * token, and can first repeat the previous search. searchDoctors sends the search and keeps the
 * message and transaction ids the service returns, then hands off to pollSearchResults.
 * pollSearchResults asks for results on a Handler until the service returns a uniqueId of "0" or
 * the attempt limit is hit, then opens DoctorSearchResultActivity or shows a toast. fetchHealthIds
 * and fetchUserAbdmProfile resolve the user's abha address and fill patientDetails, which each
 * search result built afterwards carries.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.DoctorSearchResultActivity;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.DoctorSearchResultCategoriesClass;
import apps.driefcase.com.model.DoctorSearchResultCategoryDescriptorClass;
import apps.driefcase.com.model.DoctorSearchResultContextClass;
import apps.driefcase.com.model.DoctorSearchResultDescriptorClass;
import apps.driefcase.com.model.DoctorSearchResultItemClass;
import apps.driefcase.com.model.DoctorSearchResultPriceClass;
import apps.driefcase.com.model.EuaAuthLoginRequestModel;
import apps.driefcase.com.model.EuaSearchDoctorRequest;
import apps.driefcase.com.model.EuaSearchResponse;
import apps.driefcase.com.model.EuaSearchResultSecondRequest;
import apps.driefcase.com.model.GetCityRequestModel;
import apps.driefcase.com.model.GetCityResponseDetails;
import apps.driefcase.com.model.GetUserAbhaAddressListRequest;
import apps.driefcase.com.model.GetUserAbhaDetailsRequest;
import apps.driefcase.com.model.PatientDetailClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps its per-search state in fields that every callback reads and writes. A new searchDoctors
 * call resets the result list, counter and uniqueId, and a poll still scheduled for an earlier
 * search would share those reset values. The Context given must be an Activity: toasts cast it to
 * Activity, and the result screen is opened with context.startActivity.
 */
public class DoctorSearchRepository implements AbhaLookupPresenter{
    /**
     * MessageId and TransactionId come from the initial search response and are echoed in every
     * poll of that search. UniqueId starts at "0" and is replaced by each poll response that
     * carries one. It is sent back in the next poll and decides whether polling continues.
     */
    private String MessageId = "", TransactionId = "", UniqueId = "0";
    private Context context;
    /**
     * Receives the city and speciality lists, the abha address outcome and the search-button
     * state. enableSearchButton is called on every search response and failure, and at the start
     * of every poll run.
     */
    private BookConsultationView view;
    /**
     * Last request passed to searchDoctors. Its start and end dates are copied into every result
     * and into the intent extras. login(true) reuses its doctor name, specialities and city, so
     * searchDoctors must have run before an automatic search can be built.
     */
    private EuaSearchDoctorRequest searchDoctorRequest;
    /**
     * Results collected across all polls of the current search; only searchDoctors creates a new
     * list. It is handed to the application class and the result screen once polling ends.
     */
    private ArrayList<DoctorSearchResult> doctorSearchResultArrayList;
    /**
     * Set by fetchUserAbdmProfile when a profile entry matches the chosen health ID number. It is
     * kept across calls and attached to each result pollSearchResults builds, so results built
     * while it is still unset carry null.
     */
    private PatientDetailClass patientDetails;
    /**
     * The "Bearer " prefix followed by the access token once login succeeds. searchDoctors
     * overwrites it with the token it is given, and every poll request sends this field.
     */
    private String authToken = "Bearer ";

    /**
     * Counts polls that returned a non-zero uniqueId, and is set to 4 when a poll fails; polling
     * stops once it reaches 4.
     */
    private int counterSecondApiCall = 0;

    /**
     * Filled by fetchCities and passed to the view as the same list object each time. The next
     * fetchCities call clears that object in place.
     */
    private final ArrayList<GetCityResponseDetails> cityList = new ArrayList<>();

    /**
     * Filled by fetchSpecialities and passed to the view as the same list object. The next call
     * clears it in place before the new response arrives.
     */
    private final ArrayList<String> specialityList = new ArrayList<>();

    /**
     * Created lazily by the first searchDoctors response or poll that needs it. The no-argument
     * Handler constructor binds it to the looper of the thread that creates it, which is the
     * thread running that Retrofit callback.
     */
    private Handler handler;

    // Posted to poll the search results
    private final Runnable runnable = this::pollSearchResults;

    /**
     * Only stores the Activity context and the view; nothing is requested until login, a fetch
     * method or searchDoctors is called.
     */
    public DoctorSearchRepository(Context context, BookConsultationView view){
        this.context = context;
        this.view = view;
    }

    /**
     * Resets the result list, poll counter and uniqueId before sending, so each search starts with
     * an empty list and a first poll that sends "0". The request is enqueued asynchronously. On a
     * successful response with a body, the message and transaction ids are kept and the first poll
     * is posted one second later. A 400 or 401 hides the loader and shows a generic error toast;
     * any other error code or a network failure only hides it.
     */
    @Override
    public void searchDoctors(String authToken, EuaSearchDoctorRequest searchDoctorRequest) {
        try {
            // The loader shown here stays up while polling runs. It is hidden by the error paths
            // of this method, or by pollSearchResults when polling ends.
            ProgressLoader.getInstance(context).show();
            doctorSearchResultArrayList = new ArrayList<>();
            counterSecondApiCall = 0;
            UniqueId = "0";
            this.searchDoctorRequest = searchDoctorRequest;
            this.authToken = authToken;
            // The serialized request is used only for the log line; Retrofit sends the request
            // object itself.
            String request = new Gson().toJson(searchDoctorRequest);
            AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "SearchDoc Request: " + request);
            // The callbacks below cast response.body() to String. The service method must
            // therefore deliver the body as a String for the Gson and JSONObject parsing to work.
            RetrofitClient.getInstance("").getApiService("").searchDoctor(authToken, searchDoctorRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    DateUtils.formatNow("HH:mm:ss");
                    view.enableSearchButton();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            EuaSearchResponse rsponse = new EuaSearchResponse();
                            // Only the message and transaction ids are read from the parsed
                            // response. Together they name this search in every following poll.
                            rsponse = new Gson().fromJson((String) response.body(), EuaSearchResponse.class);
                            AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "SearchDoc response: " + response.body());
                            MessageId = rsponse.getMessageId();
                            TransactionId = rsponse.getTransactionId();
                            // Reused across searches once created, so all polls run on the same
                            // looper.
                            if (handler == null) {
                                handler = new Handler();
                            }
                            // The first poll runs one second after the search is accepted;
                            // pollSearchResults spaces later polls two seconds apart.
                            handler.postDelayed(runnable, 1000);
                        }
                    } else if (response.code() == 401 || response.code() == 400) {
                        ProgressLoader.getInstance(context).hide();
                        ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.something_went_wrong));
                    } else {
                        ProgressLoader.getInstance(context).hide();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    view.enableSearchButton();
                    ProgressLoader.getInstance(context).hide();
                }
            });
        } catch (Exception e) {
            view.enableSearchButton();
            ProgressLoader.getInstance(context).hide();
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Gets a fresh token from the login endpoint and stores it here and as the application session
     * id. It then loads the city and speciality lists with that token. With tryAutoSearchDoctor
     * true, it first starts a new search built from the previous request's doctor name,
     * specialities and city, under new random message and transaction ids. Start and end dates are
     * not carried over to that request. A failed login is only logged.
     */
    @Override
    public void login(boolean tryAutoSearchDoctor) {
        // Resets the prefix so a second login does not stack tokens. Without the reset, a token
        // "abc" followed by "def" would give "Bearer abcdef".
        authToken = "Bearer ";
        RetrofitClient.getInstance("").getApiService("").login(new EuaAuthLoginRequestModel()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                DateUtils.formatNow("HH:mm:ss");
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseStr = (String) response.body();
                        JSONObject jsonObjectRsponse = new JSONObject(responseStr);
                        // When the response has no access_token, the value stays "Bearer " alone
                        // and is still stored and used by the calls below.
                        if (jsonObjectRsponse.has("access_token")) {
                            authToken = authToken + jsonObjectRsponse.getString("access_token");
                        }
                        Date currentTime = Calendar.getInstance().getTime();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        String loginTimeStr = simpleDateFormat.format(currentTime);

                        // The application class keeps the full header value, prefix included, not
                        // the bare token.
                        DriefCaseApplication.setSessionId(authToken);

                        // Fresh UUIDs give the repeated search its own transaction and message ids
                        // rather than reusing the earlier ones.
                        if (tryAutoSearchDoctor) {
                            EuaSearchDoctorRequest euaSearchDoctorRequest = new EuaSearchDoctorRequest();
                            euaSearchDoctorRequest.setTxnID(UUID.randomUUID().toString());
                            euaSearchDoctorRequest.setMsgID(UUID.randomUUID().toString());
                            euaSearchDoctorRequest.setDoctorName(searchDoctorRequest.getDoctorName());
                            euaSearchDoctorRequest.setSpecialities(searchDoctorRequest.getSpecialities());
                            euaSearchDoctorRequest.setCity(searchDoctorRequest.getCity());
                            searchDoctors(authToken, euaSearchDoctorRequest);
                        }
                        // Cities and specialities are requested after the optional search, and
                        // only when nothing above threw. An exception here, such as a missing
                        // previous search request, skips both fetches.
                        fetchCities(new GetCityRequestModel(), authToken);

                        fetchSpecialities(authToken);
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "EUA Failed " + t.getMessage());
            }
        });
    }

    /**
     * Fetches the abha address list and reports the outcome through the view. Several matching
     * addresses go to showAbhaAddressList; exactly one, or none, go to onAbhaAddressResolved, with
     * empty strings for none. The list is read only when the response has an "error" key whose
     * value reads "null". Any other error value is shown as a toast. A body without that key, or
     * without abhaAddressList, produces no view callback at all.
     */
    @Override
    public void fetchHealthIds(String logID) {
        ProgressLoader.getInstance(context).show();
        // The request is serialized for the log and also passed to the factory, and later supplies
        // the userId written into each parsed entry.
        GetUserAbhaAddressListRequest getUserAbhaAddressReq = new GetUserAbhaAddressListRequest();
        String reqStr = new Gson().toJson(getUserAbhaAddressReq);
        AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "getHealthIdList Req: " + reqStr);
        // Taken before the call is enqueued, so the value passed to the service reflects the
        // request start.
        final String startDateTime = AppUtils.buildLogStreamName();
        AbhaAddressApiFactory.getInstance("").getApiService(reqStr).getHealthIds(logID, startDateTime, getUserAbhaAddressReq).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                DateUtils.formatNow("HH:mm:ss");
                // Hidden before any status check, so the loader goes away on error codes too.
                ProgressLoader.getInstance(context).hide();
                if (response.isSuccessful()) {
                    AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "getHealthIdList response.body(): " + response.body());
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            JSONObject jsonObjectRsponse = new JSONObject((String) response.body());
                            if (jsonObjectRsponse.has("error")) {
                                String errorStr = jsonObjectRsponse.getString("error");
                                // JSONObject.getString turns a JSON null into the text "null", so
                                // this comparison is how a null error field is recognised.
                                if (errorStr.equalsIgnoreCase("null")) {
                                    if (jsonObjectRsponse.has("abhaAddressList")) {
                                        ArrayList<AbhaAddressDetails> abhaAddressDetailsList = new ArrayList<>();
                                        AbhaAddressDetails abhaAddressDetails;
                                        // A null abhaAddressList leaves the details list empty,
                                        // which is reported below as no abha address.
                                        if (!jsonObjectRsponse.getString("abhaAddressList").equalsIgnoreCase("null")) {
                                            JSONArray abhaAddressListArray = jsonObjectRsponse.getJSONArray("abhaAddressList");
                                            for (int i = 0; i < abhaAddressListArray.length(); i++) {
                                                JSONObject rowItem = abhaAddressListArray.getJSONObject(i);
                                                abhaAddressDetails = new AbhaAddressDetails();
                                                abhaAddressDetails.setAbhaAddress(rowItem.getString("abhaAddress"));
                                                abhaAddressDetails.setHealthIDNumber(rowItem.getString("healthIDNumber"));
                                                // Every entry takes its userId from the request
                                                // rather than from the response. All entries
                                                // therefore share one userId, and the filter below
                                                // keeps either all of them or none.
                                                abhaAddressDetails.setUserId(getUserAbhaAddressReq.getUserId());
                                                abhaAddressDetailsList.add(abhaAddressDetails);
                                            }
                                        }
                                        try {
                                            if (!abhaAddressDetailsList.isEmpty()) {
                                                // The tracking id, when present and non-empty,
                                                // replaces the app user id as the value entries must
                                                // match.
                                                String userTrackingId = DriefCaseApplication.getAppUserId();
                                                // Check for trackingId and set it if it is not null
                                                if (DriefCaseApplication.getTrackingId() != null && !DriefCaseApplication.getTrackingId().isEmpty()) {
                                                    userTrackingId = DriefCaseApplication.getTrackingId();
                                                }
                                                ArrayList<String> abhaIdsList = new ArrayList<>();
                                                ArrayList<String> healthIdList = new ArrayList<>();
                                                //Attempt filtering logged in user abhaAddress
                                                for (int idx = 0; idx < abhaAddressDetailsList.size(); idx++) {
                                                    // Compares the trimmed userId case-insensitively, so
                                                    // " U1" and "u1" both match "U1".
                                                    if (abhaAddressDetailsList.get(idx).getUserId().trim().equalsIgnoreCase(userTrackingId)) {
                                                        abhaIdsList.add(abhaAddressDetailsList.get(idx).getAbhaAddress());
                                                        healthIdList.add(abhaAddressDetailsList.get(idx).getHealthIDNumber());
                                                    }
                                                }
                                                if (abhaIdsList.size() > 1) {
                                                    // Showing multiple health ID options
                                                    view.showAbhaAddressList(abhaIdsList,healthIdList);
                                                } else if (abhaIdsList.isEmpty()) {
                                                    // No abha id for this user
                                                    view.onAbhaAddressResolved("", "");
                                                } else {
                                                    // Only one health id
                                                    view.onAbhaAddressResolved(abhaIdsList.get(0), healthIdList.get(0));
                                                }
                                            } else {
                                                // No abha id
                                                view.onAbhaAddressResolved("", "");
                                            }
                                        } catch (Exception e) {
                                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                        }
                                    }
                                } else {
                                    // The service's own error text is shown unchanged.
                                    ToastHelper.getInstance().showToast((Activity) context, jsonObjectRsponse.getString("error"));
                                }
                            }
                        } catch (Exception t) {
                            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.something_went_wrong_in_response));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // The view gets no abha address outcome on a network failure; only the loader is
                // hidden.
                ProgressLoader.getInstance(context).hide();
            }
        });
    }

    /**
     * Loads the user's profile list and keeps as patientDetails the entry whose healthIdNumber
     * equals selectedAbhaId, ignoring case. When offline nothing is sent and a network-error toast
     * is shown instead. The only view callback is showKycPendingDialog; success otherwise changes
     * just the patientDetails field, which later search results read.
     */
    @Override
    public void fetchUserAbdmProfile(String authToken, GetUserAbhaDetailsRequest getUserAbhaDetailsReq, String selectedTrackingId, String selectedAbhaId) {
        if (NetworkUtils.isConnected()) {
            ProgressLoader.getInstance(context).show();
            String reqStr = new Gson().toJson(getUserAbhaDetailsReq);
            AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "getUserAbdmProfileDetails Req: " + reqStr);
            // Built from the selected tracking id, an underscore and the two-digit day followed by
            // the two-digit month, so it reads as the tracking id plus "_" and four digits.
            String currentDateStr = selectedTrackingId + "_" + DateUtils.formatNow("ddMM");
            CmApiFactory.getInstance("https://records.example/").getApiService("").getUserAbhaList(authToken, currentDateStr, getUserAbhaDetailsReq).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    DateUtils.formatNow("HH:mm:ss");
                    ProgressLoader.getInstance(context).hide();
                    AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "getUserAbdmProfileDetails Resp: " + "response.code(): " + response.code());
                    AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "getUserAbdmProfileDetails Resp: " + "response.body(): " + response.body());
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObjectRsponse = new JSONObject((String) response.body());
                                // The list is parsed only when the serialized response lacks the
                                // text ` "error":null`, has a userAbhaList key, and that key is
                                // not null. Otherwise patientDetails keeps any value from an
                                // earlier call.
                                if (!jsonObjectRsponse.toString().contains(" \"error\":null") && jsonObjectRsponse.has("userAbhaList") && !jsonObjectRsponse.toString().contains("\"userAbhaList\":null")) {
                                    JSONArray userAbhaArray = jsonObjectRsponse.getJSONArray("userAbhaList");
                                    if (userAbhaArray.length() > 0) {
                                        for (int idxHealthID = 0; idxHealthID < userAbhaArray.length(); idxHealthID++) {
                                            JSONObject userAbhaObj = userAbhaArray.getJSONObject(idxHealthID);
                                            // The first entry whose health ID matches wins, and
                                            // the loop stops there. An entry without
                                            // healthIdNumber throws, and the exception is caught
                                            // below.
                                            if (selectedAbhaId.equalsIgnoreCase(userAbhaObj.getString("healthIdNumber"))) {
                                                patientDetails = new PatientDetailClass();
                                                // getString returns "null" for a JSON null, so a
                                                // missing-valued lastName yields the first name
                                                // followed by " null".
                                                patientDetails.setPatientName(userAbhaObj.getString("firstName") + " " + userAbhaObj.getString("lastName"));
                                                patientDetails.setAbhaAddress(selectedAbhaId);
                                                patientDetails.setEmail(userAbhaObj.getString("email"));
                                                patientDetails.setPhone(userAbhaObj.getString("mobileNumber"));
                                                patientDetails.setLocality(userAbhaObj.getString("userAddress"));
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The dialog is shown only when no abha id was selected and
                                // patientDetails is non-null. Because the field survives across
                                // calls, that value may come from an earlier call rather than from
                                // this response.
                                if (selectedAbhaId.isEmpty() && patientDetails != null) {
                                    view.showKycPendingDialog(selectedTrackingId, patientDetails.getPatientName());
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        } else {
                            // A successful response with no body gets its own toast, distinct from
                            // the failed-status toast below.
                            ToastHelper.getInstance().showToast((Activity) context, "Unable to fetch user details");
                        }
                    } else {
                        ToastHelper.getInstance().showToast((Activity) context, "Fetching user details failed");
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A network failure hides the loader without a toast or a view callback.
                    ProgressLoader.getInstance(context).hide();
                }
            });
        } else {
            ToastHelper.getInstance().showToast((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }

    }

    /**
     * Requests the city list, rebuilds cityList from the response's cityList array, then hands it
     * to the view. The list is cleared when the call is made, not when the response arrives, so
     * the view's list object is empty while the request is in flight. On a parse error the entries
     * added so far stay in the list, but the view is not told. Error codes and failures only hide
     * the loader.
     */
    public void fetchCities(GetCityRequestModel searchDoctorRequest, String authToken) {
        cityList.clear();
        ProgressLoader.getInstance(context).show();
        RetrofitClient.getInstance("").getApiService("").city(authToken, searchDoctorRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                DateUtils.formatNow("HH:mm:ss");
                ProgressLoader.getInstance(context).hide();
                if (response.isSuccessful()) {
                    AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "City list response: " + response.body());
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObjectRsponse = new JSONObject((String) response.body());
                            JSONArray cityListArray = jsonObjectRsponse.getJSONArray("cityList");
                            for (int idx = 0; idx < cityListArray.length(); idx++) {
                                JSONObject jsonObject = cityListArray.getJSONObject(idx);
                                GetCityResponseDetails getCityResponseDetails = new GetCityResponseDetails();
                                String city = jsonObject.getString("city");
                                getCityResponseDetails.setCity(city);
                                // The std code is stored with a "std:" prefix, so a code "22"
                                // becomes "std:22".
                                String std_code = "std:" + jsonObject.getString("std_code");
                                getCityResponseDetails.setStd_code(std_code);
                                String id = jsonObject.getString("id");
                                getCityResponseDetails.setId(id);
                                cityList.add(getCityResponseDetails);
                            }
                            // Called once after all entries parse, with the shared list object
                            // rather than a copy.
                            view.setCityList(cityList);
                        } catch (JSONException e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ProgressLoader.getInstance(context).hide();
            }
        });
    }

    /**
     * Requests the speciality names and rebuilds specialityList from the medicalSpeciality array,
     * then passes the list to the view. As with cities, the list is cleared at call time. A parse
     * error leaves a partial list that the view is not given, and error codes or failures only
     * hide the loader.
     */
    public void fetchSpecialities(String bearerToken) {
        specialityList.clear();
        ProgressLoader.getInstance(context).show();
        RetrofitClient.getInstance("").getApiService("").medicalSpecialities(bearerToken).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ProgressLoader.getInstance(context).hide();
                if (response.isSuccessful()) {
                    AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "Speciality list response: " + response.body());
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObjectRsponse = new JSONObject((String) response.body());
                            JSONArray cityListArray = jsonObjectRsponse.getJSONArray("medicalSpeciality");
                            for (int idx = 0; idx < cityListArray.length(); idx++) {
                                JSONObject jsonObject = cityListArray.getJSONObject(idx);
                                // Only the speciality text is kept; other fields of each entry are
                                // ignored.
                                String speciality = jsonObject.getString("speciality");
                                specialityList.add(speciality);
                            }
                            view.setSpecialityList(specialityList);
                        } catch (JSONException e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ProgressLoader.getInstance(context).hide();
            }
        });
    }

    // Polls the search results, at most four times, until the uniqueId returned is "0"
    private void pollSearchResults() {
        // Each run re-enables the search button. It then either sends one poll, or, once the
        // counter has reached 4, ends the search by hiding the loader and opening the result
        // screen or showing the no-doctors toast. Results from every poll are appended to
        // doctorSearchResultArrayList, so the result screen receives everything found across all
        // polls. A run starts either from the Handler or as a direct call with the counter already
        // forced to 4.
        view.enableSearchButton();
        // Each error path below sets the counter to 4 and calls this method directly. That ends
        // polling at once through the else branch, without another request.
        if (counterSecondApiCall < 4) {
            // Continue with API call
            try {
                EuaSearchResultSecondRequest euaSearchResultSecondRequest = new EuaSearchResultSecondRequest();
                // Sends back the uniqueId from the previous response; the first poll of each
                // search sends the initial "0".
                euaSearchResultSecondRequest.setUniqueId(UniqueId);
                // The message and transaction ids from the initial search accompany every poll,
                // tying each one to that search.
                euaSearchResultSecondRequest.setMessageId(MessageId);
                euaSearchResultSecondRequest.setTransactionId(TransactionId);
                String request = new Gson().toJson(euaSearchResultSecondRequest);
                AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "DoctorSearch Request: " + request);
                // The callback runs later on the Handler's looper thread. The catch at the end of
                // this method covers only building, logging and enqueuing this request.
                RetrofitClient.getInstance("").getApiService("").searchResultDoctor(authToken, euaSearchResultSecondRequest).enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) {
                        DateUtils.formatNow("HH:mm:ss");
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "DoctorSearch counter: " + counterSecondApiCall);
                                AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "DoctorSearch response: " + response.body());
                                try {
                                    JSONObject jsonObjectResponse = new JSONObject((String) response.body());
                                    // A response without a result array throws here and ends
                                    // polling through the catch below.
                                    JSONArray result = jsonObjectResponse.getJSONArray("result");
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject firstItem = result.getJSONObject(i);
                                        // Entries whose message is null are skipped. Both spacings
                                        // of the serialized text are checked.
                                        if (!(firstItem.toString().contains("\"message\":null") || firstItem.toString().contains("\"message\": null"))) {
                                            // Inside this block the name context means this JSON
                                            // object, not the Android Context field. Calls that
                                            // need the Context must stay outside the block or use
                                            // this.context.
                                            JSONObject context = firstItem.getJSONObject("context");

                                            DoctorSearchResultContextClass searchResultContextClass = new DoctorSearchResultContextClass();
                                            // The action is fixed to "search" whatever the
                                            // response contains.
                                            searchResultContextClass.setAction("search");
                                            String city = context.getString("city");
                                            searchResultContextClass.setCity(city);
                                            String consumer_id = context.getString("consumer_id");
                                            searchResultContextClass.setConsumer_id(consumer_id);
                                            String consumer_uri = context.getString("consumer_uri");
                                            searchResultContextClass.setConsumer_uri(consumer_uri);
                                            String core_version = context.getString("core_version");
                                            searchResultContextClass.setCore_version(core_version);
                                            String country = context.getString("country");
                                            searchResultContextClass.setCountry(country);
                                            String domain = context.getString("domain");
                                            searchResultContextClass.setDomain(domain);
                                            // key and ttl are optional. A missing key throws
                                            // before ttl is read, so ttl is then skipped too, and
                                            // the inner catch only logs it.
                                            try {
                                                if (!context.getString("key").isEmpty()) {
                                                    String key = context.getString("key");
                                                    searchResultContextClass.setKey(key);
                                                }
                                                if (!context.getString("ttl").isEmpty()) {
                                                    String ttl = context.getString("ttl");
                                                    searchResultContextClass.setTtl(ttl);
                                                }
                                            } catch (Exception e) {
                                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                            }
                                            // These context fields are required; a missing one
                                            // throws out of the whole response and ends polling.
                                            String timestamp = context.getString("timestamp");
                                            searchResultContextClass.setTimestamp(timestamp);
                                            String transaction_id = context.getString("transaction_id");
                                            searchResultContextClass.setTransaction_id(transaction_id);
                                            String message_id = context.getString("message_id");
                                            searchResultContextClass.setMessage_id(message_id);
                                            String provider_id = context.getString("provider_id");
                                            searchResultContextClass.setProvider_id(provider_id);
                                            String provider_uri = context.getString("provider_uri");
                                            searchResultContextClass.setProvider_uri(provider_uri);

                                            JSONObject message = firstItem.getJSONObject("message");
                                            JSONObject catalog = message.getJSONObject("catalog");
                                            // This catalog-level descriptor supplies providerName
                                            // and providerImages for every result in the catalog,
                                            // whatever its provider.
                                            JSONObject descriptor = catalog.getJSONObject("descriptor");

                                            JSONArray providers = catalog.getJSONArray("providers");
                                            // One pass per provider: each fulfillment becomes a
                                            // result, then items and categories are attached to
                                            // all results sharing this provider's id.
                                            for (int j = 0; j < providers.length(); j++) {
                                                JSONObject providersObj = providers.getJSONObject(j);
                                                JSONObject descriptorP = providersObj.getJSONObject("descriptor");
                                                String providerName = descriptorP.getString("name");
                                                JSONArray fulfillments = providersObj.getJSONArray("fulfillments");
                                                // Reset for each provider. doctorId becomes the
                                                // provider id once a fulfillment is parsed, and
                                                // stays "" for a provider with no fulfillments.
                                                String parent_category_id = "";
                                                String doctorId = "";
                                                for (int k = 0; k < fulfillments.length(); k++) {
                                                    // One result per fulfillment, so a provider with two
                                                    // fulfillments and three items yields two results,
                                                    // not six.
                                                    DoctorSearchResult doctorSearchResult = new DoctorSearchResult();
                                                    JSONObject fulfillmentsObj = fulfillments.getJSONObject(k);
                                                    JSONObject agent = fulfillmentsObj.getJSONObject("agent");
                                                    JSONObject tags = agent.getJSONObject("tags");
                                                    String fulfillmentId = fulfillmentsObj.getString("id");
                                                    doctorSearchResult.setFulfillmentId(fulfillmentId);
                                                    String name = agent.getString("name");
                                                    doctorSearchResult.setAgentName(name);
                                                    String agentId = agent.getString("id");
                                                    doctorSearchResult.setAgentId(agentId);
                                                    String agentImage = agent.getString("image");
                                                    doctorSearchResult.setAgentImage(agentImage);
                                                    String education = tags.getString("education");
                                                    doctorSearchResult.setEducation(education);
                                                    String upiId = tags.getString("upi_id");
                                                    doctorSearchResult.setUpiId(upiId);
                                                    String hprId = tags.getString("hpr_id");
                                                    doctorSearchResult.setHprId(hprId);
                                                    String followUp = tags.getString("follow_up");
                                                    doctorSearchResult.setFollowUp(followUp);
                                                    String firstConsultation = tags.getString("first_consultation");
                                                    doctorSearchResult.setFirstConsultation(firstConsultation);
                                                    String groupConsultation = tags.getString("groupConsultation");
                                                    doctorSearchResult.setGroupConsultation(groupConsultation);
                                                    String type = fulfillmentsObj.getString("type");
                                                    doctorSearchResult.setType(type);
                                                    // The patient details as they stand when this
                                                    // response is parsed, not when the search started.
                                                    doctorSearchResult.setPatientDetail(patientDetails);
                                                    // DoctorName comes from the provider's own
                                                    // descriptor, while providerName comes from the
                                                    // catalog descriptor.
                                                    String pName = descriptor.getString("name");
                                                    doctorSearchResult.setProviderName(pName);
                                                    String pImages = descriptor.getString("images");
                                                    doctorSearchResult.setProviderImages(pImages);
                                                    String pExp = tags.getString("experience");
                                                    // Experience is reduced to whole years. "null"
                                                    // becomes "0", "7.8" is floored to "7", and "12"
                                                    // stays "12". A value with a dot that is not a
                                                    // number throws and ends polling.
                                                    if ("null".equals(pExp)) {
                                                        pExp = "0";
                                                    }
                                                    if (pExp.contains(".")) {
                                                        float pExpFloat = Float.parseFloat(pExp);
                                                        pExpFloat = (float) Math.floor(pExpFloat);
                                                        doctorSearchResult.setExperience(String.valueOf((int) pExpFloat));
                                                    } else {
                                                        doctorSearchResult.setExperience(pExp);
                                                    }
                                                    String pLan = tags.getString("languages");
                                                    doctorSearchResult.setLanguages(pLan);
                                                    doctorSearchResult.setSearchContext(searchResultContextClass);
                                                    doctorSearchResult.setSearchStartDate(searchDoctorRequest.getStartDate());
                                                    doctorSearchResult.setSearchEndDate(searchDoctorRequest.getEndDate());
                                                    // Every fulfillment of a provider gets the same
                                                    // doctorId, and the item and category passes below
                                                    // match results on that id alone.
                                                    doctorId = providersObj.getString("id");
                                                    doctorSearchResult.setDoctorId(doctorId);
                                                    doctorSearchResult.setDoctorName(providerName);
                                                    // Categories start empty so a provider without
                                                    // matching categories still has a non-null list; the
                                                    // category pass below fills them.
                                                    doctorSearchResult.setCategories(new ArrayList<DoctorSearchResultCategoriesClass>());
                                                    // Only the first item's price becomes the result's
                                                    // display price; later items still go through the
                                                    // item pass below.
                                                    if (providersObj.getJSONArray("items").length() > 0) {
                                                        JSONObject itemObj = providersObj.getJSONArray("items").getJSONObject(0);
                                                        JSONObject priceObj = itemObj.getJSONObject("price");
                                                        //parse price value and maximum value and add here
                                                        doctorSearchResult.setPriceValue(priceObj.getString("value"));

                                                        if (priceObj.has("maximum_value")) {
                                                            doctorSearchResult.setPriceMaximum(priceObj.getString("maximum_value"));
                                                        }
                                                    }

                                                    doctorSearchResultArrayList.add(doctorSearchResult);
                                                }
                                                // For each item, every result with this provider's
                                                // doctorId is replaced by a copy that carries the
                                                // item. With several items, the last one processed
                                                // is the one that remains. category_idSTR likewise
                                                // ends as the last item's category_id: items with
                                                // categories A then B leave B.
                                                JSONArray item = providersObj.getJSONArray("items");
                                                String category_idSTR = "";
                                                for (int liCounter = 0; liCounter < item.length(); liCounter++) {
                                                    JSONObject itemsObj = item.getJSONObject(liCounter);
                                                    JSONObject price = itemsObj.getJSONObject("price");
                                                    // The item's fulfillment id is only stored on the
                                                    // item; results are matched by doctorId, not by
                                                    // fulfillment.
                                                    String fulfillment_id = itemsObj.getString("fulfillment_id");

                                                    DoctorSearchResultItemClass searchItem = new DoctorSearchResultItemClass();
                                                    String itemId = itemsObj.getString("id");
                                                    searchItem.setId(itemId);
                                                    String category_id = itemsObj.getString("category_id");
                                                    searchItem.setCategory_id(category_id);
                                                    searchItem.setFulfillment_id(fulfillment_id);
                                                    DoctorSearchResultPriceClass itemPrice = new DoctorSearchResultPriceClass();
                                                    String currency = price.getString("currency");
                                                    itemPrice.setCurrency(currency);
                                                    String value = price.getString("value");
                                                    itemPrice.setValue(value);

                                                    /* Max price is optional */
                                                    if (price.has("maximum_value")) {
                                                        String maximumValue = price.getString("maximum_value");
                                                        itemPrice.setMaximum_value(maximumValue);
                                                    }

                                                    searchItem.setPrice(itemPrice);
                                                    JSONObject descriptorObj = itemsObj.getJSONObject("descriptor");
                                                    DoctorSearchResultDescriptorClass itemDescriptor = new DoctorSearchResultDescriptorClass();
                                                    String code = descriptorObj.getString("code");
                                                    itemDescriptor.setCode(code);
                                                    String images = descriptorObj.getString("images");
                                                    itemDescriptor.setImages(images);
                                                    String long_desc = descriptorObj.getString("long_desc");
                                                    itemDescriptor.setLong_desc(long_desc);
                                                    String short_desc = descriptorObj.getString("short_desc");
                                                    itemDescriptor.setShort_desc(short_desc);
                                                    String name = descriptorObj.getString("name");
                                                    itemDescriptor.setName(name);
                                                    searchItem.setDescriptor(itemDescriptor);

                                                    // Matching on doctorId alone also gives this item to
                                                    // results from earlier polls or providers with the
                                                    // same id.
                                                    for (int idx = 0; idx < doctorSearchResultArrayList.size(); idx++) {
                                                        // A fresh object is built for every index, but it is
                                                        // stored only on a match. Any field set on results
                                                        // in the fulfillment pass must also be copied here
                                                        // and in the category pass, or it is dropped.
                                                        DoctorSearchResult doctorSearchResult = new DoctorSearchResult();
                                                        if (doctorSearchResultArrayList.get(idx).getDoctorId().equals(doctorId)) {

                                                            doctorSearchResult.setFulfillmentId(doctorSearchResultArrayList.get(idx).getFulfillmentId());
                                                            doctorSearchResult.setAgentName(doctorSearchResultArrayList.get(idx).getAgentName());
                                                            doctorSearchResult.setAgentId(doctorSearchResultArrayList.get(idx).getAgentId());
                                                            doctorSearchResult.setEducation(doctorSearchResultArrayList.get(idx).getEducation());
                                                            doctorSearchResult.setAgentImage(doctorSearchResultArrayList.get(idx).getAgentImage());
                                                            doctorSearchResult.setExperience(doctorSearchResultArrayList.get(idx).getExperience());
                                                            doctorSearchResult.setLanguages(doctorSearchResultArrayList.get(idx).getLanguages());
                                                            doctorSearchResult.setSearchContext(doctorSearchResultArrayList.get(idx).getSearchContext());
                                                            doctorSearchResult.setDoctorId(doctorSearchResultArrayList.get(idx).getDoctorId());
                                                            doctorSearchResult.setSearchStartDate(doctorSearchResultArrayList.get(idx).getSearchStartDate());
                                                            doctorSearchResult.setSearchEndDate(doctorSearchResultArrayList.get(idx).getSearchEndDate());
                                                            doctorSearchResult.setDoctorName(doctorSearchResultArrayList.get(idx).getDoctorName());

                                                            doctorSearchResult.setUpiId(doctorSearchResultArrayList.get(idx).getUpiId());
                                                            doctorSearchResult.setHprId(doctorSearchResultArrayList.get(idx).getHprId());
                                                            doctorSearchResult.setFollowUp(doctorSearchResultArrayList.get(idx).getFollowUp());
                                                            doctorSearchResult.setFirstConsultation(doctorSearchResultArrayList.get(idx).getFirstConsultation());
                                                            doctorSearchResult.setGroupConsultation(doctorSearchResultArrayList.get(idx).getGroupConsultation());
                                                            doctorSearchResult.setType(doctorSearchResultArrayList.get(idx).getType());
                                                            doctorSearchResult.setProviderImages(doctorSearchResultArrayList.get(idx).getProviderImages());
                                                            doctorSearchResult.setProviderName(doctorSearchResultArrayList.get(idx).getProviderName());
                                                            // patientDetail is taken from the current field
                                                            // rather than from the replaced result.
                                                            doctorSearchResult.setPatientDetail(patientDetails);

                                                            doctorSearchResult.setPriceValue(doctorSearchResultArrayList.get(idx).getPriceValue());
                                                            doctorSearchResult.setPriceMaximum(doctorSearchResultArrayList.get(idx).getPriceMaximum());

                                                            doctorSearchResult.setItem(searchItem);
                                                            doctorSearchResult.setCategories(doctorSearchResultArrayList.get(idx).getCategories());
                                                            // Set only when some result matches, so a provider
                                                            // whose results were not found leaves category_idSTR
                                                            // at "".
                                                            category_idSTR = itemsObj.getString("category_id");
                                                            doctorSearchResultArrayList.set(idx, doctorSearchResult);
                                                        }
                                                    }
                                                }


                                                // Finds the category whose id is the last item's
                                                // category_id, then its parent by
                                                // parent_category_id. For example, categories {id
                                                // "C2", parent "C1"} and {id "C1"} give the list
                                                // [C2, C1]. A matched child without
                                                // parent_category_id throws and ends polling.
                                                JSONArray categories = providersObj.getJSONArray("categories");
                                                JSONObject childCategoryJson = null;
                                                for (int idx = 0; idx < categories.length(); idx++) {
                                                    JSONObject categoryJson = categories.getJSONObject(idx);
                                                    String catId = categoryJson.getString("id");
                                                    if (category_idSTR.equals(catId)) {
                                                        childCategoryJson = categoryJson;
                                                        parent_category_id = childCategoryJson.getString("parent_category_id");
                                                        break;
                                                    }
                                                }
                                                JSONObject parentCategoryJson = null;
                                                for (int idx = 0; idx < categories.length(); idx++) {
                                                    JSONObject object = categories.getJSONObject(idx);
                                                    String catId = object.getString("id");
                                                    if (parent_category_id.equals(catId)) {
                                                        parentCategoryJson = object;
                                                        catalog.remove("parent_category_id");
                                                        break;
                                                    }
                                                }

                                                // Child first when found, then parent when found, so
                                                // the list holds zero, one or two entries.
                                                ArrayList<DoctorSearchResultCategoriesClass> list = new ArrayList<>();
                                                if (childCategoryJson != null) {
                                                    DoctorSearchResultCategoriesClass childCategory = new DoctorSearchResultCategoriesClass();
                                                    if (childCategoryJson.has("parent_category_id")) {
                                                        String parentId = childCategoryJson.getString("parent_category_id");
                                                        childCategory.setParentCategoryId(parentId);
                                                    }
                                                    if (childCategoryJson.has("id")) {
                                                        String idStr = childCategoryJson.getString("id");
                                                        childCategory.setId(idStr);
                                                    }
                                                    if (childCategoryJson.has("descriptor")) {
                                                        JSONObject descriptorJson = childCategoryJson.getJSONObject("descriptor");
                                                        DoctorSearchResultCategoryDescriptorClass categoryDescriptor = new DoctorSearchResultCategoryDescriptorClass();
                                                        String categoryName = descriptorJson.getString("name");
                                                        categoryDescriptor.setName(categoryName);
                                                        String code = descriptorJson.getString("code");
                                                        categoryDescriptor.setCode(code);
                                                        // Without a parent, the child descriptor must also
                                                        // carry short_desc, long_desc and images, or
                                                        // getString throws.
                                                        if (parentCategoryJson == null) {
                                                            String shortDesc = descriptorJson.getString("short_desc");
                                                            categoryDescriptor.setShort_desc(shortDesc);
                                                            String longDesc = descriptorJson.getString("long_desc");
                                                            categoryDescriptor.setLong_desc(longDesc);
                                                            String images = descriptorJson.getString("images");
                                                            categoryDescriptor.setShort_desc(images);
                                                        }
                                                        childCategory.setDescriptor(categoryDescriptor);
                                                    }
                                                    list.add(childCategory);
                                                }
                                                // The parent descriptor needs name, code, short_desc
                                                // and long_desc; images is not read for it.
                                                if (parentCategoryJson != null) {
                                                    DoctorSearchResultCategoriesClass parentCategory = new DoctorSearchResultCategoriesClass();
                                                    if (parentCategoryJson.has("id")) {
                                                        String idStr = parentCategoryJson.getString("id");
                                                        parentCategory.setId(idStr);
                                                    }
                                                    if (parentCategoryJson.has("descriptor")) {
                                                        JSONObject descriptorJson = parentCategoryJson.getJSONObject("descriptor");
                                                        DoctorSearchResultCategoryDescriptorClass categoryDescriptor = new DoctorSearchResultCategoryDescriptorClass();
                                                        String categoryName = descriptorJson.getString("name");
                                                        categoryDescriptor.setName(categoryName);
                                                        String code = descriptorJson.getString("code");
                                                        categoryDescriptor.setCode(code);
                                                        String shortDesc = descriptorJson.getString("short_desc");
                                                        categoryDescriptor.setShort_desc(shortDesc);
                                                        String longDesc = descriptorJson.getString("long_desc");
                                                        categoryDescriptor.setLong_desc(longDesc);
                                                        parentCategory.setDescriptor(categoryDescriptor);
                                                    }
                                                    list.add(parentCategory);
                                                }

                                                // Second copy pass: each result with this provider's
                                                // doctorId is replaced by a copy holding the
                                                // category list, keeping the item set above. All
                                                // those results share the same list instance.
                                                for (int i1 = 0; i1 < doctorSearchResultArrayList.size(); i1++) {
                                                    DoctorSearchResult doctorSearchResult = new DoctorSearchResult();
                                                    if (doctorSearchResultArrayList.get(i1).getDoctorId().equals(doctorId)) {
                                                        doctorSearchResult.setFulfillmentId(doctorSearchResultArrayList.get(i1).getFulfillmentId());
                                                        doctorSearchResult.setAgentName(doctorSearchResultArrayList.get(i1).getAgentName());
                                                        doctorSearchResult.setAgentId(doctorSearchResultArrayList.get(i1).getAgentId());
                                                        doctorSearchResult.setEducation(doctorSearchResultArrayList.get(i1).getEducation());
                                                        doctorSearchResult.setExperience(doctorSearchResultArrayList.get(i1).getExperience());
                                                        doctorSearchResult.setAgentImage(doctorSearchResultArrayList.get(i1).getAgentImage());
                                                        doctorSearchResult.setLanguages(doctorSearchResultArrayList.get(i1).getLanguages());
                                                        doctorSearchResult.setSearchContext(doctorSearchResultArrayList.get(i1).getSearchContext());
                                                        doctorSearchResult.setDoctorId(doctorSearchResultArrayList.get(i1).getDoctorId());
                                                        doctorSearchResult.setSearchStartDate(doctorSearchResultArrayList.get(i1).getSearchStartDate());
                                                        doctorSearchResult.setSearchEndDate(doctorSearchResultArrayList.get(i1).getSearchEndDate());

                                                        doctorSearchResult.setPriceValue(doctorSearchResultArrayList.get(i1).getPriceValue());
                                                        doctorSearchResult.setPriceMaximum(doctorSearchResultArrayList.get(i1).getPriceMaximum());

                                                        doctorSearchResult.setItem(doctorSearchResultArrayList.get(i1).getItem());
                                                        doctorSearchResult.setDoctorName(doctorSearchResultArrayList.get(i1).getDoctorName());

                                                        doctorSearchResult.setUpiId(doctorSearchResultArrayList.get(i1).getUpiId());
                                                        doctorSearchResult.setHprId(doctorSearchResultArrayList.get(i1).getHprId());
                                                        doctorSearchResult.setFollowUp(doctorSearchResultArrayList.get(i1).getFollowUp());
                                                        doctorSearchResult.setFirstConsultation(doctorSearchResultArrayList.get(i1).getFirstConsultation());
                                                        doctorSearchResult.setGroupConsultation(doctorSearchResultArrayList.get(i1).getGroupConsultation());
                                                        doctorSearchResult.setType(doctorSearchResultArrayList.get(i1).getType());
                                                        doctorSearchResult.setProviderImages(doctorSearchResultArrayList.get(i1).getProviderImages());
                                                        doctorSearchResult.setProviderName(doctorSearchResultArrayList.get(i1).getProviderName());
                                                        doctorSearchResult.setPatientDetail(patientDetails);

                                                        doctorSearchResult.setCategories(list);
                                                        doctorSearchResultArrayList.set(i1, doctorSearchResult);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Without a uniqueId key the previous value is kept, so a
                                    // non-zero id from an earlier poll schedules another poll.
                                    if (jsonObjectResponse.has("uniqueId")) {
                                        UniqueId = jsonObjectResponse.getString("uniqueId");
                                    }

                                    // A non-zero uniqueId counts the attempt and schedules another
                                    // poll 2 s later. The counter grows by one here, so after four
                                    // non-zero responses the next run takes the else branch at the
                                    // end.
                                    if (!UniqueId.equals("0")) {
                                        // uniqueId is not 0, thus polling the results again
                                        counterSecondApiCall++;
                                        if (handler == null) {
                                            handler = new Handler();
                                        }
                                        handler.postDelayed(runnable, 2000);
                                    } else {
                                        // uniqueId is 0, thus we can show the results on screen
                                        if (!doctorSearchResultArrayList.isEmpty()) {
                                            ProgressLoader.getInstance(context).hide();
                                            // The full list is stored on the application class
                                            // before the activity starts; only the search dates
                                            // travel as intent extras.
                                            DriefCaseApplication.setFamilyMembers(doctorSearchResultArrayList);
                                            Intent intent = new Intent(context, DoctorSearchResultActivity.class);
                                            intent.putExtra("searchedStartDate", searchDoctorRequest.getStartDate());
                                            intent.putExtra("searchedEndDate", searchDoctorRequest.getEndDate());
                                            // Started from the Activity context, which puts the
                                            // result screen on that Activity's task.
                                            context.startActivity(intent);
                                        } else {
                                            ProgressLoader.getInstance(context).hide();
                                            // The button is re-enabled here as well as at the
                                            // start of this run, so the user can search again.
                                            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.no_doctors_available));
                                            view.enableSearchButton();
                                        }
                                    }

                                } catch (Exception e) {
                                    // Any parsing exception in a poll response lands here before
                                    // the uniqueId is read. This includes a missing required field
                                    // and an experience value with a dot that is not a number. No
                                    // further poll is scheduled for this search; the results
                                    // collected so far or the no-doctors toast are shown instead.
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                    counterSecondApiCall = 4;
                                    pollSearchResults();
                                }
                            } else {
                                // A successful poll with no body ends polling with what has been
                                // collected so far.
                                counterSecondApiCall = 4;
                                pollSearchResults();
                            }
                        } else {
                            // Any non-success status on a poll ends polling the same way as a
                            // failure.
                            counterSecondApiCall = 4;
                            pollSearchResults();
                        }
                    }

                    // No retry is scheduled on a failed poll: polling ends with that request and
                    // what was found so far is shown.
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        counterSecondApiCall = 4;
                        pollSearchResults();
                    }
                });
            } catch (Exception e) {
                // Only logged; no further poll run is scheduled from this method in this case.
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        } else {
            // Exceeded maximum attempts, show what was found so far
            ProgressLoader.getInstance(context).hide();
            // Reached once the counter is 4, through repeated non-zero uniqueIds or any error
            // path. Whatever was collected is shown; an empty list gets the no-doctors toast.
            if (!doctorSearchResultArrayList.isEmpty()) {
                DriefCaseApplication.setFamilyMembers(doctorSearchResultArrayList);
                Intent intent = new Intent(context, DoctorSearchResultActivity.class);
                intent.putExtra("searchedStartDate", searchDoctorRequest.getStartDate());
                intent.putExtra("searchedEndDate", searchDoctorRequest.getEndDate());
                context.startActivity(intent);
            } else {
                ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.no_doctors_available));
            }
        }
    }
}
