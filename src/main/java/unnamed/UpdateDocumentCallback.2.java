package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the bulk removal response started by submitBulkUpdate.
 */
class UpdateDocumentCallback implements Callback {
    final SharedWithMeFragment this$0;

    UpdateDocumentCallback(SharedWithMeFragment sharedWithMeFragment) {
        this.this$0 = sharedWithMeFragment;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The loader is hidden first so it closes on every response, including error codes and bad
        // bodies.
        LoaderManager.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            this.this$0.refreshCountPanel();
            try {
                ResponseBaseModel deleteResponse = new ResponseBaseModel();
                deleteResponse = (ResponseBaseModel) new Gson().fromJson((String) response.body(), ResponseBaseModel.class);
                if (deleteResponse.isError()) {
                    ToastHelper.getInstance().show(this.this$0.getActivity(), deleteResponse.getMessage());
                } else if (!deleteResponse.getMessage().isEmpty()) {
                    ToastHelper.getInstance().show(this.this$0.getActivity(), deleteResponse.getMessage());
                    this.this$0.loadSharedDocuments();
                    SharedWithMeFragment.getSelectAllText(this.this$0).setText(this.this$0.getString(R.string.select_all));
                }
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
    }
}
