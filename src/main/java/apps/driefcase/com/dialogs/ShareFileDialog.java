/*
 * Shows a full-screen dialog that shares the selected documents either as attachments or, through
 * ShareDialog, as a link. For attachments it uses each document's key from LocalDocumentStore to
 * decrypt the stored files under filesDir/.DRiefcase/<userId>/<documentId> into "-dec." copies,
 * then passes their paths to an ACTION_SEND_MULTIPLE chooser. When a directory or key is missing,
 * it refreshes a token instead; AwsTokenCallback, downloadDocuments, DownloadCallback and the
 * download service then return each file to onResultReceived. Both routes share filePaths,
 * totalFileCount, downloadCount and filesReady through static accessors. showShareDialog must run
 * first, since it creates shareDialog.
 */
package apps.driefcase.com.dialogs;

import android.app.Activity;
import unnamed.AppConstants;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

import unnamed.DialogCallback;
import unnamed.AlertHelper;
import unnamed.LoaderManager;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.Base64Util;
import unnamed.LocalDocumentStore;
import com.google.gson.Gson;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.ProgressLoader;
import unnamed.ShareCallback;

public class ShareFileDialog extends AppBaseAppCompatActivity implements DownloadResultReceiver.Listener {
    /**
     * Holds the caller's list itself, not a copy; the attachment handler deduplicates it in place,
     * so the caller sees that change.
     */
    private ArrayList<DocumentListChildModel> documents;
    /**
     * Package-visible so DownloadCallback can reset it to 0 when it starts downloads.
     */
    int currentDocumentIndex = 0;
    /**
     * Raw list of the String paths of decrypted copies; each attachment click replaces it with a
     * new list, and onResultReceived appends to it.
     */
    private List filePaths;
    private final String userId;
    private MessageDialog errorDialog;
    /**
     * Stays null if the analytics setup in the constructor throws.
     */
    private CleverTapAPI cleverTap = null;
    private Dialog shareDialog;
    private final LocalDocumentStore dbHelper;
    private final Activity activity;
    private final Boolean cancelFlag = false;
    private final Dialog progressDialog;
    private final DialogCallback callback;
    private final ShareCallback resultHandler;
    /**
     * Set once any local file has been decrypted; the attachment handler shares right away only
     * when this is true.
     */
    private boolean filesReady = false;
    /**
     * Sum of the path counts from download replies; onResultReceived shares once it has collected
     * this many distinct decrypted paths.
     */
    private int totalFileCount = 0;
    /**
     * Counts the files handed on for sharing, whether decrypted locally or started as downloads;
     * reset to 0 on each attachment click.
     */
    private int downloadCount = 0;
    /**
     * The receiver most recently created by DownloadCallback; each download intent carries its
     * own.
     */
    private DownloadResultReceiver downloadReceiver;

