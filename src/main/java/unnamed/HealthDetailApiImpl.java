/*
 * Sends health-record linking requests to a remote service and reports the results through a
 * listener or as on-screen messages. Each public call first checks for a network, then builds or
 * takes a request and asks AuthTokenManager to refresh a token. The Retrofit call is enqueued only
 * inside that token callback, so both the request and its response handling run asynchronously.
 * Response bodies are read as JSON text, parsed with Gson or org.json, and routed to
 * HealthDetailListener methods or to toasts. The health-id list call hands its reply to
 * UserHealthIdCallback, which can chain back into getHealthIdListWithCareContextRefNumber, so the
 * two classes share this object's context and listener.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.AddCareContextReponse;
import apps.driefcase.com.model.AddCareContextRequest;
import apps.driefcase.com.model.CareContextResponse;
import apps.driefcase.com.model.CheckAddCareContextStatusRequest;
import apps.driefcase.com.model.GetCareContextRefNumberRequest;
import apps.driefcase.com.model.GetHealthIdListResponse;
import apps.driefcase.com.model.MainUserIdRequest;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both fields are package-visible so UserHealthIdCallback can read them through its owner
 * reference.
 */
public class HealthDetailApiImpl implements HealthDetailApi {
    /**
     * Must be an Activity, because every message path casts it to Activity for ToastHelper; any
     * other Context fails with ClassCastException when a message is shown. It is also used for
     * string lookups and for starting activities.
     */
    Context context;
    /**
     * Receives the success results of every call; it is set once in the constructor and not
     * reassigned in this class.
     */
    HealthDetailListener listener;

    public HealthDetailApiImpl(Context context, HealthDetailListener healthDetailListener) {
        this.context = context;
        this.listener = healthDetailListener;
    }

