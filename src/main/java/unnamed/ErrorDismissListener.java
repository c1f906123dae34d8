package unnamed;

import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;

/**
 * DialogCallback whose positive action:
 * - showError == true: shows "something_went_wrong_in_response" and either
 *   opens AbhaDetailsFragment in the running AppNavigationActivity, or
 *   updates the stored flags and starts AppNavigationActivity with the
 *   DontShowReview extra.
 * - showError == false: starts CreateAbhaNumberUsingAadhaar.
 *
 * In all cases after the branch, flowView.finish().
 *
 * The negative action is a no-op.
 */
class ErrorDismissListener implements DialogCallback {

    final AbhaProfileCallback listener;

    ErrorDismissListener(AbhaProfileCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPositive() {
        // The item list is cleared on every positive action, before any branch runs.
        DriefCaseApplication.setItemList(null);

        if (listener.kycVerification) {
            ToastHelper.getInstance().show((android.app.Activity) listener.presenter.context,
                    listener.presenter.context.getString(R.string.something_went_wrong_in_response));
            // A non-null instance means the navigation activity is already running, so the
            // fragment is replaced in it rather than starting a new activity.
            if (AppNavigationActivity.getInstance() != null) {
                AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
            } else {
                // A failed preference write is only logged, and the activity is still started.
                try {
                    DriefCaseApplication.setDocumentDisabled(true);
                    DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
                DriefCaseApplication.setItemList(null);
                listener.presenter.context.startActivity(
                        new Intent(listener.presenter.context, AppNavigationActivity.class)
                                .putExtra("DontShowReview", true));
            }
        } else {
            listener.presenter.context.startActivity(
                    new Intent(listener.presenter.context, CreateAbhaNumberUsingAadhaar.class));
        }

        // This runs after every branch, so the flow screen closes even after starting a new
        // activity.
        listener.presenter.flowView.finish();
    }

    @Override
    public void onNegative() {
    }
}
