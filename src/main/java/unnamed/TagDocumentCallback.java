/*
 * Handles the reply to a tag update: it hides the loading indicator, and on a successful non-null
 * body pushes a "Tag Document" event to CleverTap, shows the server's message as a toast and
 * reloads the shared list.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TagDocumentCallback implements Callback {
    final SharedWithMeFragment this$0;

    TagDocumentCallback(SharedWithMeFragment sharedWithMeFragment) {
        this.this$0 = sharedWithMeFragment;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Hidden first, so the loader closes whether or not the response succeeded.
        LoaderManager.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            SharedWithMeFragment.getCleverTapInstance(this.this$0).pushEvent("Tag Document");
            try {
                ResponseBaseModel deleteResponse = new ResponseBaseModel();
                deleteResponse = new Gson().fromJson((String) response.body(), ResponseBaseModel.class);
                if (deleteResponse.isError()) {
                    ToastHelper.getInstance().show(this.this$0.getActivity(), deleteResponse.getMessage());
                } else {
                    ToastHelper.getInstance().show(this.this$0.getActivity(), deleteResponse.getMessage());
                }
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
            // The reload runs even when parsing threw, since it sits outside the try block.
            this.this$0.loadSharedDocuments();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
    }
}