    /**
     * Asks the server for the status of an added care context; unlike the other calls it shows no
     * progress loader. The listener is called only when isError reads as false. When isError is
     * true the server message is shown, and a reply without isError, or with a non-2xx status,
     * produces no message and no listener call.
     */
    @Override
    public void checkCareContextStatus(final CheckAddCareContextStatusRequest checkAddCareContextStatusRequest) {
        // Without a network, control skips to the toast at the end: no token is refreshed and no
        // request is sent.
        if (NetworkUtils.isNetworkAvailable()) {
            AppUtils.logMessage("HealthDetailApiImpl", "CheckAddCareContextStatus Req: " + new Gson().toJson(checkAddCareContextStatusRequest));
            // The request can only be sent once refreshToken delivers a token to onTokenReceived,
            // so all network work happens inside this callback.
            new AuthTokenManager(this.context, new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int errorCode, String errorMessage) {
                    // The serialized request is passed to createService and is also sent as the
                    // call body, with the token as the first argument.
                    AbhaAddressApiFactory.getClient("").createService(new Gson().toJson(checkAddCareContextStatusRequest)).checkAddCareContextStatus(token, checkAddCareContextStatusRequest).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable th) {
                            ToastHelper.getInstance().showMessage((Activity) HealthDetailApiImpl.this.context, HealthDetailApiImpl.this.context.getResources().getString(R.string.alert_network_error));
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            DateUtils.formatNow("HH:mm:ss");
                            AppUtils.logMessage("HealthDetailApiImpl", "CheckAddCareContextStatus Resp: " + ((String) response.body()));
                            // Only 2xx replies are parsed, and the body is expected to be JSON
                            // text.
                            if (response.isSuccessful()) {
                                try {
                                    JSONObject replyJson = new JSONObject((String) response.body());
                                    if (replyJson.has("isError")) {
                                        String string = HealthDetailApiImpl.this.context.getString(R.string.something_went_wrong);
                                        // Falls back to the generic message when message is
                                        // absent, empty or the text null in any case; for example
                                        // {"isError":true,"message":"null"} shows
                                        // something_went_wrong.
                                        if (replyJson.has("message") && !replyJson.getString("message").isEmpty() && !replyJson.getString("message").equalsIgnoreCase("null")) {
                                            string = replyJson.getString("message");
                                        }
                                        // getBoolean throws if isError can't be read as a boolean;
                                        // the catch below turns that into the generic toast.
                                        if (replyJson.getBoolean("isError")) {
                                            ToastHelper.getInstance().showMessage((Activity) HealthDetailApiImpl.this.context, string);
                                        } else {
                                            HealthDetailApiImpl.this.listener.onCareContextStatusSuccess();
                                        }
                                    }
                                } catch (Exception e) {
                                    // A parse failure is logged and shown as the generic error,
                                    // and the listener is not called.
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                    ToastHelper.getInstance().showMessage((Activity) HealthDetailApiImpl.this.context, HealthDetailApiImpl.this.context.getString(R.string.something_went_wrong));
                                }
                            }
                        }
                    });
                }
            }).refreshToken();
            // Returns so the offline toast below runs only when no network was found.
            return;
        }
        ToastHelper.getInstance().showMessage((Activity) this.context, this.context.getResources().getString(R.string.alert_network_error));
    }

    /**
     * Adds a care context to link documents. Every handled 2xx body ends in onCareContextAdded:
     * with the request id and display text on success, or with two empty strings after a server
     * error or a parse failure. A transport failure shows a toast only.
     */
    @Override
    public void addCareContext(final AddCareContextRequest addCareContextRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            // Shown before the token refresh; both callbacks below dismiss it, so each path that
            // ends the request must keep that call.
            ProgressLoader.getInstance().show();
            AppUtils.logMessage("HealthDetailApiImpl", "addCareContext Req: " + new Gson().toJson(addCareContextRequest));
            new AuthTokenManager(this.context, new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int errorCode, String errorMessage) {
                    AbhaAddressApiFactory.getClient("").createService(new Gson().toJson(addCareContextRequest)).addCareContext(token, addCareContextRequest).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable th) {
                            // Transport failures show a message but do not notify the listener.
                            ProgressLoader.getInstance().dismiss();
                            ToastHelper.getInstance().showMessage((Activity) HealthDetailApiImpl.this.context, HealthDetailApiImpl.this.context.getResources().getString(R.string.unable_to_get_the_data_from_server));
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            DateUtils.formatNow("HH:mm:ss");
                            // Dismissed before the status check, so a non-2xx reply also clears
                            // the loader.
                            ProgressLoader.getInstance().dismiss();
                            AppUtils.logMessage("HealthDetailApiImpl", "getCareContextRefNumber response.body(): " + ((String) response.body()));
                            if (response.isSuccessful()) {
                                try {
                                    AddCareContextReponse addCareContextReponse = new Gson().fromJson((String) response.body(), AddCareContextReponse.class);
                                    AppUtils.logMessage("HealthDetailApiImpl", "addCareContext Resp: " + new Gson().toJson(addCareContextReponse));
                                    // isError is read as a field of the Gson model, and the server
                                    // message is shown unchanged.
                                    if (addCareContextReponse.isError) {
                                        ToastHelper.getInstance().showMessage((Activity) HealthDetailApiImpl.this.context, addCareContextReponse.getMessage());
                                        HealthDetailApiImpl.this.listener.onCareContextAdded("", "");
                                        return;
                                    }
                                    ToastHelper.getInstance().showMessage((Activity) HealthDetailApiImpl.this.context, HealthDetailApiImpl.this.context.getString(R.string.your_documents_will_be_linked_in_few_mins));
                                    // A null result throws here after the success toast is already
                                    // shown; the catch then shows the generic error and passes
                                    // empty strings.
                                    HealthDetailApiImpl.this.listener.onCareContextAdded(addCareContextReponse.result.getRequestId(), addCareContextReponse.result.getCareContextDisplayText());
                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                    ToastHelper.getInstance().showMessage((Activity) HealthDetailApiImpl.this.context, HealthDetailApiImpl.this.context.getString(R.string.something_went_wrong));
                                    HealthDetailApiImpl.this.listener.onCareContextAdded("", "");
                                }
                            }
                        }
                    });
                }
            }).refreshToken();
            return;
        }
        ToastHelper.getInstance().showMessage((Activity) this.context, this.context.getResources().getString(R.string.alert_network_error));
    }

    /**
     * Fetches the user's ABHA addresses. The three arguments are only carried into
     * UserHealthIdCallback, which decides whether to return the address list or go on to the
     * care-context lookup.
     */
    @Override
    public void getUserHealthIdList(final boolean withCareContext, final ArrayList documentList, final String memberId) {
        if (NetworkUtils.isNetworkAvailable()) {
            ProgressLoader.getInstance().show();
            // The request is sent with its default contents; nothing is set on it here.
            final MainUserIdRequest mainUserIdRequest = new MainUserIdRequest();
            AppUtils.logMessage("HealthDetailApiImpl", "getUserHealthIdList Req: " + new Gson().toJson(mainUserIdRequest));
            new AuthTokenManager(this.context, new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int errorCode, String errorMessage) {
                    // Only forwards the token, so the response handling lives in
                    // requestUserHealthIdList and its callback class.
                    requestUserHealthIdList(mainUserIdRequest, withCareContext, documentList, memberId, token, errorCode, errorMessage);
                }
            }).refreshToken();
            return;
        }
        ToastHelper.getInstance().showMessage((Activity) this.context, this.context.getResources().getString(R.string.alert_network_error));
    }

    /**
     * Gets care-context reference numbers for the given documents and passes the parsed care
     * context to onCareContextReceived.
     */
    @Override
    public void getCareContextRefNumber(ArrayList documentList) {
        if (NetworkUtils.isNetworkAvailable()) {
            ProgressLoader.getInstance().show();
            // The user id is read from application state at call time, not taken from a parameter.
            final GetCareContextRefNumberRequest getCareContextRefNumberRequest = new GetCareContextRefNumberRequest();
            getCareContextRefNumberRequest.setUserId(DriefCaseApplication.getAppUserId());
            getCareContextRefNumberRequest.setDocumentList(documentList);
            AppUtils.logMessage("HealthDetailApiImpl", "getCareContextRefNumber Req: " + new Gson().toJson(getCareContextRefNumberRequest));
            new AuthTokenManager(this.context, new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int errorCode, String errorMessage) {
                    AbhaAddressApiFactory.getClient("").createService(new Gson().toJson(getCareContextRefNumberRequest)).getCareContextRefNumber(token, getCareContextRefNumberRequest).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable th) {
                            ProgressLoader.getInstance().dismiss();
                            ToastHelper.getInstance().showMessage((Activity) HealthDetailApiImpl.this.context, HealthDetailApiImpl.this.context.getResources().getString(R.string.alert_network_error));
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            DateUtils.formatNow("HH:mm:ss");
                            ProgressLoader.getInstance().dismiss();
                            AppUtils.logMessage("HealthDetailApiImpl", "getCareContextRefNumber response.body(): " + ((String) response.body()));
                            if (response.isSuccessful()) {
                                // A 2xx body is parsed straight into CareContextResponse; a
                                // non-2xx reply produces no message and no listener call.
                                CareContextResponse careContextResponse = new Gson().fromJson((String) response.body(), CareContextResponse.class);
                                AppUtils.logMessage("HealthDetailApiImpl", "getCareContextRefNumber Resp: " + new Gson().toJson(careContextResponse));
                                HealthDetailApiImpl.this.listener.onCareContextReceived(careContextResponse.getCareContext());
                            }
                        }
                    });
                }
            }).refreshToken();
            return;
        }
        ToastHelper.getInstance().showMessage((Activity) this.context, this.context.getResources().getString(R.string.alert_network_error));
    }

    /**
     * Looks up token-ready health ids for one member, together with the care context for the
     * documents. It is called directly or from UserHealthIdCallback when withCareContext is set.
     * If ids are found, the listener gets the care context and then the ids. If the member has
     * entries but none is token-ready, a setup dialog opens. If the member has no entries, the
     * user is asked to add an ABHA address.
     */
    public void getHealthIdListWithCareContextRefNumber(ArrayList documentList, final String memberId) {
        if (NetworkUtils.isNetworkAvailable()) {
            ProgressLoader.getInstance().show();
            final GetCareContextRefNumberRequest getCareContextRefNumberRequest = new GetCareContextRefNumberRequest();
            getCareContextRefNumberRequest.setUserId(DriefCaseApplication.getAppUserId());
            getCareContextRefNumberRequest.setDocumentList(documentList);
            AppUtils.logMessage("HealthDetailApiImpl", "getHealthIdListWithCareContextRefNumber Req: " + new Gson().toJson(getCareContextRefNumberRequest));
            new AuthTokenManager(this.context, new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int errorCode, String errorMessage) {
                    // Here the request object comes first and the token second, followed by a
                    // fixed string argument.
                    AbhaAddressApiFactory.getClient("").createService(new Gson().toJson(getCareContextRefNumberRequest)).getHealthIdListWithCareContextRefNumber(getCareContextRefNumberRequest, token, "5.77").enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable th) {
                            ProgressLoader.getInstance().dismiss();
                            ToastHelper.getInstance().showMessage((Activity) HealthDetailApiImpl.this.context, HealthDetailApiImpl.this.context.getResources().getString(R.string.alert_network_error));
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            DateUtils.formatNow("HH:mm:ss");
                            ProgressLoader.getInstance().dismiss();
                            AppUtils.logMessage("HealthDetailApiImpl", "getHealthIdListWithCareContextRefNumber response.body(): " + ((String) response.body()));
                            if (response.isSuccessful()) {
                                AppUtils.logMessage("HealthDetailApiImpl", "getHealthIdListWithCareContextRefNumber response.code(): " + response.code());
                                GetHealthIdListResponse getHealthIdListResponse = new Gson().fromJson((String) response.body(), GetHealthIdListResponse.class);
                                AppUtils.logMessage("HealthDetailApiImpl", "getHealthIdListWithCareContextRefNumber Resp: " + new Gson().toJson(getHealthIdListResponse));
                                ArrayList healthIds = new ArrayList();
                                boolean memberFound = false;
                                if (getHealthIdListResponse.getHealthIdList().size() > 0) {
                                    for (int i = 0; i < getHealthIdListResponse.getHealthIdList().size(); i++) {
                                        // Member ids match after both sides are trimmed and case
                                        // is ignored, so " ab12 " matches "AB12". Each matching
                                        // entry sets memberFound, but only entries with
                                        // isTokenAvailable add their id.
                                        if (getHealthIdListResponse.getHealthIdList().get(i).getMemberId().trim().equalsIgnoreCase(memberId.trim())) {
                                            memberFound = true;
                                            if (getHealthIdListResponse.getHealthIdList().get(i).isTokenAvailable) {
                                                healthIds.add(getHealthIdListResponse.getHealthIdList().get(i).getId());
                                            }
                                        }
                                    }
                                }
                                // For example, two entries for the member with one token-ready
                                // give a one-element array. If neither is token-ready, memberFound
                                // is true but the list is empty, which opens the setup dialog.
                                if (memberFound) {
                                    String[] healthIdArray = new String[healthIds.size()];
                                    for (int i2 = 0; i2 < healthIds.size(); i2++) {
                                        healthIdArray[i2] = (String) healthIds.get(i2);
                                    }
                                    // The care context is delivered before the ids, so
                                    // onCareContextReceived always runs first.
                                    if (healthIds.size() > 0) {
                                        HealthDetailApiImpl.this.listener.onCareContextReceived(getHealthIdListResponse.getCareContext());
                                        HealthDetailApiImpl.this.listener.onHealthIdsReceived(healthIdArray);
                                        return;
                                    }
                                    // Cancel does nothing. Confirm opens LinkAbhaFragment in the
                                    // running navigation activity, or starts that activity when no
                                    // instance is available.
                                    DialogCallback dialogCallback = new DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                            if (AppNavigationActivity.getInstance() != null) {
                                                AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
                                            } else {
                                                HealthDetailApiImpl.this.context.startActivity(new Intent(HealthDetailApiImpl.this.context, AppNavigationActivity.class));
                                            }
                                        }
                                    };
                                    new PermissionDialog(HealthDetailApiImpl.this.context, dialogCallback, "Incomplete Locker Setup", HealthDetailApiImpl.this.context.getString(R.string.complete_locker_setup_to_link_document), "Setup Locker", "Cancel").show();
                                    return;
                                }
                                // Reached when no entry matched memberId, including when the list
                                // is empty.
                                Context context = HealthDetailApiImpl.this.context;
                                ToastHelper.getInstance().showMessage((Activity) context, context.getResources().getString(R.string.Please_add_ABHA_address_first));
                            }
                        }
                    });
                }
            }).refreshToken();
            return;
        }
        // Offline path: only a network-error toast is shown.
        ToastHelper.getInstance().showMessage((Activity) this.context, this.context.getResources().getString(R.string.alert_network_error));
    }

    /**
     * Sends the health-id list request with the token and a newly built log stream name. The reply
     * goes to a new UserHealthIdCallback that holds this object and the caller's arguments, so its
     * results reach this object's listener.
     */
    private void requestUserHealthIdList(MainUserIdRequest mainUserIdRequest, boolean withCareContext, ArrayList documentList, String memberId, String token, int errorCode, String errorMessage) {
        String logStreamName = AppUtils.buildLogStreamName();
        AbhaAddressApiFactory.getClient("").createService(new Gson().toJson(mainUserIdRequest)).getUserHealthIdList(token, logStreamName, mainUserIdRequest).enqueue(new UserHealthIdCallback(this, withCareContext, documentList, memberId));
    }
}
