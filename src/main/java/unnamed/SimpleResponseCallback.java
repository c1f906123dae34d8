/*
 * Reports the outcome of a Retrofit call made from SearchResultFragment using toasts. After hiding
 * the shared progress loader, it parses the String body as a ResponseBaseModel with Gson. An error
 * flag toasts the server message. A success with a non-empty message clears the fragment's
 * selection, toasts it and calls selectAllDocuments with the static allSelected flag. A transport
 * failure only hides the loader and shows nothing.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SimpleResponseCallback implements Callback {
    final SearchResultFragment fragment;

    SimpleResponseCallback(SearchResultFragment searchResultFragment) {
        this.fragment = searchResultFragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        ProgressLoader.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        ProgressLoader.getInstance().hide();
        // An unsuccessful reply or a null body shows the generic error. Any exception while
        // parsing or showing is only logged.
        try {
            if (!response.isSuccessful() || response.body() == null) {
                ToastHelper.getInstance().show(this.fragment.getActivity(), this.fragment.getString(R.string.something_went_wrong));
                return;
            }
            new ResponseBaseModel();
            ResponseBaseModel responseBaseModel = new Gson().fromJson((String)response.body(), ResponseBaseModel.class);
            if (responseBaseModel.isError()) {
                ToastHelper.getInstance().show(this.fragment.getActivity(), responseBaseModel.getMessage());
            } else if (!responseBaseModel.getMessage().isEmpty()) {
                // An empty success message skips these three steps, leaving the selection as it
                // was.
                this.fragment.resetSelection();
                ToastHelper.getInstance().show(this.fragment.getActivity(), responseBaseModel.getMessage());
                this.fragment.selectAllDocuments(SearchResultFragment.allSelected);
            }
        } catch (Exception e) {
            AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
    }
}
