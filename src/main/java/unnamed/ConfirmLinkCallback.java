package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConfirmLinkCallback implements Callback {
    final AbhaDetailsFragment fragment;
    final String mobileNumber;

    ConfirmLinkCallback(AbhaDetailsFragment fragment, String mobileNumber) {
        this.fragment = fragment;
        this.mobileNumber = mobileNumber;
    }

    /**
     * Shares with the refreshed token and the mobile number this callback was built with. code and
     * message are ignored.
     */
    private void onLinkConfirmed(String mobile, String xToken, int code, String message) {
        this.fragment.shareAbhaCardToWhatsApp(xToken, mobile);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager loader = LoaderManager.from(this.fragment.context);
        loader.dismiss();
        ToastHelper.getInstance().show((Activity) this.fragment.context, this.fragment.context.getString(R.string.something_went_wrong_in_response));
    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager loader = LoaderManager.from(this.fragment.context);
        loader.dismiss();
        if (response.isSuccessful() && response.body() != null) {
            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
            // Positive codes are toasted. Otherwise only a responseData of "Success", in any
            // letter case, fetches a fresh token and shares. Anything else, and an empty reply,
            // just closes the loader; a failed reply is toasted.
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().show((Activity) this.fragment.context, errorModel.getErrorMessage());
            } else if (errorModel.getResponseData().equalsIgnoreCase("Success")) {
                new AuthTokenManager(this.fragment.context, (token, code, message) -> onLinkConfirmed(mobileNumber, token, code, message)).refreshToken();
            }
        } else if (!response.isSuccessful()) {
            ToastHelper.getInstance().show((Activity) this.fragment.context, this.fragment.context.getString(R.string.something_went_wrong_in_response));
        }
    }
}
