/*
 * Loads one subscription request and shows its health information providers, each with its allowed
 * record types, in an expandable list. Control runs as a chain of asynchronous steps. First an
 * access token is taken from the application's pending-request map, or fetched fresh, and its
 * decoded payload is checked for expiry. An expired token is regenerated with a refresh token;
 * otherwise an OTP dialog supplies one. The token then gets a "Bearer " prefix, patient links are
 * fetched to learn the linked providers, the subscription details are fetched, and populateHipList
 * fills the list. The steps share fields such as accessToken, abhaAddress, hipIds,
 * subscriptionModel and the one-shot awaitingToken flag, which the nested RegenerateTokenCallback
 * and SubscriptionDetailCallback also read and write.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.EditSubscriptionHipModel;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetSubscriptionDetailsRequest;
import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.LockerApprovalIncludedSources;
import apps.driefcase.com.model.PatientLinkRequest;
import apps.driefcase.com.model.PatientLinkResponse;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.UserLockerSubscriptionModel;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaAddressApiFactory;
import unnamed.AbhaLoadListener;
import unnamed.AbhaTokenApi;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.NetworkUtils;
import unnamed.OtpDialog;
import unnamed.SubscriptionRequestEditAdapter;
import unnamed.ToastHelper;
import apps.driefcase.com.model.ErrorModel;

/**
 * Chain state lives in package-visible fields so that the static nested callback and
 * SubscriptionDetailCallback can read and write it through their owner reference.
 */
public class ActiveSubscriptionRequestEditActivity extends AppBaseAppCompatActivity {

    /**
     * Set in onCreate to this activity; passed as the Context to AuthTokenManager and the adapter,
     * and cast to Activity for toasts.
     */
    Context hostContext;
    ExpandableListView hipListView;
    SubscriptionRequestEditAdapter adapter;
    UserLockerSubscriptionModel subscriptionModel;
    String statusText="";
    /**
     * Rows for the list, one EditSubscriptionHipModel per provider; populateHipList replaces it
     * with a new list each time.
     */
    ArrayList hipModels=new ArrayList();
    /**
     * Maps a provider id to the HiTypeModel holding its date range and record-type flags; the
     * adapter receives it with hipModels.
     */
    HashMap hiTypeModelsByHipId =new HashMap();
    /**
     * HipId objects from the latest patient-links response, assigned in fetchPatientLinks;
     * populateHipList's all-linked branch builds rows from it, so it stays empty until that
     * response arrives.
     */
    ArrayList hipIds=new ArrayList();
    /**
     * Subscription request id from the launching intent, or "" when the extra is missing; it is
     * sent as-is in the details request.
     */
    String subscriptionId="";
    /**
     * Latest raw token from the cache, token fetch, regeneration or OTP dialog; the "Bearer "
     * prefix is added only in the copy built by fetchWithBearerToken.
     */
    String accessToken="";
    /**
     * Starting value only; loadStoredToken overwrites it before any request, and it then keys the
     * cached token in the pending-request map and goes into the token request.
     */
    String abhaAddress= DriefCaseApplication.getHealthIdOnDashboard();
    /**
     * Kept in a field so onActivityResult can forward the received SMS text to the dialog that is
     * currently showing.
     */
    private OtpDialog smsRetrieverClient;
    /**
     * Matched against the request code in onActivityResult to pick out the SMS result.
     */
    private final int smsRequestCode=1002;

    /**
     * One-shot gate for continuing the chain: onCreate sets it, and the first path that obtains a
     * usable token clears it before calling fetchWithBearerToken, so a later token delivery only
     * updates accessToken.
     */
    boolean awaitingToken;
    // once set, all linked HIPs are listed instead of the subscription's included sources
    boolean isExcludedHipIds;

    /**
     * Creates a new OTP dialog on each call and replaces the stored reference. A delivered token
     * is stored and continues the chain if still awaited. Cancelling does nothing, so the chain
     * stops there.
     */
    void startSmsRetriever() {
        smsRetrieverClient =new OtpDialog(this,abhaAddress, new AbhaLoadListener() {
            @Override
            public void onAuthTokenReceived(String accessToken) {
                // Qualified with the activity because the listener's parameter has the same name
                // as the field.
                ActiveSubscriptionRequestEditActivity.this.accessToken=accessToken;
                // Check and clear together, so that the dialog path and the token-fetch path
                // together start the downstream requests only once.
                if (awaitingToken) {
                    awaitingToken = false;
                    fetchWithBearerToken(accessToken);
                }
            }

            @Override
            public void onOtpCancelled(String message) {
            }
        });

        smsRetrieverClient.show();
    }

