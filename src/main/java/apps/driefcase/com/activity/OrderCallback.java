package apps.driefcase.com.activity;

import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;
import unnamed.AlertHelper;
import unnamed.LoadingDialog;
import unnamed.DocumentListFragment;

class OrderCallback implements Callback<String> {
    final PickUpDropPayment payment;

    OrderCallback(PickUpDropPayment payment) {
        this.payment = payment;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // This method is called when the request fails (e.g., network issues)
        LoadingDialog.getInstance().hide();
        showOrderFailed();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // This method is called when the server responds.
        LoadingDialog.getInstance().hide();
        if (response.isSuccessful()) {
            if (response.body() != null) {
                ResponseBaseModel responseBaseModel = new ResponseBaseModel();
                responseBaseModel = new Gson().fromJson(response.body(), responseBaseModel.getClass());
                if (!responseBaseModel.isError()) {
                    // The user's own records, as the dashboard opens them (the list reads whose records from its arguments).
                    Bundle bundle = new Bundle();
                    bundle.putString("UserId", DriefCaseApplication.getAppUserId());
                    bundle.putString("UserName", DriefCaseApplication.getUserDisplayName());
                    DocumentListFragment fragment = new DocumentListFragment();
                    fragment.setArguments(bundle);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                } else {
                    showOrderFailed();
                }

            }
        } else {
            showOrderFailed();
        }
    }

    // The payment is taken but the order is not recorded: the user is told (if its screen is still shown).
    private void showOrderFailed() {
        if (payment.isAdded())
            AlertHelper.getInstance().showMessage(payment.getActivity(), payment.getString(R.string.something_went_wrong_please_try_again));
    }
}
