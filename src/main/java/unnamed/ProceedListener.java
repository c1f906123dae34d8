package unnamed;

import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;

/**
 * Handles the buttons of the success prompt shown after a fresh assignment. With forceUpdate,
 * either button sends updateHealthIdNumber. Otherwise, confirm goes through openAppNavigation when
 * the presenter is returning, or else opens navigation directly. Dismiss always goes through
 * openAppNavigation.
 */
class ProceedListener implements DialogCallback {
    final AssignHealthIdCallback assignCallback;

    ProceedListener(AssignHealthIdCallback assignCallback) {
        this.assignCallback = assignCallback;
    }

    @Override
    public void onConfirm() {
        if (assignCallback.forceUpdate) {
            UpdateHealthIdNumberRequest request = new UpdateHealthIdNumberRequest();
            request.setABHAAddress(assignCallback.healthId);
            AbhaLinkPresenter.runUpdateHealthIdNumber(assignCallback.presenter, request);
        } else if (AbhaLinkPresenter.isReturning(assignCallback.presenter)) {
            AbhaLinkPresenter.runOpenAppNavigation(assignCallback.presenter);
        } else {
            // The direct route clears the item list and starts navigation without the document and
            // session-flag writes that openAppNavigation makes.
            DriefCaseApplication.setItemList(null);
            Intent navIntent = new Intent(AbhaLinkPresenter.getContext(assignCallback.presenter), AppNavigationActivity.class).putExtra("DontShowReview", true);
            AbhaLinkPresenter.getContext(assignCallback.presenter).startActivity(navIntent);
        }
    }

    @Override
    public void onDismiss() {
        if (assignCallback.forceUpdate) {
            UpdateHealthIdNumberRequest request = new UpdateHealthIdNumberRequest();
            request.setABHAAddress(assignCallback.healthId);
            AbhaLinkPresenter.runUpdateHealthIdNumber(assignCallback.presenter, request);
            return;
        }
        AbhaLinkPresenter.runOpenAppNavigation(assignCallback.presenter);
    }
}
