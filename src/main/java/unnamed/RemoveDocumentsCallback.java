/*
 * Applies the server's answer to a document removal started from SearchResultFragment. After the
 * progress loader is hidden, a successful String body is parsed by Gson into a ResponseBaseModel.
 * An error flag toasts the server message. A non-empty success message is shown through
 * showMessage, the selected documents are dropped from the fragment's list and adapter, and then
 * the selection is cleared. Transport failures and unsuccessful replies toast generic network or
 * error strings.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.R;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.responsemodels.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RemoveDocumentsCallback implements Callback {
    final SearchResultFragment fragment;

    RemoveDocumentsCallback(SearchResultFragment searchResultFragment) {
        this.fragment = searchResultFragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        ProgressLoader.getInstance().hide();
        ToastHelper.getInstance().show(this.fragment.getActivity(), this.fragment.getString(R.string.alert_network_error));
    }

    @Override
    public void onResponse(Call call, Response response) {
        ProgressLoader.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            try {
                new ResponseBaseModel();
                ResponseBaseModel responseBaseModel = new Gson().fromJson((String)response.body(), ResponseBaseModel.class);
                if (responseBaseModel.isError()) {
                    ToastHelper.getInstance().show(this.fragment.getActivity(), responseBaseModel.getMessage());
                } else if (!responseBaseModel.getMessage().isEmpty()) {
                    this.fragment.showMessage(this.fragment.getActivity(), responseBaseModel.getMessage());
                    // Only counts are compared here. When the selection is as large as the list,
                    // everything is treated as removed, so both lists are emptied and the adapter
                    // refreshed once instead of matching ids.
                    if (SearchResultFragment.getSelectedDocuments(this.fragment).size() == SearchResultFragment.getDocuments(this.fragment).size()) {
                        SearchResultFragment.getDocuments(this.fragment).clear();
                        SearchResultFragment.getSelectedDocuments(this.fragment).clear();
                        SearchResultFragment.getAdapter(this.fragment).notifyDataSetChanged();
                        SearchResultFragment.getAdapter(this.fragment).stopLoading();
                    } else {
                        int i = 0;
                        // Otherwise each selected document is matched against the list by
                        // documentId, the matching entry is removed, and the adapter is refreshed
                        // after each removal. For example, list A, B, C with B selected leaves A,
                        // C.
                        while (i < SearchResultFragment.getSelectedDocuments(this.fragment).size()) {
                            int index = 0;
                            while (index < SearchResultFragment.getDocuments(this.fragment).size()) {
                                if (((DocumentListChildModel) SearchResultFragment.getSelectedDocuments(this.fragment).get(i)).getDocumentId().equals(((DocumentListChildModel) SearchResultFragment.getDocuments(this.fragment).get(index)).getDocumentId())) {
                                    SearchResultFragment.getDocuments(this.fragment).remove(index);
                                    SearchResultFragment.getAdapter(this.fragment).notifyDataSetChanged();
                                    SearchResultFragment.getAdapter(this.fragment).stopLoading();
                                }
                                index++;
                            }
                            i++;
                        }
                    }
                    // Runs after either branch, so the selection is cleared only when the server
                    // returned a non-empty success message.
                    SearchResultFragment.triggerClearSelection(this.fragment);
                }
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        } else {
            ToastHelper.getInstance().show(this.fragment.getActivity(), this.fragment.getString(R.string.something_went_wrong));
        }
    }
}