    /**
     * Requests a fresh token for abhaAddress. Routes: a valid token is cached and continues the
     * chain, an expired one goes to refreshAbhaToken, and a wrong issuer, a missing key, an
     * unreadable body, a non-2xx status, a network failure or any exception opens the OTP dialog.
     */
    private void fetchAbhaToken() {

        try {
            GetAbhaTokenRequest request = new GetAbhaTokenRequest();
            request.setABHAAddress(abhaAddress);
            String strMobileNumber= DriefCaseApplication.mobileNumber;
            // Send time and a per-day log key, the mobile number plus "_" and day and month; for 5
            // March the key ends in "_0503".
            final String strSendReqTime= DateUtils.formatNow("HH:mm:ss");
            final String strSendReqDate= DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");

            // Runs asynchronously; on Android, Retrofit delivers onResponse and onFailure on the
            // main thread, so the callbacks may touch fields and views.
            Call<String> call = AbhaTokenApi.getClient("").getService("").getAbhaToken(request);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    final String strResponseTime= DateUtils.formatNow("HH:mm:ss");

                    // Log Code
                    String strResponse=response.body();
                    int intResponseCode=response.code();
                    String strStatus="Success";
                    // Every response is logged before isSuccessful is checked, so error statuses
                    // and empty bodies are recorded too.
                    String logCode= AppConstants.buildLogLine(strStatus,strMobileNumber,"lambda/AbhaToken/Get", new Gson().toJson(request), strSendReqTime, String.valueOf(intResponseCode),strResponse, strResponseTime);
                    AppUtils.logIfEnabled(logCode, strSendReqDate);
                    // Log Code

                    if (response.isSuccessful()) {

                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // java.util.Base64, used by decodeJwtSegment, exists only from API
                                // 26, so older devices cannot read the payload and take the
                                // refresh-token route instead.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                    // Without this key the else branch below opens the OTP dialog.
                                    if(jsonObject.has("ABHAToken")){
                                     String token = jsonObject.getString("ABHAToken");

                                    //JWT token compose of 3 parts. Header, payload, signature
                                    //are separated by (.|dot)
                                    String base64EncodedPayload = token.split("\\.")[1];

                                    //decode payload to get required data
                                    JSONObject payloadJSON =  new JSONObject(decodeJwtSegment(base64EncodedPayload));

                                    // getString throws when "system" is absent, which also ends in
                                    // the catch and the OTP dialog.
                                    String system = payloadJSON.getString("system");

                                    //only process json web tokens issued by ABHA(ABDM) system
                                    if(!isAbhaSystem(system)){
                                        startSmsRetriever();
                                        return;
                                    }

                                    //check token expiry
                                    long expiry = payloadJSON.getLong("exp");

                                    // "exp" is in epoch seconds, so the current time is divided
                                    // down to seconds before comparing; for example, 1700000123456
                                    // ms becomes 1700000123.
                                    long strCurrDateTime = System.currentTimeMillis() / 1000;
                                    // Strictly greater, so a token is still used during the very
                                    // second equal to its expiry.
                                    if (strCurrDateTime > expiry)
                                    {
                                        //abha token has expired, we have to refresh it
                                        refreshAbhaToken(jsonObject);
                                        // Returns without touching accessToken;
                                        // RegenerateTokenCallback stores the new token and
                                        // continues the chain.
                                        return;
                                    }

                                    // The stored timestamp is the earlier of now and 29 minutes
                                    // before expiry. If expiry is an hour away, expiry minus 1740
                                    // s lies 31 minutes ahead, so now is used; if expiry is 10
                                    // minutes away, the stamp is 19 minutes in the past.
                                    String strAccessTokenDtm= DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (expiry - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");

                                    // Caching under abhaAddress lets loadStoredToken reuse this
                                    // token on a later visit instead of fetching again.
                                    Hashtable pendingList = DriefCaseApplication.getPendingRequestMap();
                                    CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                                    checkUserLoginStatusResponse.setAccessTokenDtm(strAccessTokenDtm);
                                    checkUserLoginStatusResponse.setAccessToken(token);
                                    pendingList.put(abhaAddress, checkUserLoginStatusResponse);

                                    // The raw token is stored; fetchWithBearerToken adds the
                                    // prefix on its own copy.
                                    accessToken=token;
                                    if (awaitingToken) {
                                        awaitingToken = false;
                                        fetchWithBearerToken(token);
                                    }

                                    } else {
                                        startSmsRetriever();
                                    }
                                }
                                else{
                                    //the token payload cannot be decoded here, so use the refresh token if present
                                    if(jsonObject.has("ABHARefreshToken")){
                                        // Returns so the OTP dialog below is not also shown.
                                        refreshAbhaToken(jsonObject);
                                        return;
                                    }

                                    //At this point, we did't get what we expected, show dialog
                                    startSmsRetriever();
                                    return;
                                }

                            } catch (Exception ex) {
                                AppUtils.logMessage("Exception","Exception: "+ex.getMessage());
                                startSmsRetriever();
                            }
                        }
                        else
                        {
                            // Show Dialog
                            startSmsRetriever();
                        }


                    } else {
                        // Show Dialog
                        startSmsRetriever();
                    }


                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only timeouts are logged; any other failure goes straight to the dialog.
                    if (t instanceof SocketTimeoutException) {
                        String strStatus="Timeout";
                        String logCode=AppConstants.buildLogLine(strStatus,strMobileNumber,"lambda/AbhaToken/Get",new Gson().toJson(request),strSendReqTime,"","","");
                        AppUtils.logIfEnabled(logCode, strSendReqDate);
                    }
                    startSmsRetriever();
                }
            });
        }catch(Exception ex){
            AppUtils.logMessage("Exception","Exception: "+ex.getMessage());
            startSmsRetriever();
        }
    }

    /**
     * Helper method to decode segments of JSON Web token.
     *
     * @param encodedToken The JSON web token segment to decode.
     * */
    private String decodeJwtSegment(String encodedToken){
        byte[] decodedBytes = Base64.getUrlDecoder().decode(encodedToken);
        return new String(decodedBytes);
    }

    private void fetchSubscriptionDetails(String accessToken,GetSubscriptionDetailsRequest request)
    {
        // SubscriptionDetailCallback hides this loader on both response and failure.
        LoaderManager.getInstance().show();

        // This log key adds abhaAddress to the mobile number, unlike the token-fetch logs, which
        // use the number alone.
        String strMobileNumber = DriefCaseApplication.getMobileNumber() + "_" + abhaAddress;
        final String strSendReqTime = DateUtils.formatNow("HH:mm:ss");
        final String strSendReqDate= DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");


        // The lambda captures the request and log values; the details call is only sent once
        // AuthTokenManager hands back its auth token.
        AuthTokenManager mgr = new AuthTokenManager(hostContext, (authToken, errorCode, errorMessage) ->
                requestSubscriptionDetails(accessToken, request, strMobileNumber, strSendReqTime, strSendReqDate,
                        authToken, errorCode,  errorMessage));
        mgr.refreshToken();


    }

    private boolean isAbhaSystem(String system){
        try {
            // The comparison ignores case. A null system throws NullPointerException, which the
            // catch turns into false, so a missing issuer also leads to the OTP dialog.
            if(system.equalsIgnoreCase("ABHA-A")){
                return true;
            }

        }catch (Exception ex){
            AppUtils.logMessage("Exception","Exception: "+ex.getMessage());
            return false;
        }
        return false;
    }

    /**
     * Receives the auth token from AuthTokenManager, sent as the Authorization header. The call is
     * sent whatever errorCode and errorMessage hold.
     */
    private void requestSubscriptionDetails(String accessToken,GetSubscriptionDetailsRequest request,String log,String time,String date,String authToken, int errorCode, String errorMessage)
    {
        // accessToken here already has the "Bearer " prefix, because it comes through
        // fetchPatientLinks from fetchWithBearerToken; authToken is the separate token from
        // AuthTokenManager.
        Call<String> call = AbhaAddressApiFactory.getClient("").getService("").getSubscriptionDetails(authToken,accessToken, request);
        call.enqueue(new SubscriptionDetailCallback(this, log, request, time, date));

    }

    /**
     * authToken comes from AuthTokenManager, and fetchPatientLinks takes it as its first argument.
     */
    private void onSubscriptionTokenReady(String accessToken,
                                          String authToken,
                                          int errorCode,
                                          String errorMessage){
        // errorCode and errorMessage are not checked, so patient links are requested even when
        // AuthTokenManager reports an error.
        fetchPatientLinks( authToken, accessToken);
    }

    private void requestRegenerateToken( String strSendReqDate,
                                         RegenerateAbhaTokenRequest request,
                                         String strMobileNumber,
                                         String strSendReqTime,
                                         String authToken,
                                         int errorCode,
                                         String errorMessage ){
        // The loader shown in refreshAbhaToken stays up until RegenerateTokenCallback hides it.
        Call<String> call = CmApiFactory.getClient("").getService("").regenerateAbhaToken(authToken,strSendReqDate, request);
        call.enqueue(new RegenerateTokenCallback(this, strMobileNumber, request, strSendReqTime, strSendReqDate));
    }

    /**
     * Regenerates an expired token with the refresh token found in the token-fetch response. It
     * reaches the server only after AuthTokenManager supplies an auth token, and
     * RegenerateTokenCallback finishes the work.
     */
    private void refreshAbhaToken(JSONObject jsonObject){
        try {
            // If the key is missing, this throws before the loader is shown, and the catch opens
            // the OTP dialog.
            String refreshToken = jsonObject.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest request = new RegenerateAbhaTokenRequest();
            request.setRefreshToken(refreshToken);
            LoaderManager.getInstance().show();
            String strMobileNumber= DriefCaseApplication.mobileNumber;
            final String strSendReqTime= DateUtils.formatNow("HH:mm:ss");
            final String strSendReqDate= DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");


            // The lambda forwards the captured request and log values, so requestRegenerateToken
            // needs no fields for them.
            AuthTokenManager mgr = new AuthTokenManager(hostContext, (authToken, errorCode, errorMessage) ->
                    requestRegenerateToken(strSendReqDate, request, strMobileNumber, strSendReqTime,
                            authToken, errorCode,  errorMessage));
            mgr.refreshToken();

        }catch(Exception ex){
            AppUtils.logMessage("Exception","Exception: "+ex.getMessage());
            startSmsRetriever();
        }
    }

    /**
     * Called by SubscriptionDetailCallback after it sets subscriptionModel. It does nothing while
     * the model is null, and otherwise rebuilds the rows and the type map and installs a new
     * adapter.
     */
    public void populateHipList()
    {
        if(subscriptionModel!=null)
        {

            try
            {
                // Fresh collections keep repeated calls from adding rows a second time.
                hipModels = new ArrayList();
                hiTypeModelsByHipId =new HashMap();
                ArrayList includedSourcesList = subscriptionModel.getIncludedSources();
                AppUtils.logMessage("ActiveSubscriptionRequestEditActivity","includedSourcesList==> "+new Gson().toJson(includedSourcesList));
                boolean isSelcted = false;
                // An empty exclusion list switches to listing every linked provider; once the flag
                // is set, no code here clears it.
                ArrayList excludedListFromApiCall = getExcludedHipIds();
                if(excludedListFromApiCall!=null)
                {
                    if(excludedListFromApiCall.isEmpty())
                    {
                        isExcludedHipIds = true;
                    }
                }
                else
                {
                    isExcludedHipIds = true;
                }

                if(isExcludedHipIds == true)
                {
                    // Builds rows from the linked providers gathered in fetchPatientLinks; two
                    // linked providers give two selected rows, each with all seven record types
                    // on.
                    for(int i=0;i<hipIds.size();i++)
                    {
                        isSelcted = true;
                        EditSubscriptionHipModel editSubscriptionHipModel = new EditSubscriptionHipModel(((HipId)hipIds.get(i)).getName(),((HipId)hipIds.get(i)).getId(),isSelcted);
                        hipModels.add(editSubscriptionHipModel);
                        HiTypeModel tmpHiTypeModel = new HiTypeModel();
                        // The date range comes from the first included source, so an empty
                        // includedSources list throws here and the catch leaves the current list
                        // on screen.
                        tmpHiTypeModel.setFromDate((((LockerApprovalIncludedSources)includedSourcesList.get(0)).getPeriod().getFrom()));
                        tmpHiTypeModel.setToDate((((LockerApprovalIncludedSources)includedSourcesList.get(0)).getPeriod().getTo()));
                        tmpHiTypeModel.setPrescription(true);
                        tmpHiTypeModel.setDischargeSummery(true);
                        tmpHiTypeModel.setOpConsultation(true);
                        tmpHiTypeModel.setDiagnosticReport(true);
                        tmpHiTypeModel.setImmunizationRecord(true);
                        tmpHiTypeModel.setWellnessRecord(true);
                        tmpHiTypeModel.setHealthDocumentRecord(true);
                        hiTypeModelsByHipId.put(((HipId)hipIds.get(i)).getId(),tmpHiTypeModel);


                    }
                }
                else {
                    // One row per included source, with the source's own date range and only the
                    // record types it names.
                    for (int i = 0; i < includedSourcesList.size(); i++) {

                        AppUtils.logMessage("ActiveSubscriptionRequestEditActivity", "HipName==> " + ((LockerApprovalIncludedSources) includedSourcesList.get(i)).getHip().getName());
                        isSelcted = true;
                        EditSubscriptionHipModel hipModel = new EditSubscriptionHipModel(((LockerApprovalIncludedSources) includedSourcesList.get(i)).getHip().getName(), ((LockerApprovalIncludedSources) includedSourcesList.get(i)).getHip().getId(), isSelcted);
                        hipModels.add(hipModel);

                        // A null type array throws when it is read below, which the catch at the
                        // end of this method logs.
                        String[] hiTypesArr = ((LockerApprovalIncludedSources) includedSourcesList.get(i)).getHiTypes();

                        // All flags start false, so any type not named in the array stays off.
                        HiTypeModel tmpIncludedHiTypes = new HiTypeModel();
                        tmpIncludedHiTypes.setFromDate((((LockerApprovalIncludedSources) includedSourcesList.get(i)).getPeriod().getFrom()));
                        tmpIncludedHiTypes.setToDate((((LockerApprovalIncludedSources) includedSourcesList.get(i)).getPeriod().getTo()));
                        tmpIncludedHiTypes.setPrescription(false);
                        tmpIncludedHiTypes.setDischargeSummery(false);
                        tmpIncludedHiTypes.setOpConsultation(false);
                        tmpIncludedHiTypes.setDiagnosticReport(false);
                        tmpIncludedHiTypes.setImmunizationRecord(false);
                        tmpIncludedHiTypes.setWellnessRecord(false);
                        tmpIncludedHiTypes.setHealthDocumentRecord(false);
                        // Names are trimmed and matched without regard to case; [" prescription ",
                        // "WellnessRecord", "Other"] turns on Prescription and Wellness only, and
                        // unknown names are ignored.
                        for (int j = 0; j < hiTypesArr.length; j++) {

                            if (hiTypesArr[j].trim().equalsIgnoreCase("Prescription")) {
                                tmpIncludedHiTypes.setPrescription(true);
                            } else if (hiTypesArr[j].trim().equalsIgnoreCase("DischargeSummary")) {
                                tmpIncludedHiTypes.setDischargeSummery(true);
                            } else if (hiTypesArr[j].trim().equalsIgnoreCase("OPConsultation")) {
                                tmpIncludedHiTypes.setOpConsultation(true);
                            } else if (hiTypesArr[j].trim().equalsIgnoreCase("DiagnosticReport")) {
                                tmpIncludedHiTypes.setDiagnosticReport(true);
                            } else if (hiTypesArr[j].trim().equalsIgnoreCase("ImmunizationRecord")) {
                                tmpIncludedHiTypes.setImmunizationRecord(true);
                            } else if (hiTypesArr[j].trim().equalsIgnoreCase("WellnessRecord")) {
                                tmpIncludedHiTypes.setWellnessRecord(true);
                            } else if (hiTypesArr[j].trim().equalsIgnoreCase("HealthDocumentRecord")) {
                                tmpIncludedHiTypes.setHealthDocumentRecord(true);
                            }

                        }
                        // Two sources with the same provider id give two rows, but the later
                        // source's types replace the earlier entry in the map.
                        hiTypeModelsByHipId.put(((LockerApprovalIncludedSources) includedSourcesList.get(i)).getHip().getId(), tmpIncludedHiTypes);


                    }
                }

                if(hipModels.isEmpty())
                {
                    // Placeholder row with an empty id and no map entry, used when no provider row
                    // was built.
                    EditSubscriptionHipModel hipModel = new EditSubscriptionHipModel("All Providers","",true);
                    hipModels.add(hipModel);
                }

                // A new adapter replaces the old one each time, so the list reflects the latest
                // rows.
                adapter = new SubscriptionRequestEditAdapter(hostContext,hipModels,hiTypeModelsByHipId,false);
                hipListView.setAdapter(adapter);


            }
        catch (Exception ex) {
            // An exception anywhere above skips the adapter update, so the list keeps showing what
            // it showed before.
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());

        }


        }
    }

    /**
     * Entry point from onCreate. It reuses a cached, unexpired token when there is one and
     * otherwise calls fetchAbhaToken; only the reuse path continues the chain from here.
     */
    public void loadStoredToken(){
        try{
            // The endpoint value becomes the cache key and the address sent in later token
            // requests.
            abhaAddress = DriefCaseApplication.getApiEndpoint();

            try{
                //if no jwt token available, get new one
                if(DriefCaseApplication.getPendingRequestMap()==null ||
                        DriefCaseApplication.getPendingRequestMap().get(abhaAddress)==null){
                    fetchAbhaToken();
                    return;
                }

                // Cached entries are CheckUserLoginStatusResponse objects, written by
                // fetchAbhaToken and RegenerateTokenCallback.
                accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();

                //check if access token is expired and get a new one

                if( accessToken == null || accessToken.isEmpty() )
                {
                    //we have no access token, fetch new one
                    fetchAbhaToken();
                    return;
                }

                String base64EncodedPayload = "";

                try {

                    //JWT token compose of 3 parts. Header, payload, signature
                    //are separated by (.|dot)

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    {

                        // A token without a dot throws here; the catch below fetches a new token.
                        base64EncodedPayload = accessToken.split("\\.")[1];

                        //decode payload to get required data
                        JSONObject payloadJSON = new JSONObject(decodeJwtSegment(base64EncodedPayload));

                        //check token expiry
                        long expiry = payloadJSON.getLong("exp");

                        long strCurrDateTime = System.currentTimeMillis() / 1000;
                        // Same seconds-based comparison as in fetchAbhaToken.
                        if (strCurrDateTime > expiry) {
                            //abha token has expired, fetch a new one
                            fetchAbhaToken();
                            return;
                        }

                    }
                    else
                    {
                        // Below API 26 the payload cannot be decoded, so the cached token is never
                        // reused there and a new one is always fetched.
                        fetchAbhaToken();
                        return;
                    }

                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                    fetchAbhaToken();
                    return;
                }
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                fetchAbhaToken();
                return;
            }

            // Reached only with a cached token whose payload decoded and whose expiry has not
            // passed.
            if (awaitingToken) {
                awaitingToken = false;
                fetchWithBearerToken(accessToken);
            }
        }catch (Exception ex) {
            // Catches anything not caught by the inner blocks; the error is only logged and no
            // request follows.
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SMS request code is handled; other results are left to the superclass.
        if (requestCode == smsRequestCode) {
            // The extra holds the SMS text, which is passed to the dialog as received.
            if (resultCode == RESULT_OK && data != null) {
                // Nothing is forwarded when the result is not RESULT_OK, the intent is null, or no
                // dialog has been created.
                String extractedOTP = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                if(smsRetrieverClient!=null) smsRetrieverClient.onOtpReceived(extractedOTP);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale is applied before setContentView so the layout is inflated with the chosen
        // language.
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.edit_subscription_request_activity);
        hostContext = ActiveSubscriptionRequestEditActivity.this;
        // The application receives this activity as its current host context.
        DriefCaseApplication.setHostContext(hostContext);

        View rootView = findViewById(R.id.parent);
        // Applies the app font to every view under the root.
        AppConstants.applyFontRecursively((ViewGroup) rootView);

        hipListView = findViewById(R.id.hipList);
        Button btnSubmit = findViewById(R.id.btnSubmit);

        ImageButton btnBack = findViewById(R.id.backBtn);

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        subscriptionId = getIntent().getStringExtra("subscriptionId")!=null?getIntent().getStringExtra("subscriptionId"):"";

        // Initial model from the application; SubscriptionDetailCallback later replaces it with
        // the fetched details.
        subscriptionModel = DriefCaseApplication.getLockerSubscription();


        // The flag must be set before loadStoredToken, because every token path checks it to
        // decide whether to continue the chain.
        awaitingToken = true;
        loadStoredToken();

    }

    /**
     * Returns the trimmed, non-empty provider ids of the excluded sources. A null model, null
     * source list or null provider throws, and the catch then returns the ids collected so far,
     * which may be none.
     */
    public ArrayList getExcludedHipIds()
    {
        ArrayList excludedHipIds = new ArrayList();
        try
        {
            ArrayList<LockerApprovalIncludedSources> excludedSources = subscriptionModel.getExcludedSources();
            for(int i=0;i<excludedSources.size();i++)
            {
                // For example, ids " h1 ", "" and null give ["h1"].
                if(excludedSources.get(i).getHip().getId()!=null && !excludedSources.get(i).getHip().getId().trim().isEmpty()) excludedHipIds.add(excludedSources.get(i).getHip().getId().trim());
            }
        }
        catch(Exception ex)
        {
            AppUtils.logMessage("Exception","Exception: "+ex.getMessage());
        }
        return excludedHipIds;
    }

    /**
     * Fetches the patient's linked providers, stores them in hipIds and then asks for the
     * subscription details. accessToken arrives already prefixed with "Bearer " and authToken
     * comes from AuthTokenManager.
     */
    public void fetchPatientLinks(String authToken,String accessToken)
    {
        // When offline, only a toast is shown and the chain stops, with no retry.
        if(NetworkUtils.isNetworkAvailable())
        {
            LoaderManager.getInstance().show();
            DriefCaseApplication.getPendingRequestMap();
            try
            {
                PatientLinkRequest request = new PatientLinkRequest();
                // The same prefixed token also travels in the request body.
                request.setXAUTHTOKEN(accessToken);
                AppUtils.logMessage("ConsentRequestDetailApiImpl","getHealthDataProviders Req: /patients/links");

                final String strSendReqDate= DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                final String strMobileNumber= DriefCaseApplication.getMobileNumber() + "_" + abhaAddress;
                final String strSendReqTime= DateUtils.formatNow("HH:mm:ss");
                Call<String> call = CmApiFactory.getClient("").getService(new Gson().toJson(request)).createPatientLink(authToken,strSendReqDate,accessToken,request);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response)
                    {
                        final String strResponseTime= DateUtils.formatNow("HH:mm:ss");
                        try
                        {
                            AppUtils.logMessage("ConsentRequestDetailApiImpl","getHealthDataProviders Reps: response.code(): "+response.code());
                            AppUtils.logMessage("ConsentRequestDetailApiImpl","getHealthDataProviders Reps: response.body(): "+response.body());
                            // Hidden before the status is checked; fetchSubscriptionDetails shows
                            // the loader again for the next request.
                            LoaderManager.getInstance().hide();
                            // Non-2xx responses stop the chain with no message beyond the log.
                            if (response.isSuccessful()) {
                                PatientLinkResponse linkResponse = new PatientLinkResponse();
                                linkResponse = new Gson().fromJson(response.body(), PatientLinkResponse.class);
                                AppUtils.logMessage("ActiveSubscriptionRequestEditActivity", "getHealthDataProviders Resp: " + new Gson().toJson(linkResponse));

                                // Log Code
                                String strResponse=response.body();
                                int intResponseCode=response.code();
                                String strStatus="Success";
                                String logCode=AppConstants.buildLogLine(strStatus,strMobileNumber,"cm/patients/links", new Gson().toJson(request), strSendReqTime, String.valueOf(intResponseCode),strResponse, strResponseTime);
                                AppUtils.logIfEnabled(logCode, strSendReqDate);
                                // Log Code

                                if (linkResponse.getError() != null) {
                                    // The error message is shown and the chain stops, so the list
                                    // is never filled.
                                    ToastHelper.getInstance().showMessage((Activity) ActiveSubscriptionRequestEditActivity.this.hostContext, linkResponse.getError().getMessage());
                                    return;
                                }

                                ArrayList hipsList = new ArrayList();
                                HashMap hipsMap = new HashMap();
                                HashMap hipsReferenceMap = new HashMap();
                                // Each link contributes its provider object; a response with no
                                // patient or no links throws and is caught below.
                                for (int i = 0; i < linkResponse.getPatient().getLinks().size(); i++) {

                                    hipsList.add(linkResponse.getPatient().getLinks().get(i).getHip());
                                    hipsMap.put(linkResponse.getPatient().getLinks().get(i).getHip().getId(), linkResponse.getPatient().getLinks().get(i).getCareContexts());
                                    hipsReferenceMap.put(linkResponse.getPatient().getLinks().get(i).getHip().getId(), linkResponse.getPatient().getLinks().get(i).getReferenceNumber());
                                }
                                // Replaces hipIds before the details request, so populateHipList's
                                // all-linked branch sees these providers.
                                hipIds = hipsList;

                                GetSubscriptionDetailsRequest getSubscriptionDetailsRequest = new GetSubscriptionDetailsRequest();
                                getSubscriptionDetailsRequest.setSubscriptionRequestId(subscriptionId);
                                AppUtils.logMessage("ActiveSubscriptionRequestEditActivity","getSubscriptionDetail Req: "+new Gson().toJson(getSubscriptionDetailsRequest));
                                // Passes on the prefixed token this method received.
                                fetchSubscriptionDetails(accessToken,getSubscriptionDetailsRequest);
                            }
                        }
                        catch (Exception ex) {

                            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());

                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t)
                    {
                        if (t instanceof SocketTimeoutException) {
                            String strStatus="Timeout";
                            String logCode=AppConstants.buildLogLine(strStatus,strMobileNumber,"cm/patients/links",new Gson().toJson(request),strSendReqTime,"","","");
                            AppUtils.logIfEnabled(logCode, strSendReqDate);
                        }
                        // The loader is hidden on every failure, but only timeouts are logged.
                        LoaderManager.getInstance().hide();
                    }

                });

            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        }
        else
        {

            ToastHelper.getInstance().showMessage((Activity) hostContext, hostContext.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Adds "Bearer " unless the token already starts with "Bearer", for example "abc" becomes
     * "Bearer abc" and "Bearer abc" stays as it is, then gets an auth token and moves on to
     * fetchPatientLinks.
     */
    public void fetchWithBearerToken(String accessToken)
    {
        String preAuth = accessToken;

        if (!preAuth.startsWith("Bearer")) preAuth = "Bearer " + accessToken;

        // The lambda needs an effectively final copy, since preAuth is reassigned above.
        String finalPreAuth = preAuth;
        AuthTokenManager mgr = new AuthTokenManager(hostContext, (authToken, errorCode, errorMessage) ->
                onSubscriptionTokenReady(finalPreAuth, authToken, errorCode, errorMessage));
        mgr.refreshToken();
    }

    /**
     * Static, so it holds the activity only through owner and writes the token back through
     * owner's fields.
     */
    static class RegenerateTokenCallback implements Callback<String> {
        private final ActiveSubscriptionRequestEditActivity owner;
        private final String strMobileNumber;
        private final RegenerateAbhaTokenRequest request;
        private final String strSendReqTime;
        private final String strSendReqDate;

        RegenerateTokenCallback(ActiveSubscriptionRequestEditActivity owner,
                                String mobile, RegenerateAbhaTokenRequest request,
                                String sendTime, String sendDate) {
            this.owner = owner;
            this.strMobileNumber = mobile;
            this.request = request;
            this.strSendReqTime = sendTime;
            this.strSendReqDate = sendDate;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Every response is logged before its status is checked.
            final String strResponseTime = DateUtils.formatNow("HH:mm:ss");

            String strResponse = response.body();
            int intResponseCode = response.code();
            String strStatus = "Success";
            String logCode = AppConstants.buildLogLine(strStatus, strMobileNumber,"cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), strSendReqTime, String.valueOf(intResponseCode), strResponse, strResponseTime);
            AppUtils.logIfEnabled(logCode, strSendReqDate);
            // Hides the loader that refreshAbhaToken showed.
            LoaderManager.getInstance().hide();

            if (response.isSuccessful()) {
                AppUtils.logMessage("QRScannerActivity", "Regenerate abha token response: " + response.code());

                if (response.body() != null) {

                    ErrorModel refreshedToken = new ErrorModel();
                    try {
                        // The body is read as an ErrorModel wrapper; unparsable JSON opens the OTP
                        // dialog.
                        refreshedToken = new Gson().fromJson(response.body(), ErrorModel.class);
                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                        owner.startSmsRetriever();
                        return;
                    }

                    // Error code 0 means the regeneration succeeded; any other code opens the OTP
                    // dialog.
                    if (refreshedToken.getErrorCode() == 0) {
                        try {
                            // The new token is inside responseData, a JSON string of its own.
                            JSONObject jsonObject = new JSONObject(refreshedToken.getResponseData());
                            // With error code 0 but no "token" key the OTP dialog opens.
                            if (jsonObject.has("token")) {

                                String token = jsonObject.getString("token");
                                // Stamped with the current time, unlike fetchAbhaToken, which
                                // derives its stamp from the token's expiry.
                                String strAccessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");

                                Hashtable pendingList = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                                checkUserLoginStatusResponse.setAccessTokenDtm(strAccessTokenDtm);
                                checkUserLoginStatusResponse.setAccessToken(token);
                                // Caches the new token under the owner's address so
                                // loadStoredToken can reuse it.
                                pendingList.put(owner.abhaAddress, checkUserLoginStatusResponse);

                                owner.accessToken = token;

                                // Continues the chain only if no other path has already done so.
                                if (owner.awaitingToken) {
                                    owner.awaitingToken = false;
                                    owner.fetchWithBearerToken(owner.accessToken);
                                }
                            } else {
                                owner.startSmsRetriever();
                            }

                        } catch (Exception ex) {
                            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                            owner.startSmsRetriever();
                        }
                    } else {
                        owner.startSmsRetriever();
                    }
                    return;
                }

                //server response was empty, we must show dialog
                owner.startSmsRetriever();
                return;
            }

            // Non-2xx responses also fall back to the dialog.
            owner.startSmsRetriever();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                String strStatus = "Timeout";
                String logCode = AppConstants.buildLogLine(strStatus, strMobileNumber,"cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), strSendReqTime, "", "", "");
                AppUtils.logIfEnabled(logCode, strSendReqDate);
            }


            LoaderManager.getInstance().hide();

            // Every failure ends in the OTP dialog, after the loader is hidden.
            owner.startSmsRetriever();
        }
    }
}
