/*
 * Builds a full-screen dialog in which the user enters an email address and picks limited access,
 * which needs an end date, or unlimited access. After a confirmation dialog, it sends a share-link
 * request for the given documents as JSON and passes itself as the response handler. The
 * constructor only stores its inputs and sets up CleverTap and Firebase analytics. showShareDialog
 * must run before the other instance methods, because it assigns the views and the dialog that
 * they read. When a response arrives, the server's message is shown, with callback.onShared called
 * first on success. The close button reports onCancel to the listener.
 */
package apps.driefcase.com.dialogs;

import android.app.Dialog;
import unnamed.AppConstants;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppBaseAppCompatActivity;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.requestmodels.onShareDocumentLinkRequestModel;
import apps.driefcase.com.responsemodels.ResponseBaseModel;
import apps.driefcase.com.responsemodels.onShareDocumentLinkResponseModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.CleverTapInstanceConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DialogCallback;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import com.google.gson.Gson;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ResponseHandler;
import unnamed.ShareCallback;
import unnamed.ShareRequestSender;

public class ShareDialog extends AppBaseAppCompatActivity implements ResponseHandler {

    private Dialog shareDialog;
    private final DialogCallback listener;
    private final Context context;
    private final ShareCallback callback;

    private EditText emailInput;
    private TextView dateField;
    private TextView emailWarning;
    private TextView dateWarning;
    private MessageDialog messageDialog;
    private FirebaseAnalytics analytics;
    private Boolean limitedAccess;
    private ArrayList mArrayListDocuments;
    private CleverTapAPI cleverTapInstance = null;

    /**
     * DocumentLst is kept by reference and read only when the request is sent, so it must then
     * hold DocumentListChildModel items.
     */
    public ShareDialog(Context tContext, DialogCallback tListener, ArrayList DocumentLst, ShareCallback tCallback) {

        new ArrayList<>();
        context = tContext;
        listener = tListener;
        mArrayListDocuments = DocumentLst;
        callback = tCallback;

        try {

            // The CleverTap instance is built from tenant and cipher values in AppConstants and
            // set to analytics-only with background sync. Any failure here is logged rather than
            // thrown, so the object is still constructed but the analytics fields after the
            // failing step stay null.
            CleverTapInstanceConfig config = CleverTapInstanceConfig.createInstance(context, AppConstants.tenantCode, AppConstants.cipherSpec);
            config.setDebugLevel(CleverTapAPI.LogLevel.DEBUG);
            config.setAnalyticsOnly(true);
            config.setBackgroundSync(true);
            config.enablePersonalization(true);
            cleverTapInstance = CleverTapAPI.instanceWithConfig(context, config);
            cleverTapInstance.enablePersonalization();

            // Obtain the FirebaseAnalytics instance.
            analytics = FirebaseAnalytics.getInstance(context);

        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private void dismissShareDialog(View view) {
        shareDialog.dismiss();
    }

    /**
     * Builds the request from the current dialog state. It depends on showShareDialog having
     * assigned emailInput, dateField and shareDialog.
     */
    private void sendShareRequest() {

        onShareDocumentLinkRequestModel onShareDocumentLinkRequestModel = new onShareDocumentLinkRequestModel();

        if (emailInput.getText().toString().trim().contains("@doctor.example")) {
            onShareDocumentLinkRequestModel.setCommandType("share_document_link_with_doctor");
        } else {
            onShareDocumentLinkRequestModel.setCommandType("share_document_link");
        }

        onShareDocumentLinkRequestModel.UserId = DriefCaseApplication.getAppUserId();
        onShareDocumentLinkRequestModel.IsLimited = limitedAccess;

        ArrayList<onShareDocumentLinkRequestModel.DocumentWrapper> documentWrappers = new ArrayList<>();
        // One wrapper per document, carrying only its id. Three selected documents give three
        // wrappers in the same order, and a non-DocumentListChildModel element makes the cast
        // throw.
        for (int i = 0; i < mArrayListDocuments.size(); i++) {

            onShareDocumentLinkRequestModel.DocumentWrapper documentWrapper = onShareDocumentLinkRequestModel.new DocumentWrapper();
            documentWrapper.DocumentId = ((DocumentListChildModel) mArrayListDocuments.get(i)).getDocumentId();
            documentWrappers.add(documentWrapper);
        }

        Logger.debug("mArrayListCheckboxchk", "" + mArrayListDocuments.size());
        onShareDocumentLinkRequestModel.DocumentList = documentWrappers;
        onShareDocumentLinkRequestModel.ShareToEmail = emailInput.getText().toString().trim();
        // The picker text in dd-MMM-yyyy form is rewritten as yyyy-MM-dd for the request.
        // Unlimited shares send an empty string instead of a date.
        if (limitedAccess) {
            onShareDocumentLinkRequestModel.AllowAccessUpTo = AppConstants.reformatDate(dateField.getText().toString().trim(), "dd-MMM-yyyy", "yyyy-MM-dd");
        } else {
            onShareDocumentLinkRequestModel.AllowAccessUpTo = "";
        }

        Logger.debug("onShare Doc Link Req", new Gson().toJson(onShareDocumentLinkRequestModel));
        new Gson().toJson(onShareDocumentLinkRequestModel);
        // Passing this as the handler routes the server reply to onShareResponse. The share dialog
        // is closed straight after sending, before any reply arrives.
        new ShareRequestSender(this).send(this, new Gson().toJson(onShareDocumentLinkRequestModel));
        shareDialog.dismiss();
    }

    private void showConfirmDialog() {

        // Cancelling does nothing, so the share dialog stays open with its input for editing. Only
        // confirming sends the request.
        DialogCallback confirmListener = new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                sendShareRequest();
            }
        };
        String confirmMessage = context.getString(R.string.dialog_confirm_email_id_text) + " " + emailInput.getText().toString().trim() + "?";
        ConfirmDialog confirmDialog = new ConfirmDialog(context, confirmListener, confirmMessage);
        confirmDialog.setTitle(context.getString(R.string.share));
        confirmDialog.setPositiveButtonText(context.getString(R.string.share));
        confirmDialog.show();
    }

