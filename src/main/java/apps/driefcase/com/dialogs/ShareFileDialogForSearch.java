/*
 * Handles download results by decrypting each downloaded document with AES, using a key kept in
 * local storage for the user and document. Each decrypted copy is written next to the download
 * with a "-dec" suffix. The decrypted paths are kept in one list that grows across results and
 * holds no duplicates. When the document's stored download status is 13 and the list size equals
 * the expected total, the decrypted files are scheduled for deletion after a delay and offered
 * through a share chooser, and then the callback is told the share happened.
 */
package apps.driefcase.com.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.core.content.FileProvider;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppBaseAppCompatActivity;
import apps.driefcase.com.service.DownloadResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import unnamed.Base64Util;
import unnamed.LocalDocumentStore;
import unnamed.Logger;
import unnamed.ShareCallback;

public class ShareFileDialogForSearch extends AppBaseAppCompatActivity implements DownloadResultReceiver.Listener {

    private ShareCallback callback;
    private List decryptedFiles;
    private Activity activity;
    private Dialog progressDialog, sharingDialog;
    private LocalDocumentStore dataStore;

    public ShareFileDialogForSearch(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
        decryptedFiles = new ArrayList();

        // The spinner is built here with a transparent background and cannot be cancelled.
        // shareFiles closes it.
        progressDialog = new Dialog(this.activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_spinnerdialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);

        dataStore = DriefCaseApplication.getAppStorage();
    }

    /**
     * The Base64 key string is decoded into raw AES key bytes, and the cipher uses the provider's
     * default AES mode and padding. The outer finally closes the input even when key decoding or
     * cipher setup fails. The same File object that was passed in is returned.
     */
    public static File decryptFile(String fileEncryptionKey, File outputFile, InputStream fin)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        try {
            byte[] secret = Base64Util.decode(fileEncryptionKey);

            SecretKeySpec skey = new SecretKeySpec(secret, 0, secret.length, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skey);

            FileOutputStream fos = new FileOutputStream(outputFile);
            CipherOutputStream out = new CipherOutputStream(fos, cipher);
            try {
                // Reads up to 1 MiB (1048576 bytes) per pass and decrypts it through the cipher
                // stream.
                byte[] buffer = new byte[1048576];
                int count;
                while ((count = fin.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Closing the cipher stream finishes decryption and writes the last block, then
                // closes the file stream. Without it the end of the output would be missing.
                out.close();
            }
        } finally {
            fin.close();
        }

        Logger.debug("Decrypted...", "Successfully Decrypted..");
        return outputFile;
    }

    /**
     * Logic to execute when download result is received.
     *
     * @param resultCode The result code.
     * @param resultData The bundle.
     */
    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {


        String documentId = resultData.getString("DocumentID");
        File t = new File(resultData.getString("pdfFile"));
        int totalFileCount = resultData.getInt("TotalFileCount");
        int mImageCount = resultData.getInt("ImageDownloadCount");

        String filePath = t.getPath();
        int idx = filePath.lastIndexOf('.');
        Logger.debug("file size & mImageCount", decryptedFiles.size() + " " + mImageCount);

        // For example, ".../report.pdf" becomes ".../report-dec.pdf". The split is at the last dot
        // anywhere in the path.
        String filename = filePath.substring(0, idx) + "-dec." + filePath.substring(idx + 1);

        File finalFile = new File(filename);

        try {
            if (finalFile.exists()) {
                finalFile.delete();
            }
            String encryptionKey = dataStore.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId);
            FileInputStream in = new FileInputStream(t.getAbsolutePath());
            finalFile = decryptFile(encryptionKey, finalFile, in);
        } catch (Exception e) {

            Logger.error(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            finalFile.delete();
            return;
        }

        Logger.debug("DisplayImages Files", "FileName:" + t.getAbsolutePath() + " " + t.getName());
        new File(t.getPath());

        decryptedFiles.add(filename);

        // Passing the list through a HashSet means repeat results for the same file count once.
        // The list then takes the set's order, not arrival order.
        Set<String> newHashSet = new HashSet<String>();
        newHashSet.addAll(decryptedFiles);
        decryptedFiles.clear();
        decryptedFiles.addAll(newHashSet);

        // With a total of 3, sharing waits for the third distinct decrypted file while the stored
        // status is 13. mImageCount is only logged.
        if (dataStore.getDownloadStatus(documentId, DriefCaseApplication.getAppUserId()) == 13 && decryptedFiles.size() == totalFileCount) {

            scheduleCleanup(decryptedFiles);
            shareFiles(activity, "", "", "", "", decryptedFiles);
        }
    }

    public void scheduleCleanup(List files) {

        // The Handler posts to the calling thread's looper. After 420000 ms, which is 7 minutes,
        // it deletes each path then in the list, so it reads the list as it stands when the timer
        // fires.
        new Handler().postDelayed(new Runnable() {

            // Using handler with postDelayed called runnable run method
            @Override
            public void run() {

                for (int i = 0; i < files.size(); i++) {

                    File f = new File((String) files.get(i));

                    if (f.exists()) {

                        f.delete();
                    }
                }
            }

        }, 420000);
    }

    public void shareFiles(Context context, String to, String cc, String subject, String extraText, List filePaths) {

        try {

            // Wrapped so that a missing or failing sharing dialog does not stop the share.
            sharingDialog.dismiss();

        } catch (Exception e) {

            Logger.error(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }

        progressDialog.dismiss();

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        // The broad type is narrowed by EXTRA_MIME_TYPES to images and PDFs.
        emailIntent.setType("*/*");
            emailIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, extraText);



        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Object file : filePaths) {
            File fileIn = new File((String) file);
            // The authority is the package name plus ".provider". FileProvider throws if no
            // provider with that authority is declared or if the file lies outside its configured
            // paths.
            Uri u = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", fileIn);
            // The read grant lets whichever app the user picks open the content URIs.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uris.add(u);
        }

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        // Called as soon as the chooser is started, not when the receiving app finishes sending.
        callback.onShared();
    }
}
