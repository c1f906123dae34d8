/*
 * Handles the reply to the download request sent by TaskScreen. It parses the JSON body with Gson
 * and, for every file path of every listed document, starts DownloadFileService with a result
 * receiver whose listener is the screen. It also writes the screen's TotalDocument and
 * mDownloadCount counters, which TaskScreen.onResultReceived later compares against. Empty results
 * and parse failures end in a not-found message dialog.
 */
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

class DownloadResponseCallback implements Callback {
    final TaskScreen screen;

    DownloadResponseCallback(TaskScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onFailure(Call call, Throwable t) {

        // A transport failure only hides the loader; no message is shown and no service starts.
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {

        LoaderManager.getInstance().hide();
        // The body is cast to String because apiDownloadDoc enqueues a Call<String>; a failed cast
        // throws into the catch below.
        if (response.isSuccessful() && response.body() != null) {
            try {
                DownloadDocumentResponseModel downloadResponse = new DownloadDocumentResponseModel();
                downloadResponse = new Gson().fromJson((String) response.body(), DownloadDocumentResponseModel.class);

                // A server-side error flag ends here with only a log entry, so no service starts
                // and no dialog appears.
                if (downloadResponse.isError()) {
                    AppUtils.logMessage("Download document error", "Error!!!!");
                    return;
                }

                DownloadDocumentResponseModel.CheckAccessResponseModelWrapper resp = downloadResponse.Result;
                if (resp != null) {
                    if (downloadResponse.Result.documentDownloadLinkList.size() > 0) {
                        int CurrentDocumentNo = 0;
                        screen.currentIndex = 0;
                        for (int i = 0; i < downloadResponse.Result.documentDownloadLinkList.size(); i++) {
                            // Adds each link's path count, e.g. links with 2 and 3 paths add 5;
                            // onResultReceived shares once that many distinct decrypted paths
                            // exist.
                            screen.TotalDocument = screen.TotalDocument + downloadResponse.Result.documentDownloadLinkList.get(i).DocumentPath.size();
                            for (int j = 0; j < downloadResponse.Result.documentDownloadLinkList.get(i).DocumentPath.size(); j++) {
                                // A fresh receiver travels inside each intent, so every service
                                // run reports through its own instance; the field keeps only the
                                // last one.
                                screen.mReceiver = new DownloadResultReceiver(new Handler());
                                screen.mReceiver.setListener(screen);
                                Intent intent = new Intent(Intent.ACTION_SYNC, null, screen.activity, DownloadFileService.class);

                                intent.putExtra("DocumentPath", downloadResponse.Result.documentDownloadLinkList.get(i).DocumentPath.get(j));
                                intent.putExtra("receiver", screen.mReceiver);
                                intent.putExtra("DocumentID", downloadResponse.Result.documentDownloadLinkList.get(i).DocumentId);
                                intent.putExtra("BucketName", downloadResponse.Result.documentDownloadLinkList.get(i).BucketName);
                                // This count is per document, so for the 2-and-3 example the five
                                // intents carry 2, 2, 3, 3, 3.
                                intent.putExtra("TotalFileCount", downloadResponse.Result.documentDownloadLinkList.get(i).DocumentPath.size());
                                AppUtils.logMessage(getClass().getSimpleName(), "TotalFileCount=====> " + downloadResponse.Result.documentDownloadLinkList.size());
                                // The value is passed before it is incremented, so starting from 0
                                // the five files get 0 to 4, while CurrentDocumentNo runs 1 to 5.
                                intent.putExtra("TotalFileDownloadCount", screen.mDownloadCount);
                                screen.mDownloadCount = screen.mDownloadCount + 1;
                                CurrentDocumentNo = CurrentDocumentNo + 1;
                                intent.putExtra("CurrentDocumentNo", CurrentDocumentNo);
                                screen.activity.startService(intent);
                            }
                        }
                    } else {
                        screen.showMessage(screen.activity, screen.activity.getString(R.string.No_document_found));
                    }
                } else {
                    screen.showMessage(screen.activity, screen.activity.getString(R.string.No_document_found));
                }
            } catch (Exception e) {
                // Parse errors, a null path list or a bad cast all end here with the same message
                // as an empty result.
                AppUtils.logMessage(getClass().getSimpleName(), "Download document failed: " + e);
                screen.showMessage(screen.activity, screen.activity.getString(R.string.No_document_found));
            }
        }
    }
}