    @Override
    public void onShareResponse(String responseBody) {

        Logger.debug("onShare Doc Link Res", responseBody);
        try {
            ResponseBaseModel responseModel = new onShareDocumentLinkResponseModel();
            // Replaces the placeholder instance with the parsed body. A parse failure falls to the
            // catch and is only logged, so the user sees no message.
            responseModel = (onShareDocumentLinkResponseModel) new Gson().fromJson(responseBody, onShareDocumentLinkResponseModel.class);

            if (responseModel.isError()) {

                showMessage(context, responseModel.getMessage());

            } else {

                // Runs before the message appears, so the caller learns of the share even if the
                // user never dismisses the message.
                callback.onShared();
                showMessage(context, responseModel.getMessage());
            }
        } catch (Exception e) {

            Logger.error(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
    }

    @Override
    public void onShareCancelled() {

    }

    /**
     * Confirming the message also dismisses the share dialog. Cancelling it leaves the share
     * dialog in whatever state it is in.
     */
    public void showMessage(Context context, String message) {

        messageDialog = new MessageDialog(context, message, new DialogCallback() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

                shareDialog.dismiss();
            }
        });

        messageDialog.show();
    }

    public void showShareDialog() {

        // A new Dialog is created on each call, and the view fields are reassigned to that
        // dialog's views.
        shareDialog = new Dialog(context);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.dialog_share);
        shareDialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);

        AppConstants.applyFontRecursively((ViewGroup) shareDialog.findViewById(R.id.parent));

        ImageButton backBtn = shareDialog.findViewById(R.id.backBtn);

        // Unlike the close button, this closes the dialog without calling listener.onCancel.
        backBtn.setOnClickListener(view -> dismissShareDialog(view));

        TextView dateCalender = shareDialog.findViewById(R.id.icon_date_of_birth);
        dateCalender.setTypeface(DriefCaseApplication.getIconTypeface());

        emailInput = shareDialog.findViewById(R.id.txt_notificationtext);
        emailWarning = shareDialog.findViewById(R.id.enterEmailWarning);
        dateWarning = shareDialog.findViewById(R.id.selectDateWarning);

        TextView startTimeCircle = shareDialog.findViewById(R.id.tvcircle);
        startTimeCircle.setTypeface(DriefCaseApplication.getIconTypeface());

        final RelativeLayout dateContainer = shareDialog.findViewById(R.id.date_of_birth_container);


        dateContainer.setEnabled(false);

        RadioGroup radioGroup = shareDialog.findViewById(R.id.radiogrp);
        // Limited access is preselected before the change listener is attached, so the listener
        // does not run for it. That is why limitedAccess is set by hand to match.
        radioGroup.check(R.id.checklimited_access);
        limitedAccess = true;

        dateContainer.setEnabled(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The position of the checked button in the group decides the mode. Index 0 means
                // limited, and any other index switches to unlimited. dateField is assigned later
                // in this method, but this listener only runs on user taps after the method has
                // returned.
                final int selectedId = radioGroup.indexOfChild(shareDialog.findViewById(checkedId));
                if (selectedId == 0) {
                    dateContainer.setEnabled(true);
                    limitedAccess = true;
                } else {
                    dateContainer.setEnabled(false);
                    dateWarning.setVisibility(View.GONE);
                    // Clearing the date means switching back to limited makes the user pick a date
                    // again.
                    dateField.setText("");
                    limitedAccess = false;

                }
            }
        });

        Button saveButton = shareDialog.findViewById(R.id.btnsave);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Checks run in order, and each tap shows at most one problem. An empty
                    // address gives the enter-email warning, "ann@mail" gives the valid-email
                    // warning, and a valid address in limited mode with no date gives the
                    // select-date warning. Only then is the confirm dialog shown.
                    if (emailInput.getText().toString().trim().isEmpty()) {
                        emailWarning.setText(context.getString(R.string.Please_enter_Email_ID));
                        emailWarning.setVisibility(View.VISIBLE);
                    } else if (!(isValidEmail(emailInput.getText().toString().trim()))) {
                        emailWarning.setText(context.getString(R.string.Please_enter_valid_Email_ID));
                        emailWarning.setVisibility(View.VISIBLE);
                    } else if (limitedAccess) {

                        emailWarning.setVisibility(View.GONE);

                        // Unlike the email checks, the date text is not trimmed before this test.
                        if (dateField.getText().toString().isEmpty()) {
                            dateWarning.setText(context.getString(R.string.Please_select_date));
                            dateWarning.setVisibility(View.VISIBLE);
                        } else {
                            dateWarning.setVisibility(View.GONE);
                            showConfirmDialog();

                            // The Mode1 value is pushed to both CleverTap and Firebase when valid
                            // input reaches confirmation, not when the share completes. In this
                            // branch it happens after the confirm dialog opens, and in the
                            // unlimited branch before.
                            HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
                            prodViewedAction.put("Mode1", "Limited");
                            cleverTapInstance.pushEvent("Share Documents", prodViewedAction);
                            Bundle params = new Bundle();
                            params.putString("Mode1", "Limited");
                            analytics.logEvent("share_documents", params);

                        }

                    } else {

                        emailWarning.setVisibility(View.GONE);
                        dateWarning.setVisibility(View.GONE);

                        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
                        prodViewedAction.put("Mode1", "Unlimited");
                        cleverTapInstance.pushEvent("Share Documents", prodViewedAction);
                        Bundle params = new Bundle();
                        params.putString("Mode1", "Unlimited");
                        analytics.logEvent("share_documents", params);
                        showConfirmDialog();
                    }

                } catch (Exception e) {

                    Logger.error(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }
        });

        dateField = shareDialog.findViewById(R.id.tvdate);

        // Runs after dateField is looked up, because the picker is bound to that field.
        AppConstants.bindDatePicker(context, dateContainer, dateField);

        Button closeButton = shareDialog.findViewById(R.id.tvclose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the dialog closes.
                listener.onCancel();
                shareDialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = shareDialog.getWindow();

        // The window's current attributes are copied first, so only width and height change when
        // they are applied back.
        lp.copyFrom(window.getAttributes());

        // This makes the dialog take up the full width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        shareDialog.show();
    }
}
