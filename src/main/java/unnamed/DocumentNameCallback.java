/*
 * Resolves a document's name for DocumentListFragment and opens the media player when the name is
 * a video. The progress dialog is dismissed on both outcomes. The body is parsed by Gson into
 * ResponseGetDocumentName. An error flag shows the server's message. Otherwise Result.DocumentName
 * is read, and when it contains ".mp4" in any letter case, PlayMediaFileActivity is started with
 * the name as the "DocumentName" extra. Other names are only logged.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Intent;

import apps.driefcase.com.activity.PlayMediaFileActivity;
import apps.driefcase.com.responsemodels.ResponseGetDocumentName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DocumentNameCallback implements Callback {
    final DocumentListFragment fragment;

    DocumentNameCallback(DocumentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable t) {
        ProgressDialogManager.getInstance().dismiss();
    }

    @Override
    public void onResponse(Call call, Response response) {
        ProgressDialogManager.getInstance().dismiss();
        if ((response.isSuccessful()) && response.body() != null) {
            AppUtils.logMessage("Get DocumentName Response", "" + response);
            try {
                new ResponseGetDocumentName();
                ResponseGetDocumentName getDocumentNameResponseModel = new Gson().fromJson((String) response.body(), ResponseGetDocumentName.class);
                if (getDocumentNameResponseModel.isError()) {
                    ToastHelper.getInstance().showMessage(fragment.getActivity(), getDocumentNameResponseModel.getMessage());
                } else {
                    String docName = getDocumentNameResponseModel.Result.DocumentName;
                    AppUtils.logMessage(getClass().getSimpleName(), "DocumentName = " + docName);
                    // Example: "Clip.MP4" lowercases to "clip.mp4" and matches, while "report.pdf"
                    // opens nothing; since this is a contains test, "a.mp4.txt" would also match.
                    if (docName.toLowerCase().contains(".mp4")) {
                        Intent i = new Intent(fragment.getContext(), PlayMediaFileActivity.class);
                        i.putExtra("DocumentName", docName);
                        fragment.startActivity(i);
                    }
                }
            } catch (Exception e) {
                // A null Result or DocumentName throws a NullPointerException that lands here and
                // is only logged.
                AppUtils.logMessage(getClass().getSimpleName(), "Error : " + e);
            }
        }
    }
}
