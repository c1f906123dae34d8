/*
 * Loads the data a link-provider screen needs (a provider list, patient details, government
 * programs, and state and district lists) and hands each result to the view. Each public get
 * method first refreshes an auth token through AuthTokenManager, and the token callback runs the
 * matching request method. A request method checks connectivity, shows the loader, builds a
 * Retrofit call and enqueues it. Its asynchronous callback hides the loader, parses the body, and
 * either toasts the server's error message or calls a view setter. Several requests also send a
 * login access token, read from the application's pending-request map under the trimmed API
 * endpoint. Most requests also send a client id made of the mobile number, an underscore and the
 * current day and month.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GovernmentProgramResponse;
import apps.driefcase.com.model.ILinkProviderView;
import apps.driefcase.com.model.NameCodeWrapper;
import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.ProviderDetail;
import apps.driefcase.com.model.StateDistrictResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("rawtypes")
public class LinkProviderImpl implements LinkProviderPresenter {
    /**
     * Receives every parsed result. ProvidersCallback also reaches it through this field, so it
     * stays package-visible.
     */
    ILinkProviderView view;
    /**
     * Every toast casts this to Activity, so it must be an Activity; any other Context would throw
     * ClassCastException the first time a toast is shown.
     */
    Context context;

    public LinkProviderImpl(Context context, ILinkProviderView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Checks connectivity before refreshing the token, while the other get methods leave that
     * check to their request method. On a failed check only a toast is shown and no token refresh
     * starts.
     */
    @Override
    public void getProviders(String sortByKey, String stateCode, String districtCode) {
        if (!NetworkUtils.isConnected()) {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
            return;
        }
        try {
            String apiEndpoint = DriefCaseApplication.getApiEndpoint();
            // Looks up the stored login status under the trimmed endpoint and casts it to
            // CheckUserLoginStatusResponse. With no entry the login token stays the empty string.
            Hashtable pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
            String accessToken = "";
            if (pendingRequestMap.get(apiEndpoint.trim()) != null) {
                CheckUserLoginStatusResponse checkUserLoginStatusResponse = (CheckUserLoginStatusResponse) pendingRequestMap.get(apiEndpoint.trim());
                accessToken = checkUserLoginStatusResponse.getAccessToken();
            }
            // The lambda below can only capture an effectively final local, and accessToken is
            // reassigned above, so the value is copied into this one first.
            String userAccessToken = accessToken;
            // The provider request is built only inside the token callback, so it never starts
            // before refreshToken delivers a token.
            new AuthTokenManager(context, (token, statusCode, errorMessage
                    ) -> {

                        // Mobile number, an underscore, then day and month; for example, on 5
                        // March the suffix is "_0503".
                        String clientPidWithDate =DriefCaseApplication.mobileNumber+"_"+ DateUtils.formatNow("ddMM");

                        HealthApi hmsAPIClient = CmApiFactory.create("").withToken("");
                        // The refreshed token goes first and the login token third, and a new
                        // random UUID string is made for every call.
                        Call<String> call = hmsAPIClient.getCareManagerProviders(token, clientPidWithDate, userAccessToken, sortByKey, UUID.randomUUID().toString());
                        // ProvidersCallback keeps a reference to this presenter so that it can
                        // pass the parsed list to the view.
                        call.enqueue(new ProvidersCallback(this));

                    }

            ).refreshToken();
        } catch (Exception e) {
            // Only exceptions thrown while building and enqueuing are caught here, and they are
            // just logged. No loader was shown yet, so nothing has to be hidden.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Hands the refreshed token to requestPatientInfo, which does the connectivity check and the
     * call.
     */
    @Override
    public void getPatientInfo() {

        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String accessToken, int statusCode, String errorMessage) {
                requestPatientInfo(accessToken);
            }
        }).refreshToken();
    }
    /**
     * Hands the refreshed token to requestGovernmentProgram, which adds the login token as a
     * Bearer value.
     */
    @Override
    public void getGovernmentProgram() {
        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String accessToken, int statusCode, String errorMessage) {
                requestGovernmentProgram(accessToken);
            }
        }).refreshToken();
    }

    /**
     * The code is passed unchanged to requestDistrict along with the refreshed token.
     */
    @Override
    public void getDistrict(String code) {
        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String accessToken, int statusCode, String errorMessage) {
                requestDistrict(code, accessToken);
            }
        }).refreshToken();
    }

    /**
     * Public, so a caller that already holds a token can skip the refresh. The connectivity check
     * returns before the loader is shown, so a failed check never leaves the loader visible.
     */
    public void requestDistrict(String code, String accessToken) {
        if (!NetworkUtils.isConnected()) {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
            return;
        }
        // Both onFailure and onResponse hide the loader again.
        LoaderManager.getInstance().show();

        String clientPidWithDate =DriefCaseApplication.mobileNumber+"_"+ DateUtils.formatNow("ddMM");

        HealthApi hmsAPIClient = CmApiFactory.create("https://api.records.example/").withToken("");
        // Sends the token, the client id and the caller's code.
        Call<String> call = hmsAPIClient.loadDistricts(accessToken, clientPidWithDate,code);
        // The callback is a raw type, so the body comes back as Object and is cast to String
        // before Gson parses it.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LoaderManager.getInstance().hide();
                ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));

            }

            @Override
            public void onResponse(Call call, Response response) {
                String currentTime = DateUtils.formatNow("HH:mm:ss");
                LoaderManager.getInstance().hide();
                AppUtils.logMessage("LinkProviderImpl", "getDistrict Reps: response.body(): " + response.body());
                AppUtils.logMessage("LinkProviderImpl", "getDistrict Reps: response.code(): " + response.code());

                LoaderManager.getInstance().hide();
                // Only 2xx responses are parsed; any other code changes nothing on screen apart
                // from hiding the loader.
                if (response.isSuccessful()) {
                    try {
                        ErrorModel errorModel = new ErrorModel();
                        // Reads the body as an ErrorModel envelope. An errorCode above zero
                        // carries a message to toast; otherwise responseData holds the district
                        // array as a JSON string.
                        errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                        if (errorModel.getErrorCode() > 0) {
                            ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                        } else {
                            // Starts the list with a "Select District" entry whose code is "0", so
                            // the view always gets one more item than the server sent; for
                            // example, three districts give four entries.
                            ArrayList<NameCodeWrapper> districtList = new ArrayList<NameCodeWrapper>();
                            NameCodeWrapper bean = new NameCodeWrapper();
                            bean.setName("Select District");
                            bean.setCode("0");
                            districtList.add(bean);
                            // Each array element must have "name" and "code" strings. A missing
                            // key throws JSONException, the catch below logs it, and the view
                            // receives no list.
                            JSONArray jsonArray = new JSONArray(errorModel.getResponseData());

                            AppUtils.logMessage("LinkProviderImpl", "getDistrict: jsonArray.length(): " + jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                NameCodeWrapper district = new NameCodeWrapper();
                                district.setName(jsonObject.getString("name"));
                                district.setCode(jsonObject.getString("code"));
                                districtList.add(district);
                            }
                            AppUtils.logMessage("LinkProviderImpl", "getDistrict Resp:stateList.size(): " + districtList.size());
                            if (districtList.size() > 0) {
                                view.setDistrict(districtList);
                            }

                        }

                    } catch (Exception e) {
                        // Parse errors are only logged. The loader was already hidden above, so
                        // the screen is simply left unchanged.
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }

                }
            }
        });
    }
    /**
     * Sends two tokens: the refreshed token passed in as the first argument, and the stored login
     * token, if any, as the third.
     */
    public void requestPatientInfo(String accessToken) {
        if (!NetworkUtils.isConnected()) {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
            return;
        }
        LoaderManager.getInstance().show();
        String apiEndpoint = DriefCaseApplication.getApiEndpoint();
        Hashtable pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
        String accessTok = "";
        // Same lookup as in getProviders; with no entry the login token is sent as an empty
        // string.
        if (pendingRequestMap.get(apiEndpoint.trim()) != null) {
            CheckUserLoginStatusResponse checkUserLoginStatusResponse = (CheckUserLoginStatusResponse) pendingRequestMap.get(apiEndpoint.trim());
            accessTok = checkUserLoginStatusResponse.getAccessToken();
        }
        AppUtils.logMessage("LinkProviderImpl","getPatientInfo Req: ");

        // Same client id format: mobile number, underscore, then ddMM.
        String clientPidWithDate =DriefCaseApplication.mobileNumber+"_"+ DateUtils.formatNow("ddMM");

        HealthApi hmsAPIClient = CmApiFactory.create("").withToken("");
        Call<String> call = hmsAPIClient.getPatientInfo(accessToken, clientPidWithDate,accessTok);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LoaderManager.getInstance().hide();
                ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));

            }

            @Override
            public void onResponse(Call call, Response response) {
                String currentTime = DateUtils.formatNow("HH:mm:ss");
                LoaderManager.getInstance().hide();
                AppUtils.logMessage("LinkProviderImpl","getPatientInfo Reps: response.code(): " + response.code());
                AppUtils.logMessage("LinkProviderImpl","getPatientInfo Reps: response.body(): " + response.body());
                // Only 2xx bodies are parsed; other codes just hide the loader.
                if(response.isSuccessful()){
                    // Gson returns null for a null or empty body, which leads to the "information
                    // not received" toast below.
                    PatientInfoResponse patientInfoResponse = new Gson().fromJson((String)response.body(), PatientInfoResponse.class);
                    AppUtils.logMessage("LinkProviderImpl","getPatientInfo Resp: "+new Gson().toJson(patientInfoResponse));

                    if(patientInfoResponse!=null){
                        // When the server reports an error object, its message is toasted and the
                        // view is not updated.
                        if(patientInfoResponse.getError()!=null){
                            ToastHelper.getInstance().show((Activity) context, patientInfoResponse.getError().getMessage());
                        }else {
                            view.setPatientInfo(patientInfoResponse);
                        }
                    }else{
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.Patient_information_not_received_from_ABHA_server));
                    }
                }
            }
        });
    }
    /**
     * Hands the refreshed token to requestState.
     */
    @Override
    public void getState() {
        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String accessToken, int statusCode, String errorMessage) {
                requestState(accessToken);
            }
        }).refreshToken();
    }

    /**
     * Unlike the other requests, this one sends no client id and no login token, only the
     * refreshed token.
     */
    public void requestState(String accessToken) {
        if (!NetworkUtils.isConnected()) {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
            return;
        }
        LoaderManager.getInstance().show();
        AppUtils.logMessage("LinkProviderImpl","getState Req: ");
        HealthApi hmsAPIClient = CmApiFactory.create("https://api.records.example/").withToken("");
        Call<String> call = hmsAPIClient.loadStates(accessToken);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LoaderManager.getInstance().hide();
                ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));

            }

            @Override
            public void onResponse(Call call, Response response) {
                String currentTime = DateUtils.formatNow("HH:mm:ss");
                AppUtils.logMessage("LinkProviderImpl", "getState Reps: response.body(): " + response.body());
                AppUtils.logMessage("LinkProviderImpl", "getState Reps: response.code(): " + response.code());
                LoaderManager.getInstance().hide();
                if (response.isSuccessful()) {
                    try {
                        ErrorModel errorModel = new ErrorModel();
                        // Same envelope as the district response: a positive errorCode means toast
                        // the message, otherwise responseData is a JSON array string.
                        errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);

                        if (errorModel.getErrorCode() > 0) {
                            ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                        } else {
                            StateDistrictResponse stateDistrictResponse = new StateDistrictResponse();

                            AppUtils.logMessage("LinkProviderImpl", "getState Resp: " + new Gson().toJson(stateDistrictResponse));

                            // The first entry is a "Select State" placeholder with code "0", so
                            // list positions are shifted by one against the server array.
                            ArrayList<NameCodeWrapper> stateList = new ArrayList<NameCodeWrapper>();

                            NameCodeWrapper bean = new NameCodeWrapper();
                            bean.setName("Select State");
                            bean.setCode("0");
                            stateList.add(bean);

                            // Each element must have "stateName" and "stateCode"; a missing key
                            // aborts the whole list through the catch below.
                            JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                            AppUtils.logMessage("LinkProviderImpl", "jsonArray.length(): " + jsonArray.length());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                NameCodeWrapper state = new NameCodeWrapper();
                                state.setName(jsonObject.getString("stateName"));
                                state.setCode(jsonObject.getString("stateCode"));
                                stateList.add(state);
                            }
                            AppUtils.logMessage("LinkProviderImpl", "getState Resp:stateList.size(): " + stateList.size());
                            if (stateList.size() > 0) {
                                view.setState(stateList);
                            }
                        }

                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }

                }
            }
        });


    }


    /**
     * The auth token goes first. The login token is sent with a "Bearer " prefix (a stored "abc"
     * becomes "Bearer abc"), and it stays empty with no prefix when the map has no entry.
     */
    public void requestGovernmentProgram(String authToken) {
        if (!NetworkUtils.isConnected()) {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
            return;
        }
        LoaderManager.getInstance().show();
        try {
            String apiEndpoint = DriefCaseApplication.getApiEndpoint();
            // Typed as Hashtable<String, CheckUserLoginStatusResponse>, so the lookup below needs
            // no cast.
            Hashtable<String, CheckUserLoginStatusResponse> pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
            String accessTok = "";
            if (pendingRequestMap.get(apiEndpoint.trim()) != null) {
                CheckUserLoginStatusResponse checkUserLoginStatusResponse = pendingRequestMap.get(apiEndpoint.trim());
                accessTok = "Bearer " + checkUserLoginStatusResponse.getAccessToken();
            }
            AppUtils.logMessage("LinkProviderImpl","getUserGovernmentProgram Req: ");

            String clientPidWithDate =DriefCaseApplication.mobileNumber+"_"+ DateUtils.formatNow("ddMM");

            HealthApi hmsAPIClient = CmApiFactory.create("https://api.records.example/").withToken("");
            // Sends the auth token, the client id and the prefixed login token.
            Call<String> call = hmsAPIClient.getGovtPrograms(authToken,clientPidWithDate,accessTok);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Any transport failure hides the loader and shows the generic network-error
                    // toast.
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String currentTime = DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.getInstance().hide();
                    try {
                        AppUtils.logMessage("LinkProviderImpl","getUserGovernmentProgram Reps: response.body(): " + response.body());
                        AppUtils.logMessage("LinkProviderImpl","getUserGovernmentProgram Reps: response.code(): " + response.code());
                        if(response.isSuccessful()){
                            try{
                                // The body carries an error field and a userGovtProgramDetails
                                // list. Exceptions while reading either are logged by the inner
                                // catch, and the view is not updated.
                                GovernmentProgramResponse governmentProgramResponse = new Gson().fromJson((String)response.body(), GovernmentProgramResponse.class);
                                AppUtils.logMessage("LinkProviderImpl","getUserGovernmentProgram Reps: response.code()--> "+new Gson().toJson(governmentProgramResponse));
                                if(governmentProgramResponse.getError()!=null){
                                    ToastHelper.getInstance().show((Activity) context, governmentProgramResponse.getError().getMessage());
                                }else {

                                    // Copies city, telephone, the HIP flag and the identifier into
                                    // ProviderDetail, the same type ProvidersCallback builds, so
                                    // the view gets one shape for both lists.
                                    ArrayList<ProviderDetail> providerList = new ArrayList<>();
                                    for (int i = 0; i < governmentProgramResponse.userGovtProgramDetails.size(); i++) {
                                        ProviderDetail bean = new ProviderDetail();
                                        bean.setCity(governmentProgramResponse.userGovtProgramDetails.get(i).getCity());
                                        bean.setTelephone(governmentProgramResponse.userGovtProgramDetails.get(i).getTelephone());
                                        bean.setHIP(governmentProgramResponse.userGovtProgramDetails.get(i).isHIP());
                                        bean.setIdentifier(governmentProgramResponse.userGovtProgramDetails.get(i).getIdentifier());
                                        providerList.add(bean);
                                    }
                                    // Called even when the details list is empty, so the view can
                                    // clear what it shows.
                                    view.setGovernmentProgram(providerList);
                                }

                            }catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while building or enqueuing the call; response-time
            // errors are handled inside the callback.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }


}
