/*
 * Downloads an encrypted document through a chain of asynchronous steps and opens the decrypted
 * PDF in an external viewer. prepareOutputFile must run first because it sets the context that
 * later steps use; begin then builds the document path and calls fetchAwsToken. Each network step
 * refreshes the auth token and enqueues a Retrofit call. The token callback stores bucket and
 * identity values in static fields and calls startDocumentDownload, whose callback starts
 * DownloadFileService. The service reports back through onResultReceived, which decrypts the file
 * and calls openPdf.
 */
package unnamed;

import com.google.gson.Gson;
import apps.driefcase.com.activity.PreviewImageActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.FileProvider;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.requestmodels.DownloadDocumentRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.service.DownloadFileService;
import apps.driefcase.com.service.DownloadResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VaccinePdfDownloader implements DownloadResultReceiver.Listener {

    /**
     * Replaced on each startDownloadService call, with this object registered as its listener.
     */
    private DownloadResultReceiver receiver;
    Activity activity;
    /**
     * Null until prepareOutputFile runs; token refresh, openPdf and onResultReceived all read it.
     */
    Context context;
    /**
     * Set in begin; onResultReceived asks it for the decryption key.
     */
    LocalDocumentStore tokenProvider;

    String pdfPath = "PdfTest/VaccineTest.pdf";
    HashMap params = new HashMap();
    ArrayList wrappers = new ArrayList();
    ArrayList documents = new ArrayList();
    File outputFile;
    /**
     * begin joins folder and path, so folder "f1" with path "a.pdf" gives "f1/a.pdf"; it is sent
     * to the service as DocumentPath.
     */
    String documentPath = "";
    /**
     * Sent as UserId in the document download request.
     */
    String folderId = "";

    public VaccinePdfDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs inside the token-refresh callback; the response goes to a DownloadCallback bound to
     * this instance.
     */
    private void requestDocumentDownload(DownloadDocumentRequestModel requestModel, String token, int errorCode, String errorMessage) {
        ApiClient.getInstance("").getApiService("").downloadDocument(token, requestModel).enqueue(new DownloadCallback(this));
    }


    /**
     * Runs inside the token-refresh callback; the response goes to an AwsTokenCallback bound to
     * this instance.
     */
    private void requestAwsToken(GetAWSTokenId requestModel, String token, int errorCode, String errorMessage) {
        ApiClient.getInstance("").getApiService("").getAwsOpenIdToken(token, requestModel).enqueue(new AwsTokenCallback(this));

    }

    private void openPdf(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FileProvider throws IllegalArgumentException unless the "<package>.provider" authority
        // is declared and covers the file's directory.
        Uri contentUri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider",
                file);

        intent.setDataAndType(contentUri, "application/pdf");

        // Without this grant the viewer app cannot read the app-private file behind the content
        // URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Throws ActivityNotFoundException when no installed app handles PDFs, which leads to
            // the dialog below.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("No Application Found");
            builder.setMessage("Download one from Android Market?");
            builder.setPositiveButton("Yes, Please",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                            context.startActivity(marketIntent);
                        }
                    });
            // A null listener just dismisses the dialog.
            builder.setNegativeButton("No, Thanks", null);
            builder.create().show();
        }
    }

    @Override
    public void onResultReceived(int requestCode, final Bundle resultData) {
        String documentId = resultData.getString("DocumentID");
        // new File throws NullPointerException if the bundle has no "pdfFile" entry.
        File mPdfFile = new File(resultData.getString("pdfFile"));
        int totalFileCount = resultData.getInt("TotalFileCount");
        int imageDownloadCount = resultData.getInt("ImageDownloadCount");
        // The progress shown by startDownloadService is dismissed on every result, even one that
        // is then ignored.
        ProgressLoader.getInstance().dismiss();
        // A substring test on the whole path rather than the extension, so any path containing
        // "pdf" passes.
        if (mPdfFile.getPath().contains("pdf")) {
            if (requestCode == 13) {
                try {
                    FileInputStream inputStream = new FileInputStream(mPdfFile.getAbsolutePath());
                    String outDir = context.getFilesDir().getAbsolutePath();
                    // For user 42 and document d1 the file becomes <files
                    // dir>/.Folio/42/d1/Vaccine.pdf.
                    File outFil = new File(outDir, ".Folio/" + DriefCaseApplication.getAppUserId() + "/" + documentId);
                    outFil.mkdirs();
                    outFil = new File(outFil, "Vaccine.pdf");
                    AppLog.debug("VaccinePDF", "outfil==>" + outFil.getAbsolutePath());
                    // The key is looked up per user and document, and the file returned by
                    // decryptFile is the one opened.
                    outFil = PreviewImageActivity.decryptFile(tokenProvider.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId), outFil, inputStream);


                    openPdf(outFil);
                } catch (Exception e) {
                    AppLog.errorWithThrowable(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }
        }
    }

    void startDocumentDownload() {
        ArrayList wrappers = new ArrayList();

        DownloadDocumentRequestModel requestModel = new DownloadDocumentRequestModel();
        // An inner-class instance needs an enclosing instance, which the first model supplies; the
        // request itself uses the second model.
        DownloadDocumentRequestModel.DocumentWrapper documentWrapper = requestModel.new DocumentWrapper();
        // A fresh random document id is generated on each call.
        documentWrapper.DocumentId = UUID.randomUUID().toString();
        wrappers.add(documentWrapper);

        DownloadDocumentRequestModel model = new DownloadDocumentRequestModel();
        model.UserId = folderId;
        model.DocumentList = wrappers;
        String requestJson = new Gson().toJson(model);
        AppLog.debug("download Document Req", requestJson);
        // Shown before the asynchronous token refresh; DownloadCallback dismisses it on both
        // success and failure.
        ProgressLoader.getInstance().show();
        new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> requestDocumentDownload(model, authToken, errorCode, errorMessage)).refreshToken();
    }

    /**
     * The context is stored before anything can fail, so it is set even when this returns false.
     */
    public boolean prepareOutputFile(Context context, String filename) {
        this.context = context;

        String outDir = "";
        try {
            outDir = context.getFilesDir().getAbsolutePath();
            File outFil = new File(outDir, ".Folio/");
            outFil.mkdirs();
            // The method returns false only if an exception is thrown; the result of mkdirs is not
            // checked.
            outputFile = new File(outFil, filename);

        } catch (Exception ex) {
            return false;

        }
        return true;
    }

    public void begin(String documentPath, String folderId, LocalDocumentStore tokenProvider) {
        this.documentPath = folderId + "/" + documentPath;
        this.folderId = folderId;
        this.tokenProvider = tokenProvider;

        fetchAwsToken();
    }

    public void fetchAwsToken() {
        // When offline, a toast is shown and nothing else happens.
        if (NetworkUtils.isConnected()) {
            GetAWSTokenId requestModel = new GetAWSTokenId();
            requestModel.UserId = DriefCaseApplication.getAppUserId();
            AppLog.debug("VaccinePdf", "TokenPoolId Request" + new Gson().toJson(requestModel));
            new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> requestAwsToken(requestModel, authToken, errorCode, errorMessage)).refreshToken();
        } else {
            ToastHelper.getInstance().show(activity, activity.getString(R.string.alert_network_error));
        }
    }

    public void startDownloadService(String responseBody) {
        try {
            // Handler() binds to the calling thread's Looper, so results are delivered on that
            // thread, which must have a Looper.
            receiver = new DownloadResultReceiver(new Handler());
            receiver.setListener(this);
            Intent intent = new Intent(Intent.ACTION_SYNC, null, activity, DownloadFileService.class);
            intent.putExtra("DocumentPath", documentPath);
            // The receiver travels as an extra so the service can send its results back to
            // onResultReceived.
            intent.putExtra("receiver", receiver);
            // A new random id, independent of the one sent in startDocumentDownload.
            intent.putExtra("DocumentID", UUID.randomUUID().toString());
            // Read from the static field that AwsTokenCallback sets, so the token step must have
            // completed first.
            intent.putExtra("BucketName", AppConstants.dataDirName);
            intent.putExtra("TotalFileCount", 1);
            intent.putExtra("TotalFileDownloadCount", 1);
            activity.startService(intent);
            ProgressLoader.getInstance().show();
        } catch (Exception e) {
            AppLog.errorWithThrowable(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
    }

    /**
     * Handles the token response. An unsuccessful response ends the download chain without any
     * message; a failure shows the network error.
     */
    static class AwsTokenCallback implements Callback {
        final VaccinePdfDownloader outer;

        AwsTokenCallback(VaccinePdfDownloader outer) {
            this.outer = outer;
        }

        public void onFailure(Call call, Throwable t) {
            ToastHelper.getInstance().show(outer.activity, outer.activity.getString(R.string.alert_network_error));
        }

        public void onResponse(Call call, Response response) {
            if (response.isSuccessful() && response.body() != null) {
                try {
                    GetAWSTokenResponseModel result = new GetAWSTokenResponseModel();
                    // Overwrites the empty model created above; a body that does not parse throws
                    // and is logged below.
                    result = new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);
                    if (result.isError()) {
                        ToastHelper.getInstance().show(outer.activity, result.getMessage());
                    } else {
                        // A null Result ends the chain silently.
                        if (result.Result != null) {
                            DriefCaseApplication.setIdentityId(result.Result.CognitoIdentityId);
                            DriefCaseApplication.lastPassId = result.Result.AwsCognitoRegion;
                            DriefCaseApplication.lastPassSerial = result.Result.AwsS3Endpoint;
                            // Stored globally here and read by startDownloadService as the bucket
                            // name.
                            AppConstants.dataDirName = result.Result.AwsBucket;
                            DriefCaseApplication.setAuthToken(result.Result.CognitoToken);
                            // The download request starts only after these values are stored.
                            outer.startDocumentDownload();
                        }
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }
        }
    }

    /**
     * Dismisses the progress that startDocumentDownload showed on both paths; an unsuccessful
     * response or a null body ends the chain without a message.
     */
    static class DownloadCallback implements Callback {
        final VaccinePdfDownloader outer;

        DownloadCallback(VaccinePdfDownloader outer) {
            this.outer = outer;
        }

        public void onFailure(Call call, Throwable t) {
            ProgressLoader.getInstance().dismiss();
        }

        public void onResponse(Call call, Response response) {
            ProgressLoader.getInstance().dismiss();
            if (response.isSuccessful() && response.body() != null) {
                outer.startDownloadService((String) response.body());
            }
        }
    }
}