    public ShareFileDialog(Activity activity, DialogCallback callback, ArrayList<DocumentListChildModel> documents,
                           String userId, ShareCallback resultHandler) {
        new ArrayList<>();
        this.activity = activity;
        this.callback = callback;
        this.documents = documents;
        this.userId = userId;
        this.resultHandler = resultHandler;

        // A borderless spinner dialog that the user cannot cancel, shown while files are prepared;
        // shareFiles dismisses it, as do onResultReceived on error and AwsTokenCallback on
        // failure.
        progressDialog = new Dialog(this.activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_spinnerdialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);

        // Initiate dbhelper
        dbHelper = DriefCaseApplication.getAppStorage();

        // Set up CleverTap analytics
        try {
            // Analytics setup sits in a try block so a configuration failure is only logged and
            // does not stop the dialog from being built.
            CleverTapInstanceConfig cleverTapInstanceConfig = CleverTapInstanceConfig.createInstance(activity, AppConstants.tenantCode, AppConstants.cipherSpec);
            cleverTapInstanceConfig.setDebugLevel(CleverTapAPI.LogLevel.DEBUG);
            cleverTapInstanceConfig.setAnalyticsOnly(true);
            cleverTapInstanceConfig.setBackgroundSync(true);
            cleverTapInstanceConfig.enablePersonalization(true);
            cleverTap = CleverTapAPI.instanceWithConfig(activity, cleverTapInstanceConfig);
            cleverTap.enablePersonalization();
        } catch (Exception e) {
            Logger.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
    }

    private void requestDocumentDownload(DownloadDocumentRequestModel model, String authToken, int errorCode, String errorMessage) {
        // Sends the download request on Retrofit's queue; the reply goes to DownloadCallback,
        // which starts the file downloads.
        Call<String> call = ApiClient.getClient("").getService("").downloadDocument(authToken, model);
        call.enqueue(new DownloadCallback(this));
    }

    private void requestAwsToken(GetAWSTokenId model, String authToken, int errorCode, String errorMessage) {
        // Same pattern for the token request; AwsTokenCallback turns its reply into a call to
        // downloadDocuments.
        Call<String> call = ApiClient.getClient("").getService("").getAwsOpenIdToken(authToken, model);
        call.enqueue(new AwsTokenCallback(this));
    }

    private void dismissShareDialog(View view) {
        shareDialog.dismiss();
    }

    public void dismissDialog() {
        shareDialog.dismiss();
    }

    /**
     * Entry point of the download route: the lambda passes the token from
     * AuthTokenManager.refreshToken() to requestAwsToken, together with a request holding the
     * current app user id.
     */
    public void requestAwsCredentials() {
        GetAWSTokenId getAWSTokenId = new GetAWSTokenId();
        getAWSTokenId.UserId = DriefCaseApplication.getAppUserId();
        AuthTokenManager request = new AuthTokenManager((Activity) this.activity, (authToken, errorCode, errorMessage) -> ShareFileDialog.this.requestAwsToken(getAWSTokenId, authToken, errorCode, errorMessage));
        request.refreshToken();
    }

    // Shares the files as attachments through an app chooser
    public void shareFiles(Context c, String to, String cc, String subject, String extraText, List<String> filePaths) {
        // Dismissal is guarded, so an exception from the progress dialog is only logged and
        // sharing still goes ahead.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
        shareDialog.dismiss();
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{cc});
        // A wildcard type is set because the attached files may differ in type; EXTRA_MIME_TYPES
        // lists the expected kinds.
        emailIntent.setType("*/*");
        emailIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a Context that is not an Activity; the
        // read-grant flag lets the receiving app open the content URIs.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        //convert from paths to Android friendly Parcelable Uri's
        for (String file : filePaths) {
            File fileIn = new File(file);
            // The authority must match a FileProvider declared as the package name plus
            // ".provider". getUriForFile throws IllegalArgumentException for a file outside that
            // provider's configured paths, and nothing here catches it.
            Uri u = FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider", fileIn);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uris.add(u);
            Logger.log(getClass().getSimpleName(), "file apkURI --->" + u);
        }
        Logger.log(getClass().getSimpleName(), "uris.size()--->" + uris.size());
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        c.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        // Called right after the chooser starts, not when the user finishes sending.
        resultHandler.onShared();
    }

