/*
 * Handles the reply to the ABHA login OTP verification request that UserAuthApiImpl.verifyOtp
 * enqueues. It borrows that object's context for the loader, toasts and dialogs, and its listener
 * for the result. It keeps the sent request and start time only for the log line. A reply with a
 * positive error code becomes a toast or, in a premium family-member flow, a dialog offering to
 * add the member by hand. Otherwise the token nested under tokens in the response data is passed
 * to onOtpVerified.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AddEditMember;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.PHRLoginABHAAddressVerifyRequest;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AbhaVerifyCallback implements Callback {
    /**
     * Supplies the context and the listener that receives the verified token; the context is cast
     * to Activity for every toast, so it must be one.
     */
    final UserAuthApiImpl userAuthApi;
    /**
     * request and startTime feed only the log line built on success.
     */
    final PHRLoginABHAAddressVerifyRequest request;
    final String startTime;

    AbhaVerifyCallback(UserAuthApiImpl userAuthApi, PHRLoginABHAAddressVerifyRequest request, String startTime) {
        this.userAuthApi = userAuthApi;
        this.request = request;
        this.startTime = startTime;
    }

    @Override
    public void onFailure(Call call, Throwable t) {

        // Every transport failure clears the loader, but only a read timeout shows a message;
        // other throwables end silently and the listener is not told.
        LoaderManager.getInstance().dismiss();

        if (t instanceof SocketTimeoutException) {
            ToastHelper.getInstance().show(
                    (Activity) userAuthApi.context,
                    userAuthApi.context.getString(R.string.reading_time_out_error));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        String endTime = DateUtils.formatNow("HH:mm:ss");
        AppConstants.buildLogLine("Success",
                "",
                "cm/v3/phr/login/abha/verifyOTP",
                new Gson().toJson(request),
                startTime,
                String.valueOf(response.code()),
                (String) response.body(),
                endTime);
        LoaderManager.with(userAuthApi.context).dismiss();
        // The body carries the access token, so it is not written to the log
        AppUtils.logMessage("ABDMUserAuthApiImpl", "userAuthInit Reps: response.body() received");
        AppUtils.logMessage("ABDMUserAuthApiImpl", "userAuthInit Reps: response.code(): " + response.code());
        // Non-2xx replies stop here, after the logging and loader dismissal above.
        if (response.isSuccessful()) {
            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);

            // A positive errorCode marks an application-level failure inside an HTTP success; zero
            // or negative means responseData holds the payload.
            if (errorModel.getErrorCode() > 0) {
                // The premium flag is cleared on the first such error, so a later failing reply
                // skips this block and takes the mapped-message path below.
                if (DriefCaseApplication.isPremium()) {
                    DriefCaseApplication.setPremium(false);
                    // By Java precedence this reads (message has both Time and invalid,) or not a
                    // family-member login; either way the raw message is shown and no dialog
                    // follows.
                    if (errorModel.getErrorMessage().contains("Time") && errorModel.getErrorMessage().contains("invalid,") || !DriefCaseApplication.isFamilyMemberLogin()) {
                    ToastHelper.getInstance().show(
                            (Activity) userAuthApi.context,
                            errorModel.getErrorMessage());
                        return;
                    }
                    // Only a family-member login with any other error reaches this dialog, which
                    // offers adding the member from basic details instead.
                    final Dialog dialog = new Dialog(userAuthApi.context);
                    dialog.setContentView(R.layout.dialog_user_not_found);
                    dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);

                    final TextView positiveButton = dialog.findViewById(R.id.positiveButton);
                    final TextView negativeButton = dialog.findViewById(R.id.negativeButton);
                    final TextView dialog_title = dialog.findViewById(R.id.dialog_title);
                    final TextView dialog_note = dialog.findViewById(R.id.dialog_note);

                    dialog_title.setText("ABHA address for the family member could not be linked due to an ABDM error.\nWould you like to add the family member using basic details instead?");

                    dialog_note.setVisibility(View.GONE);

                    positiveButton.setText(userAuthApi.context.getString(R.string.Add_family_member_using_basic_details));
                    positiveButton.setOnClickListener(view -> openAddMember(view));

                    negativeButton.setText(userAuthApi.context.getString(R.string.cancel));
                    negativeButton.setOnClickListener(view -> dialog.dismiss());

                    dialog.show();


                    return;

                }

                String errorMessage = errorModel.getErrorMessage();

                // Messages containing Failed or error are swapped for the generic ABHA-unavailable
                // string before being shown.
                if (errorMessage.contains("Failed")
                        || errorMessage.contains("error")) {

                    errorMessage =
                            userAuthApi.context.getString(
                                    R.string.ABHA_services_unavailable_error);
                }

                ToastHelper.getInstance().show(
                        (Activity) userAuthApi.context,
                        errorMessage);

            } else {

                AppUtils.logMessage(
                        "ABDMUserAuthApiImpl",
                        "userAuthInit Reps: errorModel.getResponseData() received");



                JSONObject jsonData;
                try {
                    // getString throws if tokens has no token key; that and malformed responseData
                    // land in the catch, which only logs, so the user sees no message.
                    jsonData = new JSONObject(errorModel.getResponseData());
                    if(jsonData.has("tokens")){
                        jsonData=jsonData.getJSONObject("tokens");
                        userAuthApi.callback.onOtpVerified(jsonData.getString("token"));

                    } else {
                        ToastHelper.getInstance().show(
                                (Activity) userAuthApi.context,
                                userAuthApi.context.getString(
                                        R.string.ABHA_services_unavailable_error));
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }

            }

        }
    }

    /**
     * Opens AddEditMember with the integer extra id set to 2.
     */
    private void openAddMember(View view) {
        Intent intent = new Intent(userAuthApi.context, AddEditMember.class);
        intent.putExtra("id", 2);
        userAuthApi.context.startActivity(intent);
    }
}
