/*
 * Links an ABHA address to the app user or a family member by chaining calls to remote services,
 * reporting results through the shared context and view. The main chain runs getAbdmUserProfile,
 * handleProfileResponse, updateUserProfile, generateLongTermToken, setupLocker and assignHealthId,
 * and AssignHealthIdCallback ends it with a success dialog. The autoLink flag is carried through
 * this chain and decides whether locker setup ends in assigning the address or in returning to
 * LinkAbhaFragment. The other entry points each build one request (add, delete, list,
 * re-authorize, auto-link setting), mostly after an AuthTokenManager refresh that supplies a fresh
 * auth token, and a separate Callback class handles each response. Most steps show the global
 * loader before a request and hide it in the callback.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.AbhaSearchRequest;
import apps.driefcase.com.model.AddHealthIdRequest;
import apps.driefcase.com.model.AutoLinkCareContextRequest;
import apps.driefcase.com.model.DeleteHealthIdRequest;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GenerateTokenRequest;
import apps.driefcase.com.model.GenerateTokenResponse;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.LockerApproveReponse;
import apps.driefcase.com.model.MainUserIdRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.model.V3PhrProfileResponse;

import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AbhaLinkImpl implements AbhaLinkApi {
    Context context;
    AbhaLinkView2 view;
    /**
     * Only AddHealthIdCallback sets this, and only to true, after a successful add; assignHealthId
     * sends its negation, so assign requests report healthIdCreated true unless this instance has
     * already created an address.
     */
    boolean healthIdCreated = false;

    /**
     * The context is cast to Activity wherever a toast is shown, so it must be an Activity for
     * those paths to work; the view receives list, link and auto-link results from the callback
     * classes.
     */
    public AbhaLinkImpl(Context context, AbhaLinkView2 apiView){
        this.context = context;
        this.view = apiView;
    }

    /**
     * Shows the saved-and-linked dialog, where confirming and cancelling both lead to
     * LinkAbhaFragment. The dashboard health id is stored as soon as show() returns, without
     * waiting for the user to act.
     */
    void showLinkSuccess(String userID){
        String msg = context.getString(R.string.abha_address_saved_success_records_linked_to_your_abha_address);
        new MessageDialog(context, msg, new DialogCallback() {
            @Override
            public void onConfirm() {

                // When no navigation activity instance exists, a new AppNavigationActivity is
                // started instead of replacing a fragment.
                if(AppNavigationActivity.getInstance() != null) {
                    AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
                }else {
                    context.startActivity(new Intent(context, AppNavigationActivity.class));
                }
            }

            @Override
            public void onCancel() {
                if(AppNavigationActivity.getInstance() != null) {
                    AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
                }else {
                    context.startActivity(new Intent(context, AppNavigationActivity.class));
                }
            }
        }).show();

        DriefCaseApplication.setHealthIdOnDashboard(userID);
    }

    /**
     * Turns the fetched profile into a profile update: it builds a dd-MM-yyyy birth date, derives
     * the age, stops at an under-18 app user, pushes analytics fields, then refreshes the auth
     * token to send the update. A null response does nothing, and any exception inside is only
     * logged.
     */
    private void handleProfileResponse(V3PhrProfileResponse phrProfileResponse, String userid, String userAbhaAddress, String memberId, boolean autoLink) {
        if(phrProfileResponse != null) {
            try {
                String pinCode, gender, dayOfBirth, monthOfBirth, yearOfBirth, birthDate;
                boolean isDayOfBirthNullOrEmpty, isMonthOfBirthNullOrEmpty, isYearOfBirthNullOrEmpty;
                Date dob;
                pinCode = phrProfileResponse.getPincode();
                gender = phrProfileResponse.getGender();

                isDayOfBirthNullOrEmpty = phrProfileResponse.getDayOfBirth() == null || phrProfileResponse.getDayOfBirth().isEmpty();
                isMonthOfBirthNullOrEmpty = phrProfileResponse.getMonthOfBirth() == null || phrProfileResponse.getMonthOfBirth().isEmpty();
                isYearOfBirthNullOrEmpty = phrProfileResponse.getYearOfBirth() == null || phrProfileResponse.getYearOfBirth().isEmpty();

                // With only the year known, the date falls back to the first of January, so a year
                // of 1990 gives 01-01-1990.
                if (isDayOfBirthNullOrEmpty && isMonthOfBirthNullOrEmpty && !isYearOfBirthNullOrEmpty) {
                    birthDate = "01-01-" + phrProfileResponse.getYearOfBirth();
                } else {
                    // Single-digit parts get a leading zero to fit dd-MM-yyyy: day 3, month 7 and
                    // year 1985 give 03-07-1985. A missing day or month on this branch is joined
                    // in as the text null.
                    monthOfBirth = phrProfileResponse.getMonthOfBirth();
                    dayOfBirth = phrProfileResponse.getDayOfBirth();
                    if (monthOfBirth != null && monthOfBirth.length() == 1) {
                        monthOfBirth = "0" + monthOfBirth;
                    }
                    if (dayOfBirth != null && dayOfBirth.length() == 1) {
                        dayOfBirth = "0" + dayOfBirth;
                    }
                    birthDate = dayOfBirth + "-" + monthOfBirth + "-" + phrProfileResponse.getYearOfBirth();
                }
                // This Date is used only as the DOB value pushed to CleverTap.
                dob = DateUtils.parseDate(birthDate, "dd-MM-yyyy");

                // The dd-MMM-yyyy form is what the update request carries as dob, and it is also
                // what gets parsed back below to compute the age.
                String strParsedBday = DateUtils.reformatDate(birthDate, "dd-MM-yyyy", "dd-MMM-yyyy");
                // The names are stored in the app before the age check, so they change even when
                // the link is refused.
                DriefCaseApplication.setFirstName(phrProfileResponse.getFirstName());
                DriefCaseApplication.setLastName(phrProfileResponse.getLastName());

                // Only M and F, case-insensitively, map to a label and anything else becomes Not
                // Specified; a null gender throws, and the outer catch logs it.
                String genderName = gender.equalsIgnoreCase("M") ? "Male" : gender.equalsIgnoreCase("F") ? "Female" : "Not Specified";

                // If the date cannot be parsed, the age stays 0, which counts as under 18 in the
                // check below.
                int age = 0;
                try {
                    Date date = DateUtils.parseDate(strParsedBday, "dd-MMM-yyyy");
                    age = AppUtils.calculateAge(date);
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                }

                // The age gate applies only when the profile belongs to the app user's own id; a
                // family member's profile continues at any age.
                if (age < 18 && userid.equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                    // Both dialog callbacks are empty, so the flow stops once the dialog is
                    // dismissed.
                    new MessageDialog(context, "You must be 18 years or older to link abha account on MediVault", new DialogCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                } else {
                    //update user details with dob
                    UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();

                    updateProfileRequestModel.setFirstName(phrProfileResponse.getFirstName());
                    updateProfileRequestModel.setLastName(phrProfileResponse.getLastName());
                    updateProfileRequestModel.setUserId(userid);
                    updateProfileRequestModel.setGender(gender);
                    updateProfileRequestModel.setDob(strParsedBday);


                    // The request always reports healthIdCreated as false, whatever the
                    // healthIdCreated field holds.
                    updateProfileRequestModel.setHealthIdCreated(false);

                    updateProfileRequestModel.setHealthIdCreatedVia("Android");

                    // Profile fields are pushed to the default CleverTap instance before the
                    // update is sent, so they are recorded even if that request fails.
                    com.clevertap.android.sdk.CleverTapAPI cleverTap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
                    HashMap<String,Object> profile = new HashMap<>();
                    profile.put("DOB",dob);
                    profile.put("Phone", DriefCaseApplication.getMobileNumber());
                    profile.put("Gender",genderName);
                    profile.put("Pin Code",pinCode);
                    cleverTap.pushProfile(profile);

                    // The token refresh runs first, and its callback hands the fresh token to
                    // updateUserProfile; the error code and message it also receives go unused.
                    new AuthTokenManager(context, (authToken, errorCode, errorMessage) ->
                            sendUpdateProfile(
                                    updateProfileRequestModel,
                                    userid,
                                    userAbhaAddress,
                                    memberId,
                                    autoLink,
                                    phrProfileResponse,
                                    authToken,
                                    errorCode,
                                    errorMessage)
                    ).refreshToken();

                }
            }catch (Exception ex){
                AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
            }
        }
    }

    /**
     * Sends the profile update. When the reply's msg equals Profile updated successfully, ignoring
     * case, it updates the stored names and tracking fields and moves on to generateLongTermToken
     * after another token refresh. Any other outcome ends the chain with a toast, a log line or
     * nothing.
     */
    private void updateUserProfile(String authToken,UpdateProfileRequestModel request, String userid, String userAbhaAddress,
                                   String memberId, boolean autoLink,V3PhrProfileResponse phrProfileResponse){
        LoaderManager.getInstance().show();
        Gson jsonMapper = new Gson();
        AppUtils.logMessage("LinkAbhaImpl","updateUserProfile Req: "+jsonMapper.toJson(request));
        // The trace id is the mobile number, an underscore, and the current day and month as four
        // digits in ddMM order.
        String traceId = DriefCaseApplication.mobileNumber+"_"+DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");
        CmApiFactory.getInstance("https://cm.health-records.example/").getApi("").updateUserProfile(authToken,traceId,request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                DateUtils.formatNow("HH:mm:ss");
                LoaderManager.getInstance().hide();
                AppUtils.logMessage("LinkAbhaImpl","updateUserProfile Resp: "+(String) response.body());
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String success = ((String) response.body());
                        JSONObject jsonObject = new JSONObject(success);
                        // A body without a msg key ends the flow silently, with the loader already
                        // hidden.
                        if (!jsonObject.has("msg")) {
                            return;
                        }
                        // Any other msg counts as a failure whose text comes from error.message;
                        // if that object is absent, getJSONObject throws and the JSONException is
                        // only logged.
                        if (jsonObject.getString("msg").equalsIgnoreCase("Profile updated successfully")) {
                            // Names and the wallet flag change only when the update targets the
                            // app user's own account; the member name, tracking id and signup flag
                            // are set for any user.
                            if (request.getUserId().equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                                DriefCaseApplication.setFirstName(request.getFirstName());
                                DriefCaseApplication.setLastName(request.getLastName());
                                DriefCaseApplication.setWalletReady(false);
                            }
                            DriefCaseApplication.setMemberFullName((request.getFirstName() + " " + request.getLastName()).trim());
                            DriefCaseApplication.setTrackingId(request.getUserId());
                            DriefCaseApplication.setSignupInProgress(true);
                            // The dfcEmail value is saved only when it is non-empty and is not the
                            // literal text null.
                            if(jsonObject.has("dfcEmail")){
                                if(!jsonObject.getString("dfcEmail").isEmpty()&&!jsonObject.getString("dfcEmail").equalsIgnoreCase("null"))
                                    DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, jsonObject.getString("dfcEmail"));
                            }

                            // Long-term token generation needs its own fresh auth token, so
                            // another refresh comes before it.
                            new AuthTokenManager(context, (freshToken, errorCode, errorMessage) -> generateLongTermToken(freshToken, userid,userAbhaAddress,memberId,autoLink,phrProfileResponse)).refreshToken();

                        } else {
                            JSONObject errorJson = jsonObject.getJSONObject("error");
                            ToastHelper.getInstance().show((Activity)context, errorJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                } else {
                    // An unsuccessful status and an empty body both show the generic network
                    // error.
                    ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.alert_network_error));
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                // A transport failure only hides the loader, and the user sees no message.
                LoaderManager.getInstance().hide();
            }
        });
    }

    /**
     * Links an address record to a user. The first argument is sent as healthId, the second as
     * healthIdNumber (only when it is non-empty and not the text null) and the third as userId.
     * AssignHealthIdCallback receives the first argument for the success dialog.
     */
    private void assignHealthId(String userId, String userAbhaAddress, String memberId){
        if(NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            AddHealthIdRequest addHealthIdRequest = new AddHealthIdRequest();
            addHealthIdRequest.setRequestId("");
            addHealthIdRequest.setHealthId(userId);
            if(userAbhaAddress != null && !userAbhaAddress.isEmpty() && !userAbhaAddress.equalsIgnoreCase("null"))
                addHealthIdRequest.setHealthIdNumber(userAbhaAddress);
            addHealthIdRequest.setUserId(memberId);
            // This is true unless a successful add in this instance has set healthIdCreated.
            addHealthIdRequest.setHealthIdCreated(!healthIdCreated);
            addHealthIdRequest.setHealthIdCreatedVia("Android");
            Gson jsonMapper = new Gson();
            AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Req: " + jsonMapper.toJson(addHealthIdRequest));

            new AuthTokenManager(context, (authToken, errorCode, errorMessage) ->
                    sendAssignHealthId(addHealthIdRequest, userId, authToken, errorCode, errorMessage)
            ).refreshToken();
        } else {
            ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * The send helpers run inside token-refresh callbacks; each puts the fresh token on its
     * request and leaves the error code and message unused.
     */
    private void sendAssignHealthId(AddHealthIdRequest addHealthIdRequest, String userId, String authToken, int errorCode, String errorMessage) {
        String logStreamName = AppUtils.buildLogStreamName();
        AbhaAddressApiFactory.getInstance("").getApi(new Gson().toJson(addHealthIdRequest)).assignHealthIdToUser(authToken, logStreamName, addHealthIdRequest).enqueue(new AssignHealthIdCallback(this, userId));
    }

    /**
     * Unlike the assign, list and token requests, the delete request carries no log stream name.
     */
    private void sendDeleteHealthId(DeleteHealthIdRequest deleteHealthIdRequest, String authToken, int errorCode, String errorMessage) {
        AbhaAddressApiFactory.getInstance("").getApi(new Gson().toJson(deleteHealthIdRequest)).deleteHealthId(authToken, deleteHealthIdRequest).enqueue(new DeleteHealthIdCallback(this));
    }

    /**
     * The mobile number, request time and log stream name go to AbhaListCallback so it can write
     * one log line that pairs the request with its response.
     */
    private void sendHealthIdListRequest(MainUserIdRequest mainUserIdRequest, String requestTime, String authToken, int errorCode, String errorMessage) {
        String logStreamName = AppUtils.buildLogStreamName();
        String mobileNumber = DriefCaseApplication.mobileNumber;
        AbhaAddressApiFactory.getInstance("").getApi(new Gson().toJson(mainUserIdRequest)).getAbhaList(authToken, logStreamName, mainUserIdRequest).enqueue(new AbhaListCallback(this, mobileNumber, mainUserIdRequest, requestTime, logStreamName));
    }

    /**
     * The address is also given to AddHealthIdCallback so that it can search this address after a
     * successful add.
     */
    private void sendAddHealthId(AddHealthIdRequest addHealthIdRequest, String userId, String authToken, int errorCode, String errorMessage) {
        AbhaAddressApiFactory.getInstance("").getApi(new Gson().toJson(addHealthIdRequest)).addHealthId(authToken, addHealthIdRequest).enqueue(new AddHealthIdCallback(this, userId));
    }

    /**
     * phrId is passed both to the request and to the callback, and the userId argument becomes the
     * callback's profileId.
     */
    private void sendReAuthorization(GenerateTokenRequest generateTokenRequest, String logStreamName, String phrId, String userId, String authToken, int errorCode, String errorMessage) {
        AbhaAddressApiFactory.getInstance("").getApi(new Gson().toJson(generateTokenRequest)).generateToken(authToken, logStreamName, phrId, generateTokenRequest).enqueue(new ReAuthorizationCallback(this, phrId, userId));
    }

    private void sendAutoLinkCareContext(AutoLinkCareContextRequest autoLinkCareContextRequest, String authToken, int errorCode, String errorMessage) {
        AbhaAddressApiFactory.getInstance("").getApi("").setAutoLinkCareContext(authToken, "5.77", autoLinkCareContextRequest).enqueue(new AutoLinkCallback(this));
    }

    private void sendUpdateProfile(UpdateProfileRequestModel updateProfileRequestModel, String userId, String userAbhaAddress, String memberId, boolean autoLink, V3PhrProfileResponse phrProfileResponse, String authToken, int errorCode, String errorMessage) {
        updateUserProfile(authToken, updateProfileRequestModel, userId, userAbhaAddress, memberId, autoLink, phrProfileResponse);
    }

    /**
     * Requests a token for the ABHA address, and on a successful response refreshes the auth token
     * and continues to setupLocker with the profile's ABHA number. The parsed token response is
     * only logged, and an unsuccessful status just hides the loader.
     */
    public void generateLongTermToken(String authToken, String userid,
                                      String userAbhaAddress, String memberId, boolean autoLink,V3PhrProfileResponse phrProfileResponse){
        if(NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            GenerateTokenRequest request = new GenerateTokenRequest();
            // The @abdm suffix is added when missing, so abc becomes abc@abdm while abc@abdm stays
            // as it is; a null address stays null.
            if(userAbhaAddress != null &&!userAbhaAddress.endsWith("@abdm"))
                userAbhaAddress = userAbhaAddress + "@abdm";
            request.setPHRID(userAbhaAddress);
            // The normalized address is copied into phrId because userAbhaAddress was reassigned
            // and the callbacks below need an effectively final value.
            String phrId = userAbhaAddress;

            Gson jsonMapper = new Gson();
            AppUtils.logMessage("LinkAbhaImpl", "generateLongTermToken Req: " + jsonMapper.toJson(request));

            String logStreamName = AppUtils.buildLogStreamName();
            AbhaAddressApiFactory.getInstance("").getApi(jsonMapper.toJson(request)).generateToken(authToken, logStreamName, phrId, request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    DateUtils.formatNow("HH:mm:ss");
                    try {
                        LoaderManager.getInstance().hide();
                        AppUtils.logMessage("LinkAbhaImpl", "generateLongTermToken Resp: " + ((String) response.body()));
                        if (response.isSuccessful()) {
                            GenerateTokenResponse generateTokenResponse = jsonMapper.fromJson(((String) response.body()), GenerateTokenResponse.class);
                            AppUtils.logMessage("LinkAbhaImpl", "generateLongTermToken Resp==> " + jsonMapper.toJson(generateTokenResponse));

                            new AuthTokenManager(context, (freshToken, errorCode, errorMessage) -> setupLocker(freshToken, userid,phrId,memberId,autoLink,phrProfileResponse.getABHANumber())).refreshToken();

                        }
                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    LoaderManager.getInstance().hide();
                    if(autoLink) {
                        assignHealthId(phrId, phrProfileResponse.getABHANumber(), userid);
                    } else {
                        ToastHelper.getInstance().show((Activity)context, context.getString(R.string.ABHA_services_unavailable_error));
                    }
                }
            });
        } else {
            ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Asks the locker setup endpoint to set up a locker for this member and address. A successful
     * reply without an error continues to assignHealthId for auto-link, or returns to
     * LinkAbhaFragment for a manual link.
     */
    public void setupLocker(String authToken, String userid,
                            String userAbhaAddress, String memberId, boolean autoLink,String abhaNumber){
        if(NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            Gson jsonMapper = new Gson();

            String baseUrl = "https://cm.health-records.example/";
            String apiUrl = baseUrl + "locker/setup/request";
            AppUtils.logMessage("LinkAbhaImpl", "setupLocker Req: " + "apiUrl: " + apiUrl);
            AppUtils.logMessage("LinkAbhaImpl", "setupLocker Req : " + "UserID: " + userid + " | healthID: " + userAbhaAddress);

            String traceId = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            DateUtils.formatNow("HH:mm:ss");
            CmApiFactory.getInstance("").getApi("").fetchByUrlWithTokens(apiUrl, authToken, traceId, memberId, userid, userAbhaAddress).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().hide();
                    AppUtils.logMessage("LinkAbhaImpl", "setupLocker Reps: " + "response.body(): " + ((String) response.body()));
                    AppUtils.logMessage("LinkAbhaImpl", "setupLocker Reps: " + "response.code(): " + response.code());
                    if (response.isSuccessful()) {
                        try {
                            LockerApproveReponse reponse = jsonMapper.fromJson(((String) response.body()), LockerApproveReponse.class);
                            AppUtils.logMessage("LinkAbhaImpl", "setupLocker Reps: " + jsonMapper.toJson(reponse));
                            // A reply that carries an error is only logged; the user sees nothing
                            // and stays on the current screen.
                            if (reponse != null) {
                                if (reponse.getError() != null) {
                                    AppUtils.logMessage("LinkAbhaImpl", "setupLocker Reps : " + "Error: " + reponse.getError().getMessage());
                                } else {
                                    AppUtils.logMessage("LinkAbhaImpl", "setupLocker Reps : " + "Locker setup successfully");
                                    if (autoLink) {
                                        assignHealthId(userAbhaAddress, abhaNumber, userid);
                                    } else {
                                        AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
                                    }
                                }
                            }else {
                                if (autoLink) {
                                    assignHealthId(userAbhaAddress, abhaNumber, userid);
                                }
                                ToastHelper.getInstance().show((Activity)context, context.getString(R.string.We_couldn_t_complete_locker_setup_right_now));
                                AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
                            }
                        } catch (Exception ex) {
                            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                        }
                    } else {
                        // An unsuccessful status shows the services-unavailable toast and does not
                        // assign the address, even in auto-link mode.
                        ToastHelper.getInstance().show((Activity)context, context.getString(R.string.ABHA_services_unavailable_error));
                    }
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity)context, context.getString(R.string.ABHA_services_unavailable_error));
                }
            });
        } else {
            ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    @Override
    public void setAutoLinkCareContext(boolean autoLink){
        if(NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();

            AutoLinkCareContextRequest request = new AutoLinkCareContextRequest();
            request.setAutoLink(autoLink);
            request.setUserId(DriefCaseApplication.getAppUserId());
            Gson jsonMapper = new Gson();
            AppUtils.logMessage("LinkAbhaImpl", "setAutoLinkCareContext Req: " + jsonMapper.toJson(request));

            new AuthTokenManager(context, (authToken, errorCode, errorMessage) ->
                    sendAutoLinkCareContext(request, authToken, errorCode, errorMessage)
            ).refreshToken();
        } else {
            ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.alert_network_error));
        }
    }


    @Override
    public void loadHealthIdList(){
        LoaderManager.getInstance(context).show();
        MainUserIdRequest mainUserIdRequest = new MainUserIdRequest();
        Gson jsonMapper = new Gson();
        AppUtils.logMessage("LinkAbhaImpl","getHealthIdList Req: "+jsonMapper.toJson(mainUserIdRequest));

        // The request time is taken before the token refresh, so the logged request time marks
        // when the list was asked for.
        String requestTime = DateUtils.formatNow("HH:mm:ss");

        new AuthTokenManager(context, (authToken, errorCode, errorMessage) ->
                sendHealthIdListRequest(mainUserIdRequest, requestTime, authToken, errorCode, errorMessage)
        ).refreshToken();
    }

    @Override
    public void getAbdmUserProfile(String userAbhaAddress, String memberId, String userid, String token,boolean autoLink) {
        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();

            if (!token.isEmpty()) {
                String bearerToken = token;
                // The token gets the prefix when it lacks one, so abc becomes Bearer abc, and a
                // value that already starts with Bearer is kept.
                if (!token.startsWith("Bearer")) {
                    bearerToken = "Bearer " + token;
                }

                GetAbhaProfileRequest request = new GetAbhaProfileRequest();
                request.setXToken(bearerToken);
                String traceId = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                DateUtils.formatNow("HH:mm:ss");

                String finalBearerToken = bearerToken;
                CmApiFactory.getInstance("https://cm.health-records.example/").getApi("").getPhrProfile(userAbhaAddress, traceId, "", "", request).enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) {
                        DateUtils.formatNow("HH:mm:ss");
                        LoaderManager.getInstance().hide();
                        AppUtils.logMessage("LinkAbhaImpl", "getABDMUserProfile Resp: " + "response.code(): " + response.code());
                        AppUtils.logMessage("LinkAbhaImpl", "getABDMUserProfile Resp: " + "response.body(): " + ((String) response.body()));
                        // The body is a wrapper: a positive error code shows its message, and
                        // otherwise its responseData string is parsed as the profile. A null
                        // wrapper or an unsuccessful status ends here with only the loader hidden.
                        if (response.isSuccessful()) {
                            ErrorModel errorModel = new Gson().fromJson(((String) response.body()), ErrorModel.class);
                            if (errorModel != null) {
                                if(errorModel.getErrorCode() > 0) {
                                    ToastHelper.getInstance().show((Activity)context, errorModel.getErrorMessage());
                                }else {
                                    V3PhrProfileResponse phrProfileResponse = new Gson().fromJson(errorModel.getResponseData(), V3PhrProfileResponse.class);
                                    handleProfileResponse(phrProfileResponse, memberId, userid, finalBearerToken, autoLink);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        LoaderManager.getInstance().hide();
                        // Only a socket timeout produces a message; any other failure just hides
                        // the loader.
                        if (throwable instanceof SocketTimeoutException) {
                            ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.reading_time_out_error));
                        }
                    }
                });
            } else {
                assignHealthId(userid, "", memberId);
            }

        } else {
            ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    @Override
    public void createHealthId(String userAbhaAddress, String memberId) {
        if(NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            String requestID = UUID.randomUUID().toString().trim().toLowerCase();
            AddHealthIdRequest addHealthIdRequest = new AddHealthIdRequest();
            addHealthIdRequest.setHealthId(userAbhaAddress);
            addHealthIdRequest.setUserId("");
            addHealthIdRequest.setRequestId(requestID);

            Gson jsonMapper = new Gson();
            AppUtils.logMessage("LinkAbhaImpl","addHealthId Req: "+jsonMapper.toJson(addHealthIdRequest));

            new AuthTokenManager(context, (authToken, errorCode, errorMessage) ->
                    sendAddHealthId(addHealthIdRequest, userAbhaAddress, authToken, errorCode, errorMessage)
            ).refreshToken();

        } else {
            LoaderManager.getInstance().hide();
            ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    @Override
    public void requestReAuthorization(String phrId, String userId, String userAbhaAddress){
        if(NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            GenerateTokenRequest request = new GenerateTokenRequest();
            if(phrId != null &&!phrId.endsWith("@abdm"))
                phrId = phrId + "@abdm";
            request.setPHRID(phrId);

            Gson jsonMapper = new Gson();
            AppUtils.logMessage("LinkAbhaImpl","requestReAuthorization Req: "+jsonMapper.toJson(request));

            String logStreamName = AppUtils.buildLogStreamName();
            // The normalized id is copied because phrId was reassigned and the lambda needs an
            // effectively final value.
            String phrIdForCallback = phrId;
            new AuthTokenManager(context, (authToken, errorCode, errorMessage) ->
                    sendReAuthorization(request, logStreamName, phrIdForCallback, userAbhaAddress, authToken, errorCode, errorMessage)
            ).refreshToken();

        } else {
            ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    @Override
    public void deleteHealthId(String id,String memberId) {
        if(NetworkUtils.isConnected()) {
            LoaderManager.getInstance().show();
            DeleteHealthIdRequest deleteHealthIdRequest = new DeleteHealthIdRequest();
            deleteHealthIdRequest.setId(id);
            deleteHealthIdRequest.setMemberId(memberId);

            Gson jsonMapper = new Gson();
            AppUtils.logMessage("LinkAbhaImpl","deleteHealthId Req: "+jsonMapper.toJson(deleteHealthIdRequest));

            new AuthTokenManager(context, (authToken, errorCode, errorMessage) ->
                    sendDeleteHealthId(deleteHealthIdRequest, authToken, errorCode, errorMessage)
            ).refreshToken();

        } else {
            ToastHelper.getInstance().show((Activity)context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Checks an ABHA address using the caller's auth token, with no connectivity check. A positive
     * error code tells the view the link failed. Otherwise an Active status calls
     * onAbhaAddressActive with isDirectprocess, any other status is shown as a toast, and a
     * missing status does nothing.
     */
    public void searchAbhaAddress(String phrId, String authToken,boolean isDirectprocess){
        AbhaSearchRequest request = new AbhaSearchRequest();
        request.setABHAAddress(phrId);
        LoaderManager.getInstance().show();

        String logStreamName = AppUtils.buildLogStreamName();
        CmApiFactory.getInstance("https://cm.health-records.example/").getApi("").searchAbhaAuth(authToken, logStreamName, request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                DateUtils.formatNow("HH:mm:ss");
                AppUtils.logMessage("LinkAbhaImpl", "searchAndLoginWithAbha Resp Code: " + response.code());
                AppUtils.logMessage("LinkAbhaImpl", "searchAndLoginWithAbha Resp: " + ((String) response.body()));

                LoaderManager.getInstance().hide();

                if (response.isSuccessful()) {
                    ErrorModel errorModel = (new Gson()).fromJson(((String) response.body()),ErrorModel.class);
                    if (errorModel == null) {
                        return;
                    }

                    if (errorModel.getErrorCode() > 0) {
                        view.onAbhaLinkFailed();
                        ToastHelper.getInstance().show((Activity)context, errorModel.getErrorMessage());
                    } else {
                        try {
                            JSONObject jobj = new JSONObject(errorModel.getResponseData());
                            if (jobj.has("status")) {

                                if (jobj.getString("status").equalsIgnoreCase("Active")) {
                                    view.onAbhaAddressActive(isDirectprocess);
                                } else {
                                    ToastHelper.getInstance().show((Activity) context, "ABHA address status is " + jobj.getString("status"));
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                LoaderManager.getInstance().hide();
            }
        });
    }

    /**
     * Handles the assign response. It reads the capitalized keys IsError and Message, unlike the
     * other callbacks, and an error whose message contains already linked still counts as success
     * and shows the link dialog.
     */
    static class AssignHealthIdCallback implements Callback {
        final AbhaLinkImpl linkImpl;
        final String healthId;
        AssignHealthIdCallback(AbhaLinkImpl linkImpl, String healthId) {
            this.linkImpl = linkImpl;
            this.healthId = healthId;
        }

        public void onResponse(Call call, Response response) {
            DateUtils.formatNow("HH:mm:ss");
            LoaderManager.getInstance().hide();
            AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Resp Code: " + response.code());
            AppUtils.logMessage("LinkAbhaImpl", "assignHealthIdToUser Resp: " + ((String) response.body()));

            // An unsuccessful status or an empty body ends with only the loader hidden.
            if (response.isSuccessful()) {

                if (response.body() != null) {
                    try {
                        String string = ((String) response.body());
                        JSONObject responseBody = new JSONObject(string);
                        if (responseBody.getBoolean("IsError")) {

                            String message = responseBody.getString("Message");
                            if (message.contains("already linked")) {
                                linkImpl.showLinkSuccess(healthId);
                            } else {
                                ToastHelper.getInstance().show((Activity) linkImpl.context, responseBody.getString("Message"));
                            }
                        } else {
                            // A new link clears the cached item list before the success dialog
                            // appears.
                            DriefCaseApplication.setItemList(null);
                            linkImpl.showLinkSuccess(healthId);
                        }

                        // Text-file cleanup runs after either IsError branch, but not when parsing
                        // throws before it.
                        AppUtils.deleteTextFilesExcept(linkImpl.context);
                    } catch (Exception ex) {
                        AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                    }
                }
            }
        }

        public void onFailure(Call call, Throwable throwable) {
            LoaderManager.getInstance().hide();
            ToastHelper.getInstance().show((Activity) linkImpl.context, linkImpl.context.getResources().getString(R.string.alert_network_error));
        }
    }
}