    public void showMessage(Context context, String message) {
        // Each call builds a new MessageDialog with no-op callbacks and keeps only the latest one
        // in errorDialog.
        errorDialog = new MessageDialog(context, message, new DialogCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onClose() {

            }
        });
        errorDialog.display();
    }

    //decrypt file
    public static File decryptFile(String key, File encryptedFile,
                                   InputStream is) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {

        try {
            // The key string is Base64-decoded into raw bytes; a length that AES does not accept
            // makes cipher.init throw InvalidKeyException.
            byte[] raw = Base64Util.decode(key);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, raw.length, "AES");

            // Plain "AES" leaves the mode and padding to the provider's default, so the files must
            // have been encrypted with that same default.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            // encryptedFile is the output here: it is created or truncated, receives the decrypted
            // bytes, and the same File is returned.
            FileOutputStream fos = new FileOutputStream(encryptedFile);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);

            int chunk = 1024 * 1024; // 1MiB

            byte[] buffer = new byte[chunk];
            try {
                // Reads up to 1 MiB at a time until read returns -1; a 3.5 MiB input needs at
                // least four reads.
                for (int read = 0; (read = is.read(buffer, 0, chunk)) != -1; ) {
                    cos.write(buffer, 0, read);
                }
            } finally {
                // Closing the CipherOutputStream finishes the cipher and writes the final block
                // and padding; without it the output would be cut short.
                cos.close();
            }
        } finally {
            // The input stream is closed even when key setup or writing throws; callers pass a
            // stream they opened just for this call.
            is.close();
        }
        Logger.log("Decrypted...", "Successfully Decrypted..");
        return encryptedFile;

    }

    /**
     * Builds and shows a new share dialog on each call, replacing shareDialog; listeners are bound
     * to the buttons before the window is set to full screen.
     */
    public void showShareDialog() {

        shareDialog = new Dialog(activity);

        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.dialog_share_file);
        ViewGroup viewGroup = shareDialog.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(viewGroup);

        shareDialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);

        ImageButton backBtn = shareDialog.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(view -> dismissShareDialog(view));

        TextView tvShareAsAnAttachment = shareDialog.findViewById(R.id.share_as_an_attachment);

        TextView tvCircle = shareDialog.findViewById(R.id.tvcircle);
        Typeface custom_font = DriefCaseApplication.getRegularTypeface();
        tvCircle.setTypeface(custom_font);

        ImageButton ibclose = shareDialog.findViewById(R.id.tvclose);

        tvShareAsAnAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection shows a prompt and stops before any work.
                if (ShareFileDialog.getDocuments(ShareFileDialog.this).size() == 0) {
                    showMessage(ShareFileDialog.getActivity(ShareFileDialog.this), ShareFileDialog.getActivity(ShareFileDialog.this).getString(R.string.Please_select_document));
                    return;
                }
                try {
                    // Shown only if not already visible; any exception from show() is logged and
                    // the flow continues.
                    if (!ShareFileDialog.getProgressDialog(ShareFileDialog.this).isShowing())
                        ShareFileDialog.getProgressDialog(ShareFileDialog.this).show();
                } catch (Exception e) {
                    Logger.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
                HashMap<String, Object> hmap = null;
                hmap = new HashMap<String, Object>() {{

                    put("Mode2", "Shared As an Attachment");
                }};

                ShareFileDialog.getCleverTap(ShareFileDialog.this).pushEvent("Share Documents", hmap);

                // A fresh list per click, so paths from an earlier share are not sent again.
                ShareFileDialog.setFilePaths(ShareFileDialog.this, new ArrayList<String>());

                // Duplicates are removed as judged by DocumentListChildModel's equals and
                // hashCode; HashSet keeps no order, so documents may be processed in a different
                // order than selected.
                Set<DocumentListChildModel> set = new HashSet<DocumentListChildModel>();
                set.addAll(ShareFileDialog.getDocuments(ShareFileDialog.this));
                ShareFileDialog.getDocuments(ShareFileDialog.this).clear();
                ShareFileDialog.getDocuments(ShareFileDialog.this).addAll(set);
                Logger.log("mArraylist size1", "" + ShareFileDialog.getDocuments(ShareFileDialog.this).size());

                ShareFileDialog.setDownloadCount(ShareFileDialog.this, 0);

                // Delete leftover decrypted copies of the documents
                try {
                    Logger.log("DeleteFiles", "Deleting unused files");
                    String extPath = ShareFileDialog.getActivity(ShareFileDialog.this).getFilesDir().getAbsolutePath();
                    for (DocumentListChildModel document : ShareFileDialog.getDocuments(ShareFileDialog.this)) {
                        // Removing earlier "-dec." copies first keeps them out of the listFiles
                        // results below, where they would be decrypted again; a missing directory
                        // gives null and is skipped.
                        File[] fList = new File(extPath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + document.getDocumentId()).listFiles();
                        if (fList == null) continue;
                        for (File file : fList) {
                            if (!file.isDirectory() && file.getName().contains("-dec.")) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log("Exception", "Exception: " + e.getMessage());
                }
                for (int i = 0; i < ShareFileDialog.getDocuments(ShareFileDialog.this).size(); i++) {

                    // Documents whose getCTStatus() is 4 and all other documents go through the
                    // same three cases: missing directory, missing key, key present. The two
                    // branches differ in the progress shown and in how an empty directory is
                    // treated.
                    if (ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getCTStatus() == 4) {
                        Logger.log("Document Id:", ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId());
                        String extPath = ShareFileDialog.getActivity(ShareFileDialog.this).getFilesDir().getAbsolutePath();
                        File myDirectory = new File(extPath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId());
                        // A missing directory starts the token-then-download route and breaks out
                        // of the loop; downloadDocuments requests every document in the list, so
                        // the rest need no check here.
                        if (!myDirectory.exists()) {
                            Logger.log("file not exist", "not exist");

                            AlertHelper.getInstance();
                            LoaderManager.getInstance(ShareFileDialog.getActivity(ShareFileDialog.this));
                            AlertHelper.getInstance().setProgressVisible(true);
                            requestAwsCredentials();
                            break;
                        } else if (ShareFileDialog.getDbHelper(ShareFileDialog.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId()) == null || ShareFileDialog.getDbHelper(ShareFileDialog.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId()).isEmpty()) {

                            // Without a stored key the files cannot be decrypted, so they are
                            // fetched again when online; the loop does not break, so several such
                            // documents each start a request.
                            if (NetworkUtils.isConnected()) {
                                Logger.log("file  exist", "database record not found");
                                AlertHelper.getInstance();
                                LoaderManager.getInstance(ShareFileDialog.getActivity(ShareFileDialog.this));
                                AlertHelper.getInstance().setProgressVisible(true);
                                requestAwsCredentials();
                            } else {
                                AlertHelper.getInstance().showAlert(ShareFileDialog.getActivity(ShareFileDialog.this), ShareFileDialog.getActivity(ShareFileDialog.this).getString(R.string.alert_network_error));
                            }
                        } else {
                            // Decryption key available.
                            File[] fList = myDirectory.listFiles();
                            // An empty directory here adds nothing and starts no download, unlike
                            // the branch below.
                            for (int count = 0; count < fList.length; count++) {
                                String filepath = fList[count].getPath();
                                int dotIndex = filepath.lastIndexOf('.');
                                // Inserts "-dec" before the last dot of the path, so
                                // .../<documentId>/page.pdf becomes .../<documentId>/page-dec.pdf.
                                filepath = filepath.substring(0, dotIndex) + "-dec." + filepath.substring(dotIndex + 1);
                                File decryptedFile = new File(filepath);
                                try {
                                    if (decryptedFile.exists()) decryptedFile.delete();

                                    FileInputStream fs = new FileInputStream(fList[count].getAbsolutePath());
                                    decryptedFile = decryptFile(ShareFileDialog.getDbHelper(ShareFileDialog.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId()), decryptedFile, fs);

                                } catch (Exception ex) {
                                    Logger.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
                                    // A file that fails to decrypt is logged and left out of the
                                    // share; the other files still go.
                                    continue;
                                }
                                Logger.log("DisplayImages Files", "FileName:" + decryptedFile.getAbsolutePath() + " " + decryptedFile.getName());

                                // The plain path string is stored; downloadCount and filesReady
                                // record that at least one file is ready to share.
                                ShareFileDialog.getFilePaths(ShareFileDialog.this).add(filepath);
                                ShareFileDialog.setDownloadCount(ShareFileDialog.this, ShareFileDialog.getDownloadCount(ShareFileDialog.this) + 1);
                                ShareFileDialog.setFilesReady(ShareFileDialog.this, true);
                            }
                        }
                    } else {
                        String extPath = ShareFileDialog.getActivity(ShareFileDialog.this).getFilesDir().getAbsolutePath();
                        File myDirectory = new File(extPath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId());

                        Logger.log("Document Id:", ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId());
                        if (!myDirectory.exists()) {

                            // Unlike the status-4 branch, no progress indicator is switched on
                            // before this token request.
                            requestAwsCredentials();
                            break;

                        } else if (ShareFileDialog.getDbHelper(ShareFileDialog.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId()) == null || ShareFileDialog.getDbHelper(ShareFileDialog.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId()).isEmpty()) {

                            if (NetworkUtils.isConnected()) {
                                Logger.log("file  exist", "database record not found");
                                AlertHelper.getInstance();
                                LoaderManager.getInstance(ShareFileDialog.getActivity(ShareFileDialog.this));
                                AlertHelper.getInstance().setProgressVisible(true);
                                requestAwsCredentials();
                            } else {
                                AlertHelper.getInstance().showAlert(ShareFileDialog.getActivity(ShareFileDialog.this), ShareFileDialog.getActivity(ShareFileDialog.this).getString(R.string.alert_network_error));
                            }

                        } else {
                            // Decryption key available.
                            File[] fList = myDirectory.listFiles();
                            Logger.log("Files", "Size: " + fList.length);
                            if (fList.length > 0) {
                                for (int count = 0; count < fList.length; count++) {

                                    Logger.log("DisplayImages Files", "FileName:" + fList[count].getName());
                                    String filepath = fList[count].getPath();
                                    int dotIndex = filepath.lastIndexOf('.');
                                    filepath = filepath.substring(0, dotIndex) + "-dec." + filepath.substring(dotIndex + 1);
                                    File file = new File(filepath);
                                    try {
                                        if (file.exists()) file.delete();

                                        FileInputStream fs = new FileInputStream(fList[count].getAbsolutePath());
                                        file = decryptFile(ShareFileDialog.getDbHelper(ShareFileDialog.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), ShareFileDialog.getDocuments(ShareFileDialog.this).get(i).getDocumentId()), file, fs);

                                    } catch (Exception ex) {
                                        Logger.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
                                        continue;
                                    }

                                    ShareFileDialog.getFilePaths(ShareFileDialog.this).add(filepath);
                                    ShareFileDialog.setDownloadCount(ShareFileDialog.this, ShareFileDialog.getDownloadCount(ShareFileDialog.this) + 1);

                                    Logger.log("DisplayImages Files", "FileName:" + filepath);



                                    ShareFileDialog.setFilesReady(ShareFileDialog.this, true);
                                }
                            } else {
                                // An existing but empty directory is treated like a missing one:
                                // the download route starts and the loop ends.
                                requestAwsCredentials();
                                break;
                            }
                        }
                    }
                }
                // Shares at once only if some local file was decrypted; otherwise sharing waits
                // for onResultReceived after the downloads.
                if (ShareFileDialog.isFilesReady(ShareFileDialog.this)) {
                    AlertHelper.getInstance().setProgressVisible(false);
                    Set<String> uniquePaths = new HashSet<String>();
                    uniquePaths.addAll(ShareFileDialog.getFilePaths(ShareFileDialog.this));
                    ShareFileDialog.getFilePaths(ShareFileDialog.this).clear();
                    ShareFileDialog.getFilePaths(ShareFileDialog.this).addAll(uniquePaths);
                    // Cleanup is scheduled before sharing, so the decrypted copies are deleted
                    // 420000 ms later whether or not the user completes the share.
                    scheduleFileCleanup(ShareFileDialog.getFilePaths(ShareFileDialog.this));
                    Logger.log("filepath size", "" + ShareFileDialog.getFilePaths(ShareFileDialog.this).size());
                    ShareFileDialog.this.shareFiles(ShareFileDialog.getActivity(ShareFileDialog.this), "", "", "", "", ShareFileDialog.getFilePaths(ShareFileDialog.this));

                }
            }
        });

        TextView tvShareAsLink = shareDialog.findViewById(R.id.share_as_link);
        tvShareAsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog closes first, and ShareDialog takes over with the same documents and
                // result handler; its callback ignores confirm and close.
                dismissDialog();
                DialogCallback shareDialogCallback = new DialogCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onClose() {

                    }
                };
                ShareDialog dialog = new ShareDialog(ShareFileDialog.getActivity(ShareFileDialog.this), shareDialogCallback, ShareFileDialog.getDocuments(ShareFileDialog.this), ShareFileDialog.getResultHandler(ShareFileDialog.this));
                dialog.showShareDialog();
            }

        });

        ImageButton ibClose = shareDialog.findViewById(R.id.tvclose);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareFileDialog.getCallback(ShareFileDialog.this).onClose();
                ShareFileDialog.getShareDialog(ShareFileDialog.this).dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = shareDialog.getWindow();
        // Copies the current window attributes so that only width and height change, making the
        // dialog fill the screen.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        shareDialog.show();
    }

    /**
     * Called through DownloadResultReceiver for each file the download service finishes. It
     * decrypts the downloaded file into a "-dec." copy, adds that path to filePaths, and shares
     * the whole list once the number of distinct paths equals totalFileCount, for example after
     * the fifth of five expected files.
     */
    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        int mImageCount = resultData.getInt("ImageDownloadCount");
        String pdfFile = resultData.getString("pdfFile");
        int fileCount = resultData.getInt("TotalFileCount");
        String documentId = resultData.getString("DocumentID");
        // pdfFile is the path of the downloaded file that is decrypted below, whatever its type.
        File file = new File(pdfFile);

        String filepath = file.getPath();
        int dotIndex = filepath.lastIndexOf('.');
        Logger.log("file size & mImageCount", filePaths.size() + " " + mImageCount);
        filepath = filepath.substring(0, dotIndex) + "-dec." + filepath.substring(dotIndex + 1);

        File decryptedFile = new File(filepath);
        try {
            if (decryptedFile.exists()) decryptedFile.delete();

            Logger.log("DisplayImages Files", "FileName:" + file.getAbsolutePath() + " " + file.getName());

            Logger.log("fileCount & mImageCount", fileCount + " " + mImageCount);

            FileInputStream fs = new FileInputStream(file.getAbsolutePath());

            int docStatus = dbHelper.getDownloadStatus(documentId, DriefCaseApplication.getAppUserId());
            // Decryption runs only when the store reports status 13 for this document; any other
            // status closes the stream and throws, so it takes the same route as a decryption
            // failure.
            if (docStatus == 13) {
                decryptedFile = decryptFile(dbHelper.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId), decryptedFile, fs);
            } else {
                fs.close();
                throw new IOException("Document " + documentId + " was not downloaded");
            }
        } catch (Exception ex) {
            Logger.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
            // On any failure the spinner closes, a generic error is shown, and this file is not
            // added.
            progressDialog.dismiss();
            showMessage(activity, activity.getString(R.string.something_went_wrong));
            return;
        }
        filePaths.add(filepath);
        // Deduplication means a repeated result for the same file does not count twice toward
        // totalFileCount.
        Set<String> set = new HashSet<String>();
        set.addAll(filePaths);
        filePaths.clear();
        filePaths.addAll(set);
        // This local copy shadows the field only for the comparison and log below.
        int totalFileCount = this.totalFileCount;
        Logger.log("fileSize", "Total File Size= " + filePaths.size() + " mImageCount= " + mImageCount + " totalFileCount = " + totalFileCount + " mDownloadCount =" + downloadCount + " document status=" + dbHelper.getDownloadStatus(documentId, DriefCaseApplication.getAppUserId()));
        if ((filePaths.size() == totalFileCount)) {
            scheduleFileCleanup(filePaths);
            shareFiles(activity, "", "", "", "", filePaths);

        }
    }

    void downloadDocuments() {
        // Stops with an alert when Logger.hasFreeSpace reports too little space, before any
        // request is sent.
        if (!Logger.hasFreeSpace(activity)) {
            AlertHelper.getInstance().showAlert(activity, activity.getString(R.string.Insufficient_space));
            return;
        }
        ArrayList<DownloadDocumentRequestModel.DocumentWrapper> arlDocuments = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            DownloadDocumentRequestModel docInstance = new DownloadDocumentRequestModel();
            // DocumentWrapper is an inner class, so each instance needs an enclosing
            // DownloadDocumentRequestModel, created here and then dropped; only DocumentId is set.
            DownloadDocumentRequestModel.DocumentWrapper docWrapper = docInstance.new DocumentWrapper();
            docWrapper.DocumentId = documents.get(i).getDocumentId();
            arlDocuments.add(docWrapper);

        }
        DownloadDocumentRequestModel declineRequest = new DownloadDocumentRequestModel();
        // Uses the userId given to the constructor, not the app user id that requestAwsCredentials
        // sends.
        declineRequest.UserId = userId;
        declineRequest.DocumentList = arlDocuments;
        Logger.log("download Document Req", new Gson().toJson(declineRequest));


        // DownloadCallback hides the loader shown here on every reply or failure.
        ProgressLoader.getInstance().show();
        AuthTokenManager request = new AuthTokenManager((Activity) this.activity, (authToken, errorCode, errorMessage) -> requestDocumentDownload(declineRequest, authToken, errorCode, errorMessage));
        request.refreshToken();

    }

    // Deletes the decrypted copies after seven minutes
    public void scheduleFileCleanup(final List filePaths) {

        // The Handler binds to the calling thread's looper, so that thread must have one; the main
        // thread does.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                // The list reference is captured, not copied, so paths added or removed before the
                // delay ends change what gets deleted; files already gone are skipped.
                for (int i = 0; i < filePaths.size(); i++) {

                    File file = new File((String) filePaths.get(i));
                    if (file.exists()) {
                        file.delete();
                    }
                }

            }
        }, 420000);
    }

    /**
     * Static accessors through which AwsTokenCallback, DownloadCallback and this class's anonymous
     * listeners read and write private state; each one reads or writes a single field directly.
     */
    static boolean isFilesReady(ShareFileDialog shareFileDialog) {
        return shareFileDialog.filesReady;
    }

    static CleverTapAPI getCleverTap(ShareFileDialog shareFileDialog) {
        return shareFileDialog.cleverTap;
    }

    static List getFilePaths(ShareFileDialog shareFileDialog) {
        return shareFileDialog.filePaths;
    }

    static DialogCallback getCallback(ShareFileDialog shareFileDialog) {
        return shareFileDialog.callback;
    }

    static ArrayList<DocumentListChildModel> getDocuments(ShareFileDialog shareFileDialog) {
        return shareFileDialog.documents;
    }

    static Activity getActivity(ShareFileDialog shareFileDialog) {
        return shareFileDialog.activity;
    }

    static LocalDocumentStore getDbHelper(ShareFileDialog shareFileDialog) {
        return shareFileDialog.dbHelper;
    }

    static Dialog getProgressDialog(ShareFileDialog shareFileDialog) {
        return shareFileDialog.progressDialog;
    }

    static int getDownloadCount(ShareFileDialog shareFileDialog) {
        return shareFileDialog.downloadCount;
    }

    static int getTotalFileCount(ShareFileDialog shareFileDialog) {
        return shareFileDialog.totalFileCount;
    }

    static DownloadResultReceiver getDownloadReceiver(ShareFileDialog shareFileDialog) {
        return shareFileDialog.downloadReceiver;
    }

    static Dialog getShareDialog(ShareFileDialog shareFileDialog) {
        return shareFileDialog.shareDialog;
    }

    static ShareCallback getResultHandler(ShareFileDialog shareFileDialog) {
        return shareFileDialog.resultHandler;
    }

    static void setFilesReady(ShareFileDialog shareFileDialog, boolean filesReady) {
        shareFileDialog.filesReady = filesReady;
    }

    static void setFilePaths(ShareFileDialog shareFileDialog, List filePaths) {
        shareFileDialog.filePaths = filePaths;
    }

    static void setDownloadCount(ShareFileDialog shareFileDialog, int downloadCount) {
        shareFileDialog.downloadCount = downloadCount;
    }

    static void setTotalFileCount(ShareFileDialog shareFileDialog, int totalFileCount) {
        shareFileDialog.totalFileCount = totalFileCount;
    }

    static void setDownloadReceiver(ShareFileDialog shareFileDialog, DownloadResultReceiver downloadReceiver) {
        shareFileDialog.downloadReceiver = downloadReceiver;
    }

}
