/*
 * Lets the user share selected documents either as decrypted email attachments or as a link. For
 * attachments it first looks for each document's encrypted files under the app's files directory
 * and a stored key; files it can decrypt there are written as '-dec.' siblings and shared at once.
 * When a folder or key is missing it requests a fresh token, and TokenCallback then calls
 * startDownload, whose reply goes to DownloadResponseCallback, which starts one service per file.
 * Each finished file comes back through onResultReceived, which decrypts it and shares once the
 * distinct path count reaches TotalDocument. Every shared decrypted copy is deleted later by a
 * delayed cleanup.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.dialogs.ShareDialog;
import apps.driefcase.com.activity.AppBaseAppCompatActivity;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.requestmodels.DownloadDocumentRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.service.DownloadResultReceiver;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.CleverTapInstanceConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;

public class TaskScreen extends AppBaseAppCompatActivity implements DownloadResultReceiver.Listener {


    private final ActivityNavigator navigator;
    ArrayList<String> documentNamesArrayList = new ArrayList<String>();
    private final String userId;
    /**
     * Replaced by DownloadResponseCallback for every file it queues; each intent carries its own
     * instance, so this holds only the latest.
     */
    DownloadResultReceiver mReceiver;
    final Activity activity;
    /**
     * The selected documents; the attachment click deduplicates this list in place, and the same
     * list object is handed to ShareDialog for link sharing.
     */
    private ArrayList<DocumentListChildModel> documentList;
    /**
     * Decrypted output paths waiting to be shared; a new list is made on each attachment click and
     * onResultReceived appends to it, so a click must have created it before results arrive.
     */
    private List<String> filePaths;
    private final DialogCallback callback;
    private Dialog shareDialog;
    /**
     * Package-private so TokenCallback can dismiss it after a failed token request.
     */
    Dialog progressDialog;
    private MessageDialog downloader;
    /**
     * Set once any local file decrypts during a click, and checked after the loop to decide
     * whether to share right away.
     */
    private boolean filesReady = false;
    /**
     * Number of files the server listed for the current share, summed by DownloadResponseCallback
     * and reset to 0 on each attachment click.
     */
    int TotalDocument = 0;
    /**
     * Counts files made ready: local decryptions in the click handler add to it, and
     * DownloadResponseCallback passes its running value to each service.
     */
    int mDownloadCount = 0;

    int currentIndex = 0;

    private CleverTapAPI cleverTapDefaultInstance = null;


    private final LocalDocumentStore documentDb;

    private final Boolean isShared = false;

    public TaskScreen(Activity activity,
                      DialogCallback callback,
                      ArrayList<DocumentListChildModel> documentList,
                      String userId,
                      ActivityNavigator navigator) {

        this.activity = activity;
        this.callback = callback;
        this.documentList = documentList;
        this.userId = userId;
        this.navigator = navigator;

        // Built once and reused by every share; with no title and a transparent background only
        // the spinner layout shows, and it cannot be cancelled by the user.
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_spinnerdialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);

        documentDb = DriefCaseApplication.getAppStorage();

        // Analytics setup is wrapped so a failure is only logged and leaves
        // cleverTapDefaultInstance null instead of stopping construction.
        try {
            CleverTapInstanceConfig cleverTapInstanceConfig = CleverTapInstanceConfig.createInstance(activity, AppConstants.tenantCode, AppConstants.cipherSpec);
            cleverTapInstanceConfig.setDebugLevel(CleverTapAPI.LogLevel.DEBUG);
            cleverTapInstanceConfig.setAnalyticsOnly(true);
            cleverTapInstanceConfig.useGoogleAdId(true);
            cleverTapInstanceConfig.enablePersonalization(true);

            cleverTapDefaultInstance = CleverTapAPI.instanceWithConfig(activity, cleverTapInstanceConfig);
            cleverTapDefaultInstance.enablePersonalization();
        } catch (Exception e) {
            AppUtils.logError(this.getClass().getSimpleName(), "Msg==",e.fillInStackTrace());
        }
    }

    /**
     * Runs as the AuthTokenManager callback with a freshly refreshed token; enqueue sends the
     * request asynchronously and DownloadResponseCallback receives the reply.
     */
    private void apiDownloadDoc(DownloadDocumentRequestModel request, String authToken, int errorCode, String errorMessage) {

        ApiService api = ApiClient.getClient("").getApiService("");
        Call<String> call = api.downloadDocument(authToken, request);

        call.enqueue(new DownloadResponseCallback(this));
    }

    /**
     * Same pattern as apiDownloadDoc, but the reply goes to TokenCallback, which stores the token
     * data and then calls startDownload.
     */
    private void apiGetAwsToken(GetAWSTokenId request, String authToken, int errorCode, String errorMessage) {

        ApiService api = ApiClient.getClient("").getApiService("");
        Call<String> call = api.getAwsOpenIdToken(authToken, request);

        call.enqueue(new TokenCallback(this));
    }

    private void dismissDialog(View v) {
        shareDialog.dismiss();
    }


    public void closeShareDialog() {
        shareDialog.dismiss();
    }

    /**
     * Entry point of the download path: refreshes the auth token, then requests token data for the
     * current app user.
     */
    public void refreshAwsToken() {

        GetAWSTokenId awsTokenId = new GetAWSTokenId();
        awsTokenId.UserId = DriefCaseApplication.getAppUserId();

        AuthTokenManager authTokenManager = new AuthTokenManager(this.activity, (token, errorCode, errorMessage) -> apiGetAwsToken(awsTokenId, token, errorCode, errorMessage));
        authTokenManager.refreshToken();

    }


    /**
     * Requires showShareDialog to have run first, because shareDialog is dismissed here without a
     * null check; dismissing the progress dialog is wrapped so any exception there is only logged.
     */
    public void shareFiles(Context context, String emailAddress,
                           String emailCc,
                           String emailSubject,
                           String emailBody,
                           List<String> uris) {

        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            AppUtils.logError(this.getClass().getSimpleName(), "Msg==",e.fillInStackTrace());
        }
        shareDialog.dismiss();


        // Sends all files in one chooser; the wildcard type lets any app offer itself, and
        // EXTRA_MIME_TYPES narrows that to images and PDFs.
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        i.putExtra(Intent.EXTRA_CC, new String[]{emailCc});

        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ArrayList<Uri> fileUris = new ArrayList<Uri>();
        //convert from paths to Android friendly Parcelable Uri's
        for (String file : uris) {
            File phototFile = new File(file);

            // The authority is the package name plus '.provider' and must match a FileProvider
            // declared for the app; getUriForFile throws IllegalArgumentException for a file
            // outside that provider's configured paths, and it is not caught here.
            Uri apkURI = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", phototFile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUris.add(apkURI);
            AppUtils.logMessage(this.getClass().getSimpleName(), "file apkURI --->" + apkURI);

        }
        AppUtils.logMessage(this.getClass().getSimpleName(), "uris.size()--->" + fileUris.size());
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        context.startActivity(Intent.createChooser(i, "Send mail..."));
        // The navigator is told right after the chooser opens, before the user picks an app or
        // sends anything.
        navigator.onFilesShared();

    }


    /**
     * Each call builds a new MessageDialog whose callback does nothing on close or confirm,
     * replacing the one held in downloader.
     */
    public void showMessage(Context activity, String message) {

        DialogCallback callback = new DialogCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public void onConfirm() {

            }
        };

        downloader = new MessageDialog(activity, message, callback);
        downloader.showDialog();
    }

    /**
     * Builds and shows a full-screen dialog whose buttons dismiss it, share the selection as
     * attachments, or share it as a link.
     */
    public void showShareDialog() {

        shareDialog = new Dialog(activity);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.dialog_share_file);
        AppConstants.applyFontRecursively((ViewGroup) shareDialog.findViewById(R.id.parent));
        shareDialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);

        ImageButton btnBack = shareDialog.findViewById(R.id.backBtn);
        btnBack.setOnClickListener(v -> {
            dismissDialog(v);
        });
        final TextView tvShareAsAttachment;
        tvShareAsAttachment = shareDialog.findViewById(R.id.share_as_an_attachment);
        final TextView tvshare_as_an_attachment = shareDialog.findViewById(R.id.tvcircle);
        tvshare_as_an_attachment.setTypeface(DriefCaseApplication.getIconTypeface());

        final ImageButton tvClose = shareDialog.findViewById(R.id.tvclose);

        final TextView shareAsAttachmentButton = shareDialog.findViewById(R.id.share_as_an_attachment);
        shareAsAttachmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty selection stops with a prompt before any spinner, analytics event or
                // file work.
                if (documentList.size() == 0) {
                    showMessage(activity, activity.getString(R.string.Please_select_document));
                    return;
                } else {
                    try {
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                    } catch (Exception e) {
                        AppUtils.logError(this.getClass().getSimpleName(), "Msg==",e.fillInStackTrace());
                    }

                    HashMap<String, Object> eventprops = new HashMap<>();
                    eventprops.put("Mode2", "Shared As an Attachment");
                    cleverTapDefaultInstance.pushEvent("Share Documents", eventprops);


                    filePaths = new ArrayList<String>();

                    // Deduplicates in place through a HashSet, as far as the model's equals and
                    // hashCode define duplicates; the original order is not kept.
                    Set<DocumentListChildModel> listToSet = new HashSet<>();
                    listToSet.addAll(documentList);
                    documentList.clear();
                    documentList.addAll(listToSet);

                    AppUtils.logMessage("mArraylist size1", documentList.size() + "");

                    // Both counters restart for each share, so DownloadResponseCallback and
                    // onResultReceived count only this round.
                    mDownloadCount = 0;
                    TotalDocument = 0;

                    try {
                        AppUtils.logMessage("DeleteFiles", "Deleting unused files");
                        // Deletes '-dec.' files left by an earlier share; the loops below decrypt
                        // every file in a folder, and without this they would take old output as
                        // input and produce names such as 'page-dec-dec.pdf'.
                        for (int docIndex = 0; docIndex < documentList.size(); docIndex++) {
                            File[] documentFiles = new File(activity.getFilesDir().getAbsolutePath(), ".DocVault/" + DriefCaseApplication.getAppUserId() + "/" + documentList.get(docIndex).getDocumentId()).listFiles();
                            // listFiles returns null for a missing folder, which is skipped here
                            // and treated as a download case below.
                            if (documentFiles == null) continue;
                            for (int i = 0; i < documentFiles.length; i += 1) {
                                final File file = documentFiles[i];
                                if (!file.isDirectory() && file.getName().contains("-dec.")) {
                                    file.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }

                    for (int i = 0; i < documentList.size(); i++) {

                        // Documents with CTStatus 4 and all others follow nearly the same steps;
                        // they differ in the toast handling before a refresh and in that only the
                        // other branch re-downloads when a folder exists but is empty.
                        if (documentList.get(i).getCTStatus() == 4) {

                            AppUtils.logMessage("Document Id:", documentList.get(i).getDocumentId());
                            String root = activity.getFilesDir().getAbsolutePath();
                            File file = new File(root, ".DocVault/" + DriefCaseApplication.getAppUserId() + "/" + documentList.get(i).getDocumentId());
                            if (!file.exists()) {

                                AppUtils.logMessage("file not exist", "not exist");
                                ToastHelper.dismiss();

                                DriefCaseApplication.setHostContext(activity);
                                ToastHelper.getInstance().setShowing(true);
                                refreshAwsToken();
                                // Stops at the first missing folder, since startDownload requests
                                // every document in the list anyway.
                                break;

                            } else {

                                // A non-empty stored key is what allows local decryption; a null
                                // or empty key falls through to the refresh branch below.
                                if (documentDb.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentList.get(i).getDocumentId()) != null &&
                                        !documentDb.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentList.get(i).getDocumentId()).isEmpty()) {

                                    File[] files = file.listFiles();

                                    for (int j = 0; j < files.length; j++) {
                                        final String efile = files[j].getPath();
                                        int pos = efile.lastIndexOf('.');
                                        // Inserts '-dec' before the last dot of the path, e.g.
                                        // '/d/12/page.pdf' becomes '/d/12/page-dec.pdf'.
                                        String filepath = efile.substring(0, pos) + "-dec." + efile.substring(pos + 1, efile.length());
                                        File outputfile = new File(filepath);
                                        try {
                                            if (outputfile.exists()) {
                                                outputfile.delete();
                                            }

                                            FileInputStream fis = new FileInputStream(files[j].getAbsolutePath());
                                            outputfile = decryptFile(documentDb
                                                            .getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentList.get(i).getDocumentId()),
                                                    outputfile, fis);

                                        } catch (Exception e) {
                                            AppUtils.logError(this.getClass().getSimpleName(), "Msg==",e.fillInStackTrace());
                                            // A file that fails to open or decrypt is skipped and
                                            // neither counted nor shared, while the other files in
                                            // the folder still are.
                                            continue;
                                        }

                                        AppUtils.logMessage("DisplayImages Files", "FileName:" + outputfile.getAbsolutePath() + " " + outputfile.getName());
                                        filePaths.add(filepath);
                                        mDownloadCount += 1;
                                        filesReady = true;
                                    }
                                } else {

                                    // Offline, the user gets an error toast and this document is
                                    // left out; this branch does not break, so the later documents
                                    // are still tried.
                                    if (NetworkUtils.isNetworkAvailable()) {
                                        AppUtils.logMessage("file  exist", "database record not found");
                                        ToastHelper.dismiss();
                                        DriefCaseApplication.setHostContext(activity);
                                        ToastHelper.getInstance().setShowing(true);
                                        refreshAwsToken();
                                    } else {
                                        ToastHelper.getInstance().show(activity, activity.getString(R.string.alert_network_error));
                                    }
                                }
                            }
                        } else {
                            String root = activity.getFilesDir().getAbsolutePath();
                            File file = new File(root, ".DocVault/" + DriefCaseApplication.getAppUserId() + "/" + documentList.get(i).getDocumentId());
                            AppUtils.logMessage("Document Id:", documentList.get(i).getDocumentId());
                            if (!file.exists()) {
                                // Here a missing folder triggers the refresh without the toast
                                // resets done in the branch above.
                                refreshAwsToken();
                                break;
                            } else {

                                if (documentDb.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentList.get(i).getDocumentId()) != null &&
                                        !documentDb.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentList.get(i).getDocumentId()).isEmpty()) {


                                    File[] files = file.listFiles();
                                    AppUtils.logMessage("Files", "Size: "
                                            + files.length);

                                    // An existing but empty folder counts as not downloaded and
                                    // starts the refresh, which again ends the loop.
                                    if (files.length > 0) {
                                        for (int j = 0; j < files.length; j++) {

                                            AppUtils.logMessage("DisplayImages Files", "FileName:" + files[j].getName());
                                            final String efile = files[j].getPath();
                                            int pos = efile.lastIndexOf('.');
                                            String filepath = efile.substring(0, pos) + "-dec." + efile.substring(pos + 1, efile.length());
                                            File outputfile = new File(filepath);
                                            try {
                                                if (outputfile.exists()) {
                                                    outputfile.delete();
                                                }

                                                FileInputStream fis = new FileInputStream(files[j].getAbsolutePath());


                                                outputfile = decryptFile(documentDb.getDownloadSecretKey(
                                                                DriefCaseApplication.getAppUserId(), documentList.get(i).getDocumentId()),
                                                        outputfile, fis);

                                            } catch (Exception e) {
                                                AppUtils.logError(this.getClass().getSimpleName(), "Msg==",e.fillInStackTrace());
                                                continue;
                                            }
                                            filePaths.add(filepath);
                                            mDownloadCount += 1;
                                            AppUtils.logMessage("DisplayImages Files", "FileName:" + filepath);
                                            filesReady = true;
                                        }
                                    } else {
                                        refreshAwsToken();
                                        break;
                                    }
                                } else {


                                    if (NetworkUtils.isNetworkAvailable()) {
                                        AppUtils.logMessage("file  exist", "database record not found");
                                        ToastHelper.dismiss();
                                        DriefCaseApplication.setHostContext(activity);
                                        ToastHelper.getInstance().setShowing(true);
                                        refreshAwsToken();
                                    } else {
                                        ToastHelper.getInstance().show(activity, activity.getString(R.string.alert_network_error));
                                    }
                                }
                            }
                        }
                    }


                    // Shares at once only if something was decrypted locally; otherwise sharing
                    // waits for onResultReceived after the downloads finish.
                    if (filesReady) {

                        ToastHelper.getInstance().setShowing(false);

                        // Collapses repeated paths before sharing; the HashSet does not keep
                        // insertion order.
                        Set<String> uniquePaths = new HashSet<>();
                        uniquePaths.addAll(filePaths);
                        filePaths.clear();
                        filePaths.addAll(uniquePaths);

                        // The cleanup is scheduled before sharing, so the decrypted copies are
                        // removed later even if the user never sends them.
                        scheduleFileCleanup(filePaths);
                        AppUtils.logMessage("filepath size", filePaths.size() + "");

                        shareFiles(activity, "", "", "", "", filePaths);

                    }

                }
            }
        });

        final TextView tvShareAsALink = shareDialog.findViewById(R.id.share_as_link);
        tvShareAsALink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeShareDialog();

                DialogCallback shareDialogCallback = new DialogCallback() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onConfirm() {
                    }
                };
                // Link sharing is handed to ShareDialog with the same document list, and the
                // navigator is notified when those files are shared.
                ShareDialog shareLink = new ShareDialog(TaskScreen.this.activity, shareDialogCallback, documentList, TaskScreen.this.navigator::onFilesShared);
                shareLink.showShareDialog();
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The close button reports to the caller's callback, unlike the back button, which
                // only dismisses the dialog.
                callback.onClose();
                shareDialog.dismiss();
            }
        });
        // Copies the current window attributes and widens them to fill the screen before showing.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = shareDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        shareDialog.show();
    }


    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        String docId = resultData.getString("DocumentID");
        File outputfile = new File(resultData.getString("pdfFile"));
        int fileCount = resultData.getInt("TotalFileCount");
        int mImageCount = resultData.getInt("ImageDownloadCount");
        final String efile = outputfile.getPath();
        int pos = efile.lastIndexOf('.');
        AppUtils.logMessage("file size & mImageCount", filePaths.size() + " " + mImageCount);
        String filepath = efile.substring(0, pos) + "-dec." + efile.substring(pos + 1, efile.length());
        File temp = new File(filepath);
        try {


            if (temp.exists()) {
                temp.delete();
            }
            AppUtils.logMessage("DisplayImages Files", "FileName:" + outputfile.getAbsolutePath() + " " + outputfile.getName());
            AppUtils.logMessage("fileCount & mImageCount", fileCount + " " + mImageCount);
            FileInputStream fis = new FileInputStream(outputfile.getAbsolutePath());

            // only documents with download status 13 (downloaded) are decrypted and shared
            if (documentDb.getDownloadStatus(docId, DriefCaseApplication.getAppUserId()) == 13)
                outputfile = decryptFile(documentDb.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), docId), temp, fis);
            else {
                // The input stream is closed here because decryptFile, which would close it, is
                // skipped on this path.
                fis.close();
                throw new IOException("Document " + docId + " was not downloaded");
            }
        } catch (Exception e) {
            AppUtils.logError(this.getClass().getSimpleName(), "Msg==",e.fillInStackTrace());
            // A failure for one file closes the spinner and shows a generic error, and that file's
            // path is not added to filePaths.
            progressDialog.dismiss();
            showMessage(activity, activity.getString(R.string.something_went_wrong));
            return;
        }
        filePaths.add(filepath);

        // Adding and then deduplicating means a repeated result for the same file does not advance
        // the count.
        Set<String> uniquePaths = new HashSet<>();
        uniquePaths.addAll(filePaths);
        filePaths.clear();
        filePaths.addAll(uniquePaths);
        int totalFileCount = TotalDocument;

        AppUtils.logMessage("fileSize", "Total File Size= " + filePaths.size() + " mImageCount= " + mImageCount +
                " totalFileCount = " + totalFileCount + " mDownloadCount =" + mDownloadCount + " document status=" + documentDb.getDownloadStatus(docId, DriefCaseApplication.getAppUserId()));
        // For example, with TotalDocument 3 the first two results only collect paths and the third
        // distinct path triggers the share.
        if (filePaths.size() == totalFileCount) {

            scheduleFileCleanup(filePaths);
            shareFiles(activity, "", "", "", "", filePaths);


        }

    }


    /**
     * Decodes the Base64 key and streams the input through an AES decrypting CipherOutputStream
     * into outputfile, returning the same File object it was given. The key must decode to 16, 24
     * or 32 bytes or init throws InvalidKeyException.
     */
    public static File decryptFile(String pathKey, File outputfile, InputStream inputStream) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        try {
            byte[] pathKeyBytesArr = Base64Util.decode(pathKey);
            SecretKeySpec skeySpec = new SecretKeySpec(pathKeyBytesArr, 0, pathKeyBytesArr.length, "AES");
            // A bare "AES" transformation uses the security provider's default mode and padding,
            // so the files must have been encrypted the same way.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            FileOutputStream fos = new FileOutputStream(outputfile);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            byte[] buf = new byte[1024 * 1024];
            int i;
            try {
                // Reads in chunks of 1 MiB (1024 * 1024 bytes); read returns -1 at the end of the
                // stream.
                while ((i = inputStream.read(buf, 0, 1024 * 1024)) != -1) {
                    cos.write(buf, 0, i);
                }
            } finally {
                // Closing the cipher stream processes the final block and closes the file stream;
                // the outer finally closes the input even when decryption fails.
                cos.close();
            }
        } finally {
            inputStream.close();
        }
        AppUtils.logMessage("Decrypted...", "Successfully Decrypted..");
        return outputfile;

    }


    /**
     * Checks free space, builds one request listing every selected document's ID for userId, shows
     * the loader, then sends the request with a freshly refreshed auth token;
     * DownloadResponseCallback hides the loader again.
     */
    void startDownload() {
        if (!AppUtils.isFreeSpaceAvailable(activity)) {
            ToastHelper.getInstance().show(activity, activity.getString(R.string.Insufficient_space));
            return;
        }
        ArrayList<DownloadDocumentRequestModel.DocumentWrapper> documentWrappers = new ArrayList<DownloadDocumentRequestModel.DocumentWrapper>();

        for (int i = 0; i < documentList.size(); i++) {
            DownloadDocumentRequestModel downloadDocument = new DownloadDocumentRequestModel();
            // DocumentWrapper is an inner class, so each one needs an enclosing
            // DownloadDocumentRequestModel instance, made here only for that.
            DownloadDocumentRequestModel.DocumentWrapper items = downloadDocument.new DocumentWrapper();
            items.DocumentId = documentList.get(i).getDocumentId();
            documentWrappers.add(items);
        }

        DownloadDocumentRequestModel downloadDocumentReq = new DownloadDocumentRequestModel();
        downloadDocumentReq.UserId = userId;
        downloadDocumentReq.DocumentList = documentWrappers;
        AppUtils.logMessage("download Document Req", ValueRegistry.getInstance().toJson(downloadDocumentReq));


        LoaderManager.getInstance().show();

        AuthTokenManager authTokenManager = new AuthTokenManager(this.activity, (token, errorCode, errorMessage) -> apiDownloadDoc(downloadDocumentReq, token, errorCode, errorMessage));
        authTokenManager.refreshToken();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. The runnable reads the list when it fires, so it deletes the
     * paths that list object holds at that moment and skips files that no longer exist.
     */
    public void scheduleFileCleanup(final List<String> filePaths) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < filePaths.size(); i++) {
                    File file = new File(filePaths.get(i));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }, 420000L); // 7 minutes in milliseconds
    }


}
