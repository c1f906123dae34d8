/*
 * Handles the server's reply to a document-service order placed by ScanAtHomePayment. Both
 * outcomes first close the shared loading dialog. A successful reply is parsed from JSON into
 * ResponseBaseModel, and only a reply without the error flag moves the app to ServicesFragment.
 * Transport failures, HTTP errors and flagged replies all show the retry message on the paying
 * fragment.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ServicesFragment;
import com.google.gson.Gson;
import unnamed.AlertHelper;
import unnamed.LoadingDialog;

class AddDocumentServiceCallback implements Callback<String> {
    final ScanAtHomePayment payment;

    AddDocumentServiceCallback(ScanAtHomePayment payment) {
        this.payment = payment;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoadingDialog.getInstance().dismiss();
        showOrderFailed();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoadingDialog.getInstance().dismiss();
        // A successful reply with a null body reaches neither branch, so only the spinner is
        // closed.
        if (response.isSuccessful() && response.body() != null) {
            ResponseBaseModel baseModel = new ResponseBaseModel();
            baseModel = new Gson().fromJson(response.body(), ResponseBaseModel.class);
            if (!baseModel.isError()) {
                AppNavigationActivity.getInstance().loadFragment(new ServicesFragment());
            } else {
                showOrderFailed();
            }
        } else if (!response.isSuccessful()) {
            showOrderFailed();
        }
    }

    // The order is not recorded: the user is told (if its screen is still shown).
    private void showOrderFailed() {
        if (payment.isAdded())
            AlertHelper.getInstance().showMessage(payment.getActivity(), payment.getString(R.string.something_went_wrong_please_try_again));
    }
}
