/*
 * Handles the reply to an update-ABHA-number request; both callbacks close the loader. Only a 2xx
 * reply with a non-null body whose errorCode is 0 goes on to AppUtils.deleteTextFiles. Every other
 * outcome ends silently with no message.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.ErrorModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateAbhaNumberCallback implements Callback {
    final AbhaDetailsFragment fragment;

    UpdateAbhaNumberCallback(AbhaDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().dismiss();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().dismiss();
        if (!response.isSuccessful()) {
            return;
        }
        AppUtils.logMessage("AbhaDetailsFragment", "Update abha number response: " + ((String) response.body()));
        if (response.body() == null) {
            return;
        }
        ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
        if (errorModel.getErrorCode() != 0) {
            return;
        }
        AppUtils.deleteTextFiles(this.fragment.context);
    }
}
