/*
 * Runs the health-record network calls for an upload screen: checking and adding a care context,
 * fetching a new care context reference number, and loading the ABHA address list in two forms.
 * Each public method first checks connectivity and shows the network error toast when offline.
 * Otherwise it logs the request and asks AuthTokenManager for a fresh token; only inside that
 * callback does it build a Retrofit service against ABHA_SERVICE_URL and enqueue the call. Replies
 * arrive as raw strings, parsed with JSONObject or Gson, and results go to the UploadDocumentView
 * or to a toast. The shared ProgressLoader is shown before some calls and dismissed in their
 * callbacks.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AddCareContextDocumentUploadRequest;
import apps.driefcase.com.model.AddCareContextDocumentUploadResponse;
import apps.driefcase.com.model.CheckAddCareContextStatusRequest;
import apps.driefcase.com.model.GetCareContextReferenceNumberReq;
import apps.driefcase.com.model.GetCareContextReferenceNumberResp;
import apps.driefcase.com.model.MainUserIdRequest;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import apps.driefcase.com.model.AbhaAddressDetails;
import org.json.JSONArray;

public class UploadDocumentApiImpl implements UploadDocumentApi {
    /**
     * Base URL for every Retrofit service built in this class.
     */
    static final String ABHA_SERVICE_URL = "https://cm.service.example/";
    /**
     * Supplies string resources and is cast to Activity for every toast, so it must be an Activity
     * or the cast throws.
     */
    Context context;
    /**
     * Receives the successful results: care context added, the new reference number, and both
     * forms of the address list.
     */
    UploadDocumentView view;

    public UploadDocumentApiImpl(Context context, UploadDocumentView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Runs inside the token callback of getHealthIdList and sends the request with that token;
     * HealthIdCallback handles the reply.
     */
    private void fetchHealthIdList(MainUserIdRequest request, String token, int code, String message) {
        // The stream name from AppUtils travels as the second argument of getAbhaAddressList.
        String startTime = AppUtils.buildLogStreamName();
        //call retrofit api
        String store = new Gson().toJson(request);
        AbhaServiceApi apiService = RetrofitClient.createService(ABHA_SERVICE_URL, AbhaServiceApi.class);
        retrofit2.Call<String> call = apiService.getAbhaAddressList(token, startTime, request);
        call.enqueue(new HealthIdCallback(this));
    }

    /**
     * Sends the same request to the same endpoint as fetchHealthIdList, but UserHealthIdCallback
     * handles the reply, and that callback also dismisses the loader shown by getUserHealthIdList.
     */
    private void fetchUserHealthIdList(MainUserIdRequest request, String token, int code, String message) {
        String startTime = AppUtils.buildLogStreamName();
        //call retrofit api
        String store = new Gson().toJson(request);
        AbhaServiceApi apiService = RetrofitClient.createService(ABHA_SERVICE_URL, AbhaServiceApi.class);
        retrofit2.Call<String> call = apiService.getAbhaAddressList(token, startTime, request);
        call.enqueue(new UserHealthIdCallback(this));
    }

    /**
     * Asks the service whether a care context link went through; the loader stays up until the
     * reply, which then either calls view.onCareContextAdded or toasts the server's message.
     */
    @Override
    public void checkAddCareContextStatus(CheckAddCareContextStatusRequest request) {
        if (NetworkUtils.isConnected()) {
            ProgressLoader.getInstance().show();
            String json = new Gson().toJson(request);
            AppUtils.logMessage("UploadDocumentApiImpl", "CheckAddCareContextStatus Req: " + json);
            // The Retrofit call is built inside the token callback, so it only runs with the token
            // that AuthTokenManager delivers.
            new AuthTokenManager(context, (token, code, message) -> {
                //call retrofit api
                String store = new Gson().toJson(request);
                AbhaServiceApi apiService = RetrofitClient.createService(ABHA_SERVICE_URL, AbhaServiceApi.class);
                retrofit2.Call<String> call = apiService.checkAddCareContextStatus(token, request);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        DateUtils.formatNow("HH:mm:ss");
                        // The loader is dismissed before any status check or parsing, so neither a
                        // non-success status nor a parse error leaves it on screen.
                        ProgressLoader.getInstance().dismiss();
                        AppUtils.logMessage("UploadDocumentApiImpl", "CheckAddCareContextStatus Resp--> " + response.body());
                        // A non-success status ends here, with no toast and no view call.
                        if (response.isSuccessful()) {
                            try {
                                // The body must be a JSON object holding a boolean isError; a null
                                // body, non-JSON text or a missing key throws and is only logged
                                // in the catch below.
                                JSONObject jsonObject = new JSONObject(response.body());
                                boolean isError = jsonObject.getBoolean("isError");
                                if (isError) {
                                    String message = jsonObject.getString("message");
                                    // Any server message containing "already linked" is replaced
                                    // by the localized already-linked text; other messages are
                                    // shown as sent.
                                    if (message.contains("already linked")) {
                                        message = context.getString(R.string.ABHA_Address_already_linked_to_other_account);
                                    }
                                    ToastHelper.getInstance().showMessage((Activity) context, message);
                                } else {
                                    view.onCareContextAdded();
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ProgressLoader.getInstance().dismiss();
                        ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
                    }
                });
            }).refreshToken();
        } else {
            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Loads the ABHA address list without showing the progress loader; HealthIdCallback delivers
     * the list through onHealthDetailsLoaded.
     */
    @Override
    public void getHealthIdList() {
        if (NetworkUtils.isConnected()) {
            // The request is sent as built by its no-argument constructor; no fields are set here.
            MainUserIdRequest request = new MainUserIdRequest();
            String json = new Gson().toJson(request);
            AppUtils.logMessage("UploadDocumentApiImpl", "getHealthIdList Req: " + json);

            new AuthTokenManager(context, (token, code, message) -> fetchHealthIdList(request, token, code, message)).refreshToken();
        } else {
            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }


    /**
     * Requests a new care context reference number for the current app user and passes it to
     * view.onCareContextReferenceReceived.
     */
    @Override
    public void getCareContextRefNumber() {
        if (NetworkUtils.isConnected()) {
            new ArrayList<>();
            ProgressLoader.getInstance().show();
            GetCareContextReferenceNumberReq req = new GetCareContextReferenceNumberReq();
            // The user id from DriefCaseApplication is the only field set on this request.
            req.setUserId(DriefCaseApplication.getAppUserId());
            String json = new Gson().toJson(req);
            AppUtils.logMessage("UploadDocumentApiImpl", "getCareContextRefNumber Req: " + json);
            new AuthTokenManager(context, (token, code, message) -> {
                //call retrofit api
                String store = new Gson().toJson(req);
                AbhaServiceApi apiService = RetrofitClient.createService(ABHA_SERVICE_URL, AbhaServiceApi.class);
                retrofit2.Call<String> call = apiService.getCareContextReferenceNumber(token, req);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        DateUtils.formatNow("HH:mm:ss");
                        // The loader is dismissed first, so a non-success status, which is
                        // otherwise ignored, still clears it.
                        ProgressLoader.getInstance().dismiss();
                        AppUtils.logMessage("UploadDocumentApiImpl", "getCareContextRefNumber response.body(): " + response.body());
                        if (response.isSuccessful()) {
                            GetCareContextReferenceNumberResp referenceResponse = new GetCareContextReferenceNumberResp();
                            referenceResponse = new Gson().fromJson(response.body(), GetCareContextReferenceNumberResp.class);
                            String json = new Gson().toJson(referenceResponse);
                            AppUtils.logMessage("UploadDocumentApiImpl", "getCareContextRefNumber Resp: " + json);
                            // Only an error block with a nonzero code is treated as failure; a
                            // missing error block, or an error code of 0, delivers the reference
                            // number to the view.
                            if (referenceResponse.getErrors() != null && referenceResponse.getErrors().getErrorCode() != 0) {
                                ToastHelper.getInstance().showMessage((Activity) context, referenceResponse.getErrors().getErrorMessage());
                            } else {
                                view.onCareContextReferenceReceived(referenceResponse.getNewCareContextReferenceNumber());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A transport failure clears the loader and shows the generic network
                        // error instead of a server message.
                        ProgressLoader.getInstance().dismiss();
                        ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
                    }
                });
            }).refreshToken();
        } else {
            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }


    /**
     * Works like getHealthIdList, but shows the loader and delivers the addresses as a String
     * array through onAbhaAddressesLoaded.
     */
    @Override
    public void getUserHealthIdList() {
        if (NetworkUtils.isConnected()) {
            ProgressLoader.getInstance().show();
            MainUserIdRequest request = new MainUserIdRequest();
            String json = new Gson().toJson(request);
            AppUtils.logMessage("UploadDocumentApiImpl", "getUserHealthIdList Req: " + json);

            // The loader shown above is dismissed by UserHealthIdCallback once the reply or the
            // failure arrives.
            new AuthTokenManager(context, (token, code, message) -> fetchUserHealthIdList(request, token, code, message)).refreshToken();
        } else {
            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Links an uploaded document to a care context. The loader and the toasts appear only when the
     * view holds more than one health detail, so with a single entry the only visible results are
     * the offline toast and onCareContextAdded.
     */
    @Override
    public void addCareContext(AddCareContextDocumentUploadRequest request) {
        if (NetworkUtils.isConnected()) {
            // With zero or one health details no loader is shown, although the callbacks still
            // call dismiss.
            if (view.getHealthDetails().size() > 1) {
                ProgressLoader.getInstance().show();
            }
            String json = new Gson().toJson(request);
            AppUtils.logMessage("UploadDocumentApiImpl", "addCareContext Req: " + json);
            new AuthTokenManager(context, (token, code, message) -> {
                //call retrofit api
                String store = new Gson().toJson(request);
                AbhaServiceApi apiService = RetrofitClient.createService(ABHA_SERVICE_URL, AbhaServiceApi.class);
                retrofit2.Call<String> call = apiService.addCareContext(token, request);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        DateUtils.formatNow("HH:mm:ss");
                        ProgressLoader.getInstance().dismiss();
                        AppUtils.logMessage("UploadDocumentApiImpl", "getCareContextRefNumber response.body(): " + response.body());
                        // Any exception from parsing or from the view is printed and swallowed, so
                        // the view is not called.
                        try {
                            if (response.isSuccessful()) {
                                AddCareContextDocumentUploadResponse careContextResponse = new AddCareContextDocumentUploadResponse();
                                careContextResponse = new Gson().fromJson(response.body(), AddCareContextDocumentUploadResponse.class);
                                String json = new Gson().toJson(careContextResponse);
                                AppUtils.logMessage("UploadDocumentApiImpl", "addCareContext Resp: " + json);
                                // The count is read again at reply time rather than captured when
                                // the call began.
                                int documentCount = view.getHealthDetails().size();
                                // A nonzero errorCode means failure; its message is toasted only
                                // when there are several entries, and otherwise the failure passes
                                // silently.
                                if (careContextResponse.getErrorCode() != 0) {
                                    if (documentCount > 1) {
                                        ToastHelper.getInstance().showMessage((Activity) context, careContextResponse.getErrorMessage());
                                    }
                                } else {
                                    if (documentCount > 1) {
                                        ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.The_document_will_be_linked_to_ABHA_after_processing));
                                    }
                                    // On success this is called whatever the count, so a
                                    // single-entry flow still moves on.
                                    view.onCareContextAdded();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ProgressLoader.getInstance().dismiss();
                        // The same count rule applies to transport failures: with one entry no
                        // network error toast appears.
                        if (view.getHealthDetails().size() > 1) {
                            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
                        }
                    }
                });
            }).refreshToken();
        } else {
            ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Parses the reply for getHealthIdList into AbhaAddressDetails and hands the list to
     * onHealthDetailsLoaded. It never touches the progress loader.
     */
    static class HealthIdCallback implements Callback<String> {
        final UploadDocumentApiImpl outer;

        HealthIdCallback(UploadDocumentApiImpl outer) {
            this.outer = outer;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            DateUtils.formatNow("HH:mm:ss");
            AppUtils.logMessage("UploadDocumentApiImpl", "getHealthIdList Resp: " + response.body());
            // Only a success status with a non-null body is parsed; anything else is dropped
            // without a toast.
            if (response.isSuccessful() && response.body() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // Without an error key nothing is shown or delivered. JSON null reads back
                    // from getString as the text "null", which is why the value is compared as a
                    // string.
                    if (jsonObject.has("error")) {
                        String error = jsonObject.getString("error");
                        if (!error.equalsIgnoreCase("null")) {
                            ToastHelper.getInstance().showMessage((Activity) outer.context, jsonObject.getString("error"));
                        } else if (jsonObject.has("abhaList")) {
                            ArrayList<AbhaAddressDetails> healthList = new ArrayList<>();
                            String abha = jsonObject.getString("abhaList");
                            // An abhaList of null still reaches the view, as an empty list.
                            if (!abha.equalsIgnoreCase("null")) {
                                JSONArray jarray = jsonObject.getJSONArray("abhaList");
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject object = jarray.getJSONObject(i);
                                    AbhaAddressDetails details = new AbhaAddressDetails();
                                    // Every entry is kept, including empty or "null" addresses; an
                                    // entry without abhaAddress throws and ends in the catch
                                    // below.
                                    details.setAbhaAddress(object.getString("abhaAddress"));
                                    healthList.add(details);
                                }
                            }
                            outer.view.onHealthDetailsLoaded(healthList);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including a body that is not JSON, shows one generic
                    // response-error toast and no view call.
                    ToastHelper.getInstance().showMessage((Activity) outer.context, outer.context.getString(R.string.something_went_wrong_in_response));
                }
            }
        }

        /**
         * Transport failures are ignored here: no toast and no view call.
         */
        @Override
        public void onFailure(Call<String> call, Throwable t) {

        }
    }

    /**
     * Parses the reply for getUserHealthIdList like HealthIdCallback, but it dismisses the loader,
     * drops blank or "null" addresses and gives the view a String array.
     */
    static class UserHealthIdCallback implements Callback<String> {
        final UploadDocumentApiImpl outer;

        UserHealthIdCallback(UploadDocumentApiImpl outer) {
            this.outer = outer;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            DateUtils.formatNow("HH:mm:ss");
            // Dismissed first, so every reply clears the loader whatever its status or content.
            ProgressLoader.getInstance().dismiss();
            AppUtils.logMessage("UploadDocumentApiImpl", "getUserHealthIdList Resp: " + response.body());
            // A non-success status or a null body produces neither a toast nor a view callback; a
            // network failure shows the network error.
            if (response.isSuccessful() && response.body() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.has("error")) {
                        String error = jsonObject.getString("error");
                        if (!error.equalsIgnoreCase("null")) {
                            ToastHelper.getInstance().showMessage((Activity) outer.context, jsonObject.getString("error"));
                        } else if (jsonObject.has("abhaList")) {
                            ArrayList<AbhaAddressDetails> healthList = new ArrayList<>();
                            String abha = jsonObject.getString("abhaList");
                            if (!abha.equalsIgnoreCase("null")) {
                                JSONArray jarray = jsonObject.getJSONArray("abhaList");
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject object = jarray.getJSONObject(i);
                                    String address = object.getString("abhaAddress");
                                    // Entries that are empty or read as "null" in any case are
                                    // skipped; for example, addresses ["p1", "", "NULL"] give one
                                    // item.
                                    if (!address.isEmpty() && !address.equalsIgnoreCase("null")) {
                                        AbhaAddressDetails details = new AbhaAddressDetails();
                                        details.setAbhaAddress(object.getString("abhaAddress"));
                                        healthList.add(details);
                                    }
                                }
                            }
                            // The array is sized to the filtered list, so an empty list sends a
                            // zero-length array; both branches call the view the same way.
                            String[] items = new String[healthList.size()];
                            if (healthList.isEmpty()) {
                                outer.view.onAbhaAddressesLoaded(items);
                            } else {
                                for (int j = 0; j < healthList.size(); j++) {
                                    items[j] = healthList.get(j).getAbhaAddress();
                                }
                                outer.view.onAbhaAddressesLoaded(items);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure still leaves the loader dismissed, since dismiss ran before
                    // the try.
                    ToastHelper.getInstance().showMessage((Activity) outer.context, outer.context.getString(R.string.something_went_wrong_in_response));
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Unlike HealthIdCallback, a transport failure here clears the loader and shows the
            // network error.
            ProgressLoader.getInstance().dismiss();
            ToastHelper.getInstance().showMessage((Activity) outer.context, outer.context.getResources().getString(R.string.alert_network_error));
        }
    }
}
