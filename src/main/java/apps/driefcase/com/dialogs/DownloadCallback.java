/*
 * Handles the reply to the document download request that ShareFileDialog.downloadDocuments sends.
 * For every path of every returned document it starts DownloadFileService with an intent that
 * carries the path, the document data, running counters and a result receiver whose listener is
 * the dialog. Each finished file therefore comes back through ShareFileDialog.onResultReceived. It
 * also adds the path counts to the dialog's totalFileCount, which onResultReceived uses to decide
 * when to share.
 */
package apps.driefcase.com.dialogs;

import android.content.Intent;
import android.os.Handler;

import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.DownloadDocumentResponseModel;
import apps.driefcase.com.service.DownloadFileService;
import apps.driefcase.com.service.DownloadResultReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;
import unnamed.Logger;
import unnamed.ProgressLoader;

class DownloadCallback implements Callback {
    final ShareFileDialog fileDialog;

    DownloadCallback(ShareFileDialog arg) {
        super();
        this.fileDialog = arg;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only the loader shown by downloadDocuments is hidden; no message is shown on failure.
        ProgressLoader.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Hidden first so the loader goes away on every reply, successful or not.
        ProgressLoader.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            try {
                DownloadDocumentResponseModel downloadDocumentResponse = new DownloadDocumentResponseModel();
                downloadDocumentResponse = new Gson().fromJson((String) response.body(), DownloadDocumentResponseModel.class);

                if (downloadDocumentResponse.isError()) {
                    // Show error.

                    Logger.log("Download document error", "Error!!!!");
                    return;
                }
                if (downloadDocumentResponse.Result != null) {
                    if (downloadDocumentResponse.Result.documentDownloadLinkList.size() <= 0) {
                        this.fileDialog.showMessage(ShareFileDialog.getActivity(this.fileDialog), ShareFileDialog.getActivity(this.fileDialog).getString(R.string.No_document_found));
                        return;
                    }

                    // Numbers the files across all documents of this reply, starting at 1 for the
                    // first intent; documents with 2 and 3 paths give numbers 1 to 5.
                    int mCurrentDocumentNo = 0;
                    this.fileDialog.currentDocumentIndex = 0;

                    for (int k = 0; k < downloadDocumentResponse.Result.documentDownloadLinkList.size(); k++) {
                        // totalFileCount grows by each document's path count and is not reset in
                        // this method; the same 2-and-3 example adds 5.
                        ShareFileDialog.setTotalFileCount(this.fileDialog, ShareFileDialog.getTotalFileCount(this.fileDialog) + downloadDocumentResponse.Result.documentDownloadLinkList.get(k).DocumentPath.size());
                        for (int j = 0; j < downloadDocumentResponse.Result.documentDownloadLinkList.get(k).DocumentPath.size(); j++) {

                            // A fresh receiver is made for each file and replaces the stored one;
                            // new Handler() binds it to the looper of the thread running this
                            // callback. Each intent carries its own instance, and all of them
                            // report to the dialog.
                            ShareFileDialog.setDownloadReceiver(this.fileDialog, new DownloadResultReceiver(new Handler()));
                            ShareFileDialog.getDownloadReceiver(this.fileDialog).setListener(this.fileDialog);
                            /* Starting Download Service */
                            Intent intent = new Intent(Intent.ACTION_SYNC, null, ShareFileDialog.getActivity(this.fileDialog), DownloadFileService.class);

                            /* Send extras to the download service */
                            intent.putExtra("DocumentPath", downloadDocumentResponse.Result.documentDownloadLinkList.get(k).DocumentPath.get(j));
                            intent.putExtra("receiver", ShareFileDialog.getDownloadReceiver(this.fileDialog));
                            intent.putExtra("DocumentID", downloadDocumentResponse.Result.documentDownloadLinkList.get(k).DocumentId);
                            intent.putExtra("BucketName", downloadDocumentResponse.Result.documentDownloadLinkList.get(k).BucketName);
                            // This extra is the path count of the current document only, while the
                            // log below prints the number of documents.
                            intent.putExtra("TotalFileCount", downloadDocumentResponse.Result.documentDownloadLinkList.get(k).DocumentPath.size());

                            Logger.log(getClass().getSimpleName(), "TotalFileCount=====> " + downloadDocumentResponse.Result.documentDownloadLinkList.size());

                            // Carries downloadCount as it was before this file, so the first file
                            // started after a reset gets 0.
                            intent.putExtra("TotalFileDownloadCount", ShareFileDialog.getDownloadCount(this.fileDialog));
                            ShareFileDialog.setDownloadCount(this.fileDialog, ShareFileDialog.getDownloadCount(this.fileDialog) + 1);
                            mCurrentDocumentNo++;
                            intent.putExtra("CurrentDocumentNo", mCurrentDocumentNo);

                            ShareFileDialog.getActivity(this.fileDialog).startService(intent);
                        }
                    }

                } else {
                    this.fileDialog.showMessage(ShareFileDialog.getActivity(this.fileDialog), ShareFileDialog.getActivity(this.fileDialog).getString(R.string.No_document_found));
                }

            } catch (Exception ex) {
                // Any exception while parsing or starting services, such as a missing link list,
                // ends here and shows the no-document message.
                Logger.log(getClass().getSimpleName(), "Download document response could not be handled: " + ex);
                this.fileDialog.showMessage(ShareFileDialog.getActivity(this.fileDialog), ShareFileDialog.getActivity(this.fileDialog).getString(R.string.No_document_found));
            }

        }

    }

}
