/*
 * Reports the outcome of a Retrofit call made from SearchResultFragment. Every path first hides
 * the shared progress loader. A successful reply has its String body parsed by Gson into a
 * ResponseBaseModel. If the model's error flag is set, the server message is shown through the
 * fragment's showMessage. A success with a non-empty message clears the selection, toasts the
 * message and calls selectAllDocuments with the static allSelected flag.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ActionResponseCallback implements Callback {
    final SearchResultFragment fragment;

    ActionResponseCallback(SearchResultFragment searchResultFragment) {
        this.fragment = searchResultFragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        ProgressLoader.getInstance().hide();
        String message = t.getMessage();
        // A throwable with a null message falls back to toString, which then shows just its class
        // name.
        this.fragment.showMessage(this.fragment.getActivity(), message != null ? message : t.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
        ProgressLoader.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            try {
                new ResponseBaseModel();
                ResponseBaseModel responseBaseModel = new Gson().fromJson((String)response.body(), ResponseBaseModel.class);
                if (responseBaseModel.isError()) {
                    this.fragment.showMessage(this.fragment.getActivity(), responseBaseModel.getMessage());
                } else if (!responseBaseModel.getMessage().isEmpty()) {
                    this.fragment.resetSelection();
                    ToastHelper.getInstance().show(this.fragment.getActivity(), responseBaseModel.getMessage());
                    this.fragment.selectAllDocuments(SearchResultFragment.allSelected);
                }
            } catch (Exception e) {
                // Parse failures and a null success message throw inside the try and are only
                // logged.
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        } else {
            this.fragment.showMessage(this.fragment.getActivity(), this.fragment.getString(R.string.something_went_wrong));
        }
    }
}
