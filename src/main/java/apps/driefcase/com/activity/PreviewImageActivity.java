/*
 * Decrypts a stored, AES-encrypted image and shows it full screen. onCreate reads the encrypted
 * file path and document id from the intent, gets the user's download key for that document from
 * the local store, and writes a decrypted copy beside the original. That copy goes to Picasso, and
 * it is deleted when loading succeeds, fails or decryption throws. The close icon and back
 * navigation both finish the activity, and onStart/onStop keep an application-wide dialog flag set
 * while the screen is visible.
 */
package apps.driefcase.com.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AppConstants;
import unnamed.AppUtils;
import androidx.activity.OnBackPressedCallback;
import unnamed.Base64Util;
import unnamed.LocalDocumentStore;
import unnamed.ToastHelper;

public class PreviewImageActivity extends AppBaseAppCompatActivity implements View.OnClickListener {
   ImageView previewImage;
    /**
     * Set in onCreate from the application's storage; it supplies the per-user, per-document
     * download key.
     */
    private LocalDocumentStore keyProvider;
    private String documentId;
    private String imagePath;

    // Decrypts the AES-encrypted stream into the given file and returns that file.
    public static File decryptFile(String key, File file, InputStream inputStream) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        try {
            // The key arrives as Base64 text; the decoded bytes must be a valid AES key length, or
            // init throws InvalidKeyException.
            byte[] decryptedKey = Base64Util.decode(key);
            SecretKeySpec secretKey = new SecretKeySpec(decryptedKey, 0, decryptedKey.length, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            // 2 is Cipher.DECRYPT_MODE, so bytes written through the cipher stream come out as
            // plaintext.
            cipher.init(2, secretKey);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);
                // Reads and decrypts in 1 MiB chunks (1048576 = 1024 * 1024 bytes).
                byte[] buffer = new byte[1048576];
                int count;
                while ((count = inputStream.read(buffer, 0, 1048576)) != -1) {
                    cipherOutputStream.write(buffer, 0, count);
                }
                // Closing the cipher stream flushes the final block and removes padding; until
                // then the output file is incomplete.
                cipherOutputStream.close();
            } finally {
                fileOutputStream.close();
            }
        } finally {
            // The caller's input stream is closed here on success and on failure, so the caller
            // must not reuse it.
            inputStream.close();
        }
        return file;
    }

    public static Boolean isForeground = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Raised while the preview is started and cleared again in onStop.
        DriefCaseApplication.setDialogShown(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DriefCaseApplication.setDialogShown(false);
    }

    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.tvclose:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_preview_image);
        try {
            // Failure to hide the action bar is only logged, so the preview still opens.
            getActionBar().hide();
        } catch (Exception exception) {
            AppUtils.logMessage("Exception", "Exception: " + exception.getMessage());
        }
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        ImageView tvClose = findViewById(R.id.tvclose);

        try {

            imagePath = getIntent().getStringExtra("IMAGEPATH");
            documentId = getIntent().getStringExtra("DocumentID");
            keyProvider = DriefCaseApplication.getAppStorage();
            int extensionIndex = imagePath.lastIndexOf('.');
            previewImage = findViewById(R.id.preview_image);

            // The decrypted copy sits beside the source with "-dec" before the extension, e.g.
            // "/docs/scan.jpg" becomes "/docs/scan-dec.jpg".
            String decFilePath = imagePath.substring(0, extensionIndex) + "-dec." + imagePath.substring(extensionIndex + 1);
            File decFile = new File(decFilePath);
            try {
                InputStream encInputStream = new FileInputStream(imagePath);
                decryptFile(keyProvider.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId), decFile, encInputStream);
                // Picasso loads asynchronously; both callbacks delete the decrypted copy, so
                // plaintext stays on disk only until the load ends.
                Picasso.get().load(decFile).into(previewImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        decFile.delete();
                    }

                    @Override
                    public void onError(Exception e) {
                        decFile.delete();
                    }
                });
            } catch (Exception e) {
                // A key lookup, decryption or file error removes any partial output, shows a
                // generic error and closes the screen.
                AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                decFile.delete();
                ToastHelper.getInstance().show(this, getString(R.string.something_went_wrong));
                finish();
            }
            tvClose.setOnClickListener(this);

            // API 33 and later use the platform back-invoked dispatcher; older versions use the
            // AndroidX dispatcher. Both simply finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::finish);
            } else {
                this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            // Catches failures outside the decryption block, such as a missing IMAGEPATH extra,
            // which throws at lastIndexOf.
            e.printStackTrace();
            ToastHelper.getInstance().show(this, getString(R.string.something_went_wrong));
            finish();
        }

    }

}
