package unnamed;

import com.google.gson.Gson;

import android.content.Intent;
import android.os.Handler;

import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.DownloadDocumentResponseModel;
import apps.driefcase.com.service.DownloadFileService;
import apps.driefcase.com.service.DownloadResultReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a download-link reply into one DownloadFileService start per file path. Each start gets a
 * fresh receiver that reports back to the fragment.
 */
class DownloadCallback implements Callback {
    final SearchResultFragment fragment;

    DownloadCallback(SearchResultFragment searchResultFragment) {
        this.fragment = searchResultFragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoadingIndicator.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoadingIndicator.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            try {
                new DownloadDocumentResponseModel();
                DownloadDocumentResponseModel downloadDocumentResponseModel = (DownloadDocumentResponseModel) new Gson().fromJson((String)response.body(), DownloadDocumentResponseModel.class);
                if (downloadDocumentResponseModel.isError()) {
                    ToastHelper.getInstance().show(this.fragment.getActivity(), downloadDocumentResponseModel.getMessage());
                    return;
                }
                try {
                    // The spinner is shown only when it exists and isn't already visible. A
                    // failure here is logged and the download still goes ahead.
                    if (!(SearchResultFragment.getSpinnerDialog(this.fragment) == null || SearchResultFragment.getSpinnerDialog(this.fragment).isShowing())) {
                        SearchResultFragment.getSpinnerDialog(this.fragment).show();
                    }
                } catch (Exception e) {
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
                // A null Result shows the invalid message. An empty link list ends with no
                // feedback.
                if (downloadDocumentResponseModel.Result == null) {
                    ToastHelper.getInstance().show(this.fragment.getActivity(), this.fragment.getString(R.string.Invalid));
                    return;
                } else if (downloadDocumentResponseModel.Result.documentDownloadLinkList.size() > 0) {
                    // Only the first path of the first link is checked. If it contains "pdf", that
                    // single file is sent to the service and every other path is skipped.
                    if (downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.get(0).contains("pdf")) {
                        // The fragment keeps only the latest receiver. Each service start replaces
                        // it.
                        SearchResultFragment.setDownloadReceiver(this.fragment, new DownloadResultReceiver(new Handler()));
                        SearchResultFragment.getDownloadReceiver(this.fragment).setReceiver(this.fragment);
                        Intent intent = new Intent("android.intent.action.SYNC", null, this.fragment.getContext(), DownloadFileService.class);
                        intent.putExtra("DocumentPath", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.get(0));
                        intent.putExtra("receiver", SearchResultFragment.getDownloadReceiver(this.fragment));
                        intent.putExtra("DocumentID", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentId);
                        intent.putExtra("BucketName", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).BucketName);
                        intent.putExtra("TotalFileCount", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                        intent.putExtra("TotalFileDownloadCount", 1);
                        this.fragment.getActivity().startService(intent);
                        return;
                    }
                    // Every path of every link starts its own service. TotalFileDownloadCount runs
                    // 0, 1, 2 and so on across all links, while TotalFileCount always comes from
                    // the first link. Example: links with 2 and 3 paths start 5 services numbered
                    // 0 to 4, and each is told the total is 2.
                    this.fragment.selectedIndex = 0;
                    int index_count = 0;
                    for (int i = 0; i < downloadDocumentResponseModel.Result.documentDownloadLinkList.size(); i++) {
                        int j = 0;
                        // index trails j by one step, so both walk from 0 to size minus 1.
                        for (int index = 0; j < downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).DocumentPath.size(); index = j) {
                            SearchResultFragment.setDownloadReceiver(this.fragment, new DownloadResultReceiver(new Handler()));
                            SearchResultFragment.getDownloadReceiver(this.fragment).setReceiver(this.fragment);
                            Intent intent2 = new Intent("android.intent.action.SYNC", null, this.fragment.getContext(), DownloadFileService.class);
                            intent2.putExtra("DocumentPath", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).DocumentPath.get(index));
                            intent2.putExtra("receiver", SearchResultFragment.getDownloadReceiver(this.fragment));
                            intent2.putExtra("DocumentID", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).DocumentId);
                            intent2.putExtra("BucketName", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).BucketName);
                            intent2.putExtra("TotalFileCount", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                            intent2.putExtra("TotalFileDownloadCount", index_count);
                            index_count++;
                            this.fragment.getActivity().startService(intent2);
                            j = index + 1;
                        }
                        // This is overwritten for each link, so it ends as the path count of the
                        // last link only: 3 in the example above.
                        this.fragment.pendingCount = downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).DocumentPath.size();
                    }
                    return;
                } else {
                    return;
                }
            } catch (Exception e2) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e2.fillInStackTrace());
            }
        }
    }
}
