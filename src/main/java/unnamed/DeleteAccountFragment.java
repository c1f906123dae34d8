/*
 * Runs the account-deletion screen. On open it refreshes an auth token, asks the server whether a
 * deletion request already exists, and shows either the first confirmation page or an in-progress
 * message. The first continue button moves to a page of reason checkboxes, or leaves the screen
 * once a deletion is recorded. The second button builds a comma-joined remark and opens a
 * confirmation dialog; confirming refreshes the token again and posts the delete request, whose
 * callback updates the same title, note and button. Both server calls share one clientRequestId
 * and the same body encoding.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.DeleteUserAccountRequest;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;

import java.net.SocketTimeoutException;
import java.util.Base64;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteAccountFragment extends Fragment {

    /**
     * Set by the two server callbacks (true after error code 5 on the status check or 0 on the
     * delete request) and read by onContinue to choose between leaving the screen and showing the
     * reasons page.
     */
    private boolean isDeletionAlreadyTaken = false;
    private TextView title, note;
    private Context context;
    private RelativeLayout firstLayout, secondLayout;
    private Button continueButton;
    private RadioButton noUseRadio, appFunctionalityRadio, appCrashesRadio, manyPushRadio, switchedRadio, myReasonNotListedRadio;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.delete_account_layout, paramViewGroup, false);
        context = getContext();
        DriefCaseApplication.setHostContext(context);
        // The loader shown here is hidden by AccountStatusCallback in both its success and failure
        // paths.
        LoaderManager.getInstance().show();
        ViewGroup rootView = view.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(rootView);
        AppConstants.applyAppLocale(context);

        view.findViewById(R.id.backBtn).setOnClickListener(this::onBackClicked);

        title = view.findViewById(R.id.deleteTitle);
        note = view.findViewById(R.id.deleteAccountNote);

        continueButton = view.findViewById(R.id.firstConfirmationContinueBtn);

        secondLayout = view.findViewById(R.id.secondConfirmationLayout);
        firstLayout = view.findViewById(R.id.firstConfirmationLayout);

        Button continueBtn = view.findViewById(R.id.secondConfirmationContinueBtn);

        appCrashesRadio = view.findViewById(R.id.appCrashRadio);
        noUseRadio = view.findViewById(R.id.appNoUseRadio);
        appFunctionalityRadio = view.findViewById(R.id.appFunctionalityRadio);
        manyPushRadio = view.findViewById(R.id.manyPushRadio);
        switchedRadio = view.findViewById(R.id.switchAppRadio);

        myReasonNotListedRadio = view.findViewById(R.id.myReasonNotListedRadio);

        appCrashesRadio.setOnClickListener(this::toggleCrashReason);
        noUseRadio.setOnClickListener(this::toggleNoUseReason);
        appFunctionalityRadio.setOnClickListener(this::toggleFunctionalityReason);
        manyPushRadio.setOnClickListener(this::toggleManyPushReason);
        switchedRadio.setOnClickListener(this::toggleSwitchAppReason);
        myReasonNotListedRadio.setOnClickListener(this::toggleOtherReason);

        // Local broadcasts reach only receivers registered inside this app process; the header and
        // footer actions are sent one after the other.
        Intent hideHeaderIntent = new Intent();
        hideHeaderIntent.setAction("hideHeaderNavBar");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(hideHeaderIntent);
        Intent hideFooterIntent = new Intent();
        hideFooterIntent.setAction("hideFooterNavBar");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(hideFooterIntent);


        GetAWSTokenId getAWSTokenId = new GetAWSTokenId();
        getAWSTokenId.UserId = DriefCaseApplication.getAppUserId();
        String mobileNumber = DriefCaseApplication.getMobileNumber();

        // One id per screen visit: it is captured by the status check below and by the delete
        // button's lambda, so both requests and their log lines carry the same value.
        String clientRequestId = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("");

        // Fetching Credentials :
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (resultToken, errorCode, errorMessage) -> checkAccountStatus(getAWSTokenId, clientRequestId, mobileNumber, resultToken, errorCode, errorMessage));
        // checkAccountStatus runs only from the token manager's callback, receiving the token that
        // callback supplies.
        authTokenManager.refreshToken();


        continueButton.setOnClickListener(this::onContinue);
        // The reasons page's button submits with the clientRequestId computed above.
        continueBtn.setOnClickListener(v -> submitDeletion(clientRequestId, v));


        return view;
    }

    /**
     * Uses the running AppNavigationActivity instance when one exists; otherwise starts that
     * activity with a new Intent.
     */
    private void onBackClicked(View view) {
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        } else {
            startActivity(new Intent(context, AppNavigationActivity.class));
        }
    }

    /**
     * Builds the request body from the user id, sends it to the status endpoint, and leaves the
     * response to AccountStatusCallback.
     */
    private void checkAccountStatus(GetAWSTokenId getAWSTokenId, final String clientRequestId, String mobileNumber, String resultToken, int errorCode, String errorMessage) {
        String body;
        Call apiCall;
        boolean encryptedFlag = true;
        String enctype = "";
        String bodyrequest = RsaUtility.encryptRsa(new Gson().toJson(getAWSTokenId), DriefCaseApplication.getCertificateKey());
        // Without RSA, Base64 is used where available; older devices send the plain request.
        if (bodyrequest == null) {
            body = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                body = new Gson().toJson(getAWSTokenId);
                byte[] encodedBytes = Base64.getEncoder().encodeToString(body.getBytes()).getBytes();
                body = new String(encodedBytes);
                // Each = padding character becomes the text EQUAL; e.g. the JSON {} encodes to
                // e30= and is sent as e30EQUAL, marked by enctype basedfc.
                body = body.replaceAll("=", "EQUAL");
                enctype = "basedfc";
                encryptedFlag = false;

            } else {
                // encryptedFlag ends up true only in this branch, where RSA returned null and the
                // device is below Android O, leaving body null.
                encryptedFlag = true;
            }
        } else {
            body = bodyrequest;
            encryptedFlag = false;
        }

        final String startTime = DateUtils.formatNow("");

        // The encoded call is always built; when encryptedFlag is true it is discarded and
        // replaced by a call that sends the GetAWSTokenId object itself.
        apiCall = CmApiFactory.getClient("").getService("").getAccountDeleteRequest(resultToken, clientRequestId, enctype, "5.77", "Android", body);

        if (encryptedFlag) {
            apiCall = CmApiFactory.getClient("").getService("").getAwsTokenIdForAccountDelete(resultToken, clientRequestId, getAWSTokenId);
        }
        AppUtils.logMessage("FragmentDeleteAccount", "Get user account status enc request: " + body);
        // The callback keeps the request and start time so it can write timing log lines.
        apiCall.enqueue(new AccountStatusCallback(this, mobileNumber, getAWSTokenId, startTime, clientRequestId));
    }

    /**
     * Before a deletion is recorded, hides the first confirmation page and shows the reasons page;
     * afterwards the same button, relabelled dismiss by the callbacks, leaves the screen.
     */
    private void onContinue(View view) {
        if (isDeletionAlreadyTaken) {
            if (AppNavigationActivity.getInstance() != null) {
                AppNavigationActivity.getInstance().showInitialFragment();
            } else {
                startActivity(new Intent(context, AppNavigationActivity.class));
            }
        } else {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A RadioButton does not uncheck itself when clicked again, so the selected flag records the
     * intended state: the first click sets checked and selected, the second clears both, letting
     * several reasons be chosen independently.
     */
    private void toggleCrashReason(View view) {
        if (appCrashesRadio.isSelected()) {
            appCrashesRadio.setChecked(false);
            appCrashesRadio.setSelected(false);
        } else {
            appCrashesRadio.setChecked(true);
            appCrashesRadio.setSelected(true);
        }
    }

    /**
     * Same toggle as toggleCrashReason, for the no-use reason.
     */
    private void toggleNoUseReason(View view) {
        if (noUseRadio.isSelected()) {
            noUseRadio.setChecked(false);
            noUseRadio.setSelected(false);
        } else {
            noUseRadio.setChecked(true);
            noUseRadio.setSelected(true);
        }
    }

    private void toggleFunctionalityReason(View view) {
        if (appFunctionalityRadio.isSelected()) {
            appFunctionalityRadio.setChecked(false);
            appFunctionalityRadio.setSelected(false);
        } else {
            appFunctionalityRadio.setChecked(true);
            appFunctionalityRadio.setSelected(true);
        }
    }

    private void toggleManyPushReason(View view) {
        if (manyPushRadio.isSelected()) {
            manyPushRadio.setChecked(false);
            manyPushRadio.setSelected(false);
        } else {
            manyPushRadio.setChecked(true);
            manyPushRadio.setSelected(true);
        }
    }

    private void toggleSwitchAppReason(View view) {
        if (switchedRadio.isSelected()) {
            switchedRadio.setChecked(false);
            switchedRadio.setSelected(false);
        } else {
            switchedRadio.setChecked(true);
            switchedRadio.setSelected(true);
        }
    }

    /**
     * Same toggle again, for the not-listed reason.
     */
    private void toggleOtherReason(View view) {
        if (myReasonNotListedRadio.isSelected()) {
            myReasonNotListedRadio.setChecked(false);
            myReasonNotListedRadio.setSelected(false);
        } else {
            myReasonNotListedRadio.setChecked(true);
            myReasonNotListedRadio.setSelected(true);
        }
    }

    private void submitDeletion(final String clientRequestId, View view) {
        // Stops with a toast when no reason is checked; nothing is sent and no dialog opens.
        if (!noUseRadio.isChecked() && !appCrashesRadio.isChecked() && !appFunctionalityRadio.isChecked() && !switchedRadio.isChecked() && !manyPushRadio.isChecked() && !myReasonNotListedRadio.isChecked()) {
            ToastHelper.getInstance().showMessage(((Activity) context), context.getString(R.string.please_select_atleast_one_reason));
            return;
        }
        // Reasons are appended in this fixed order, not click order, separated by a comma and
        // space; e.g. no-use plus too-many-push gives "App is of no use to me anymore, Too many
        // push notifications".
        String userRemark = "";

        if (noUseRadio.isChecked()) {
            userRemark = userRemark + "App is of no use to me anymore";
        }
        if (appFunctionalityRadio.isChecked()) {
            if (!userRemark.isEmpty()) {
                userRemark = userRemark + ", App functionality is not what I thought it would be";
            } else {
                userRemark = userRemark + "App functionality is not what I thought it would be";
            }
        }
        if (appCrashesRadio.isChecked()) {
            if (!userRemark.isEmpty()) {
                userRemark = userRemark + ", App crashes or freezes frequently";
            } else {
                userRemark = userRemark + "App crashes or freezes frequently";
            }
        }
        if (manyPushRadio.isChecked()) {
            if (!userRemark.isEmpty()) {
                userRemark = userRemark + ", Too many push notifications";
            } else {
                userRemark = userRemark + "Too many push notifications";
            }
        }
        if (switchedRadio.isChecked()) {
            if (!userRemark.isEmpty()) {
                userRemark = userRemark + ", I switched to another similar app";
            } else {
                userRemark = userRemark + "I switched to another similar app";
            }
        }
        if (myReasonNotListedRadio.isChecked()) {
            if (!userRemark.isEmpty()) {
                userRemark = userRemark + ", My reason is not listed";
            } else {
                userRemark = userRemark + "My reason is not listed";
            }
        }

        // Dialog for delete account
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_delete_account_confirmation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        TextView deleteConf = dialog.findViewById(R.id.deleteAccount);
        TextView cancel = dialog.findViewById(R.id.cancel);
        // The lambda needs an effectively final copy because userRemark is reassigned above.
        final String finalUserRemark = userRemark;
        deleteConf.setOnClickListener(v -> confirmDelete(finalUserRemark, clientRequestId, dialog, v));

        // Cancel dismisses the dialog and leaves the screen rather than going back to the reasons
        // page.
        cancel.setOnClickListener(v -> cancelDelete(dialog, v));
        dialog.show();


    }

    private void cancelDelete(Dialog dialog, View v) {
        dialog.dismiss();
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        } else {
            startActivity(new Intent(context, AppNavigationActivity.class));
        }
    }

    /**
     * A new token manager is created for each confirm; the delete request goes out only from its
     * callback, with the token it supplies.
     */
    private void confirmDelete(String userRemark, final String clientRequestId, Dialog dialog, View v) {
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (resultToken, errorCode, errorMessage) -> sendDeleteRequest(userRemark, clientRequestId, dialog, resultToken, errorCode, errorMessage));
        authTokenManager.refreshToken();
    }

    private void sendDeleteRequest(String userRemark, String clientRequestId, Dialog dialog, String resultToken, int errorCode, String errorMessage) {
        LoaderManager.getInstance().show();
        DeleteUserAccountRequest deleteUserAccountRequest = new DeleteUserAccountRequest();
        // A family-member login sends the family member's id instead of the app user id.
        if (DriefCaseApplication.isFamilyMemberLogin()) {
            deleteUserAccountRequest.setUserId(DriefCaseApplication.getFamilyMemberId());
        } else {
            deleteUserAccountRequest.setUserId(DriefCaseApplication.getAppUserId());
        }
        deleteUserAccountRequest.setRequestedToDelete(true);
        deleteUserAccountRequest.setUserRemark(userRemark);
        String mobileNumber = DriefCaseApplication.getMobileNumber();

        // This log line holds the unencoded request, written before any RSA or Base64 step.
        AppUtils.logMessage("FragmentDeleteAccount", "Delete account request: " + new Gson().toJson(deleteUserAccountRequest));

        String body;
        Call apiCall;
        boolean encryptedFlag = true;
        String enctype = "";
        String bodyrequest = RsaUtility.encryptRsa(new Gson().toJson(deleteUserAccountRequest), DriefCaseApplication.getCertificateKey());
        // Without RSA, Base64 is used where available; older devices send the plain request.
        if (bodyrequest == null) {
            body = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                body = new Gson().toJson(deleteUserAccountRequest);
                byte[] encodedBytes = Base64.getEncoder().encodeToString(body.getBytes()).getBytes();
                body = new String(encodedBytes);
                body = body.replaceAll("=", "EQUAL");
                enctype = "basedfc";
                encryptedFlag = false;

            } else {
                encryptedFlag = true;
            }
        } else {
            body = bodyrequest;
            encryptedFlag = false;
        }

        final String startTime = DateUtils.formatNow("");

        // As in checkAccountStatus, this encoded call is replaced by deleteUserAccount with the
        // plain request object when encryptedFlag is true.
        apiCall = CmApiFactory.getClient("").getService("").setAccountDeleteRequest(resultToken, clientRequestId, enctype, "5.77", "Android", body);

        if (encryptedFlag) {

            apiCall = CmApiFactory.getClient("").getService("").deleteUserAccount(resultToken, clientRequestId, deleteUserAccountRequest);
        }
        apiCall.enqueue(new DeleteRequestCallback(this, mobileNumber, deleteUserAccountRequest, startTime, clientRequestId, dialog));
    }

    /**
     * Non-static inner class: besides the fragment passed in, it writes the enclosing fragment's
     * isDeletionAlreadyTaken, title, note and continueButton directly.
     */
    private class AccountStatusCallback implements Callback {
        private final DeleteAccountFragment fragment;
        private final String mobileNumber;
        private final GetAWSTokenId getAWSTokenId;
        private final String startTime;
        private final String clientRequestId;

        public AccountStatusCallback(DeleteAccountFragment deleteAccountFragment, String mobileNumber, GetAWSTokenId getAWSTokenId, String startTime, String clientRequestId) {
            this.fragment = deleteAccountFragment;
            this.mobileNumber = mobileNumber;
            this.getAWSTokenId = getAWSTokenId;
            this.startTime = startTime;
            this.clientRequestId = clientRequestId;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Only timeouts are logged; every failure hides the loader and leaves the page as it
            // was.
            if (t instanceof SocketTimeoutException) {
                String timeOutLog = AppConstants.buildLogLine("Timeout", mobileNumber, "cm/GetAccountDeleteRequest", new Gson().toJson(getAWSTokenId), startTime, "", "", "");
                AppUtils.logIfEnabled(timeOutLog, clientRequestId);
            }
            LoaderManager.getInstance().hide();
        }

        @Override
        public void onResponse(Call call, Response response) {
            final String endTime = DateUtils.formatNow("");
            // The log line is built for every response, including unsuccessful ones, before the
            // body is checked.
            String responseLog = AppConstants.buildLogLine("Success", mobileNumber, "cm/GetAccountDeleteRequest", new Gson().toJson(getAWSTokenId), startTime, String.valueOf(response.code()), (String) response.body(), endTime);
            AppUtils.logIfEnabled(responseLog, clientRequestId);
            LoaderManager.getInstance().hide();
            try {
                // Non-2xx responses and null bodies skip all handling apart from the log and the
                // loader.
                if (response.isSuccessful() && response.body() != null) {
                    AppUtils.logMessage("FragmentDeleteAccount", "Get user account status: " + new Gson().toJson(response.body()));
                    ErrorModel errorModel = new ErrorModel();
                    // The body is treated as a JSON string and parsed into ErrorModel; a parse
                    // error is caught below and only logged.
                    errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                    // Code 4 shows the first page; code 5 marks a deletion as already recorded,
                    // swaps the title and note texts and relabels the button dismiss; any other
                    // code shows the server message in a toast.
                    if (errorModel.getErrorCode() == 4) {
                        isDeletionAlreadyTaken = false;
                        fragment.secondLayout.setVisibility(View.GONE);
                        fragment.firstLayout.setVisibility(View.VISIBLE);
                    } else if (errorModel.getErrorCode() == 5) {
                        isDeletionAlreadyTaken = true;
                        fragment.secondLayout.setVisibility(View.GONE);
                        title.setText(context.getString(R.string.account_deletion_in_progress));
                        note.setText(context.getString(R.string.your_account_deletion_req_already_taken));
                        fragment.firstLayout.setVisibility(View.VISIBLE);
                        continueButton.setText(context.getString(R.string.dismiss));
                    } else {
                        ToastHelper.getInstance().showMessage(((Activity) context), errorModel.getErrorMessage());
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Holds the dialog so both outcomes can dismiss it.
     */
    private class DeleteRequestCallback implements Callback {
        private final DeleteAccountFragment fragment;
        private final String mobileNumber;
        private final DeleteUserAccountRequest deleteUserAccountRequest;
        private final String startTime;
        private final String clientRequestId;
        private final Dialog dialog;

        public DeleteRequestCallback(DeleteAccountFragment deleteAccountFragment, String mobileNumber, DeleteUserAccountRequest deleteUserAccountRequest, String startTime, String clientRequestId, Dialog dialog) {
            this.fragment = deleteAccountFragment;
            this.mobileNumber = mobileNumber;
            this.deleteUserAccountRequest = deleteUserAccountRequest;
            this.startTime = startTime;
            this.clientRequestId = clientRequestId;
            this.dialog = dialog;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                String timeOutLog = AppConstants.buildLogLine("Timeout", mobileNumber, "cm/SetAccountDeleteRequest", new Gson().toJson(deleteUserAccountRequest), startTime, "", "", "");
                AppUtils.logIfEnabled(timeOutLog, clientRequestId);
            }
            // The dialog and loader are closed on every failure, timeout or not.
            dialog.dismiss();
            LoaderManager.getInstance().hide();
        }

        @Override
        public void onResponse(Call call, Response response) {
            final String endTime = DateUtils.formatNow("");
            String responseLog = AppConstants.buildLogLine("Success", mobileNumber, "cm/SetAccountDeleteRequest", new Gson().toJson(deleteUserAccountRequest), startTime, String.valueOf(response.code()), (String) response.body(), endTime);
            AppUtils.logIfEnabled(responseLog, clientRequestId);
            // Closed before parsing, so they close even when the response is unsuccessful or fails
            // to parse.
            dialog.dismiss();
            LoaderManager.getInstance().hide();
            try {
                if (response.isSuccessful() && response.body() != null) {
                    AppUtils.logMessage("FragmentDeleteAccount", "Delete account response: " + new Gson().toJson(response.body()));
                    ErrorModel errorModel = new ErrorModel();
                    errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                    // Only code 0 counts as accepted: the texts change, the flag makes the first
                    // button leave the screen, and the first page replaces the reasons page; other
                    // codes change nothing on screen.
                    if (errorModel.getErrorCode() == 0) {
                        title.setText(context.getString(R.string.submitted_dfc_acc_delete_request));
                        note.setText(context.getString(R.string.your_account_deletion_req_taken));
                        isDeletionAlreadyTaken = true;

                        continueButton.setText(context.getString(R.string.dismiss));
                        fragment.secondLayout.setVisibility(View.GONE);
                        fragment.firstLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
