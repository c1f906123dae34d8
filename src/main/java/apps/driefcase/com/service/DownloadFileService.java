/*
 * Downloads one file of a document from an S3 bucket, stores it in app-private storage encrypted
 * with AES, and reports the outcome to a ResultReceiver. onStartCommand copies the intent extras
 * into fields and passes them as a string array to a DownloadTask. The task's doInBackground
 * chooses a key, records it in the LocalDocumentStore, streams the object through a
 * CipherOutputStream and packs the outcome into a five-item list. onPostExecute then unpacks that
 * list on the main thread, records success in the store and sends the status code with a Bundle.
 * The static secretKey and s3Client are shared by every task and are overwritten on each download.
 */
package apps.driefcase.com.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import apps.driefcase.com.DriefCaseApplication;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.clevertap.android.sdk.CleverTapAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AppUtils;
import unnamed.Base64Util;
import unnamed.LocalDocumentStore;

public class DownloadFileService extends Service {

    /**
     * Never assigned in this class, so onBind hands back null and clients cannot bind to a live
     * interface.
     */
    IBinder binder;
    /**
     * Left false, so onUnbind returns false and the system will not call onRebind when clients
     * bind again.
     */
    boolean isBindAllowed;
    String documentId, documentPath, bucketName;
    public ResultReceiver resultReceiver;
    /**
     * Written both by the key step in downloadFile and, as a side effect, by deriveSecretKey. The
     * encryption step reads it back, so whichever key the key step settles on last is the key the
     * file is encrypted with.
     */
    public static SecretKey secretKey;
    ArrayList downloadedFiles;
    int currentDocumentNo;
    InputStream inputStream = null;
    int fileIndex = 0, totalFileCount = 0, totalDownloadCount = 0;
    String lastMessage = "", extraText = "", label = "";
    int defaultStatus = 11;
    String cachedKey = null;
    private CleverTapAPI clevertap = null;
    private LocalDocumentStore documentStore;
    private static AmazonS3Client s3Client;

    /**
     * Static accessor used by the inner task to reach the store that onStartCommand attaches to
     * this service.
     */
    static LocalDocumentStore getAppData(DownloadFileService service) {
        return service.documentStore;
    }

    static AmazonS3Client getS3Client() {
        return s3Client;
    }

    static void setS3Client(AmazonS3Client s3) {
        s3Client = s3;
    }

    @Override
    public void onCreate() {

    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return isBindAllowed;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadedFiles = new ArrayList();
        // Counts default to 0 when the extra is absent; the image count later becomes the number
        // used in image file names.
        currentDocumentNo = intent.getIntExtra("CurrentDocumentNo", 0);
        clevertap = CleverTapAPI.getDefaultInstance(getApplicationContext());
        fileIndex = 0;
        this.documentStore = DriefCaseApplication.getAppStorage();
        this.resultReceiver = intent.getParcelableExtra("receiver");
        this.documentPath = intent.getStringExtra("DocumentPath");
        this.documentId = intent.getStringExtra("DocumentID");
        this.bucketName = intent.getStringExtra("BucketName");
        this.totalFileCount = intent.getIntExtra("TotalFileCount", 0);
        this.totalDownloadCount = intent.getIntExtra("TotalFileDownloadCount", 0);
        DownloadTask task = new DownloadTask();
        // The counts travel as strings because the task takes a single String array. downloadFile
        // parses params[3] and params[4] back with Integer.parseInt, so the order here must match
        // its indices.
        task.execute(new String[]{documentPath, documentId, bucketName, String.valueOf(totalFileCount), String.valueOf(totalDownloadCount)});
        // If the process is killed, the system restarts the service and redelivers this same
        // intent, so the download is attempted again with the same extras.
        return START_REDELIVER_INTENT;
    }


    /**
     * Each start creates a fresh task, so its fields hold the state of a single download. Its
     * results reach the service only through the returned list.
     */
    class DownloadTask extends AsyncTask {
        ArrayList resultList;
        public File outputFile;
        /**
         * Status carried into the result: 11 is set when the key record is written, 12 on any
         * fetch or write failure, and 13 only after the whole stream has been encrypted to disk.
         */
        int status = 11;
        String documentId;
        String bucketName;
        int totalFileCount;
        /**
         * Starts as the count passed in and advances by one for each image named. A failure takes
         * it back by one.
         */
        int imageDownloadCount;

        /**
         * Runs on the AsyncTask worker thread. It works in four steps: pick the target name,
         * settle the key and its stored record, open the S3 object stream, and encrypt that stream
         * into the target file. It always returns the five-item list that reportResult reads by
         * index, even when a step fails.
         */
        protected ArrayList downloadFile(String... params) {
            String sourceFile = params[0];
            documentId = params[1];
            bucketName = params[2];
            totalFileCount = Integer.parseInt(params[3]);
            imageDownloadCount = Integer.parseInt(params[4]);
            InputStream inputStream = null;
            String targetFileName = null;

            // A PDF is named after the document id, while images are numbered. For example, with
            // params[4] = "3", a .png source becomes "3.png" and the count moves to 4. A source
            // matching none of these extensions leaves targetFileName null.
            if (sourceFile.contains(".pdf") || sourceFile.contains(".PDF")) {
                targetFileName = params[1] + ".pdf";
            } else if (sourceFile.contains(".png") || sourceFile.contains(".PNG")) {
                targetFileName = (imageDownloadCount++) + ".png";
            } else if (sourceFile.contains(".jpg") || sourceFile.contains(".JPG")) {
                targetFileName = (imageDownloadCount++) + ".jpg";
            } else if (sourceFile.contains(".jpeg") || sourceFile.contains(".JPEG")) {
                targetFileName = (imageDownloadCount++) + ".jpeg";
            }

            char[] encKey = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
            try {
                // The two branches differ in how they treat a key already stored for this user and
                // document. The PDF branch replaces it with the new key, while the image branch
                // keeps the old one, so every image of a document is encrypted with the same key.
                if (sourceFile.contains("pdf") || sourceFile.contains(".PDF")) {
                    // A fresh random AES key is generated, and the bytes of its string form serve
                    // as the PBKDF2 salt for deriving the key actually used.
                    secretKey = deriveSecretKey(encKey, generateAesKey().toString().getBytes());
                    // With no stored key, a new record is inserted holding the Base64 form of the
                    // derived key and status 11.
                    if (getAppData(DownloadFileService.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId) == null || getAppData(DownloadFileService.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId).isEmpty()) {
                        status = 11;
                        AppUtils.logMessage(getClass().getSimpleName(), "totalFileCount===> " + totalFileCount);
                        getAppData(DownloadFileService.this).insertDownloadDoc(documentId, DriefCaseApplication.getAppUserId(), Base64Util.encode(secretKey.getEncoded()), status, totalFileCount);
                    } else {
                        // The old record is deleted first and the new key is inserted only if that
                        // delete reports success.
                        if ((getAppData(DownloadFileService.this).deleteDownloadDoc(documentId, DriefCaseApplication.getAppUserId())) == true) {
                            status = 11;
                            getAppData(DownloadFileService.this).insertDownloadDoc(documentId, DriefCaseApplication.getAppUserId(), Base64Util.encode(secretKey.getEncoded()), status, totalFileCount);
                        }
                    }
                } else {
                    secretKey = deriveSecretKey(encKey, generateAesKey().toString().getBytes());
                    if (getAppData(DownloadFileService.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId) == null || getAppData(DownloadFileService.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId).isEmpty()) {
                        status = 11;
                        getAppData(DownloadFileService.this).insertDownloadDoc(documentId, DriefCaseApplication.getAppUserId(), Base64Util.encode(secretKey.getEncoded()), status, totalFileCount);
                    } else {
                        // The stored key is read before the delete so it can be written back into
                        // the new record.
                        String oldSecretKey = getAppData(DownloadFileService.this).getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId);
                        AppUtils.logMessage("oldSecretKey", "oldSecretKey found");
                        AppUtils.logMessage("oldSecretKey", "DocumentID " + documentId);
                        if ((getAppData(DownloadFileService.this).deleteDownloadDoc(documentId, DriefCaseApplication.getAppUserId())) == true) {
                            status = 11;
                            if (oldSecretKey == null || oldSecretKey.trim().isEmpty()) {
                                getAppData(DownloadFileService.this).insertDownloadDoc(documentId, DriefCaseApplication.getAppUserId(), Base64Util.encode(secretKey.getEncoded()), status, totalFileCount);
                            } else {
                                try {
                                    // Rebuilds the AES key from the stored Base64 bytes so that
                                    // this image is encrypted with the key already on record. If
                                    // decoding throws, secretKey keeps the newly derived key.
                                    secretKey = new SecretKeySpec(Base64Util.decode(oldSecretKey), 0, Base64Util.decode(oldSecretKey).length, "AES");
                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                }
                                // The record is recreated with the old key string, so the key does
                                // not change across images.
                                getAppData(DownloadFileService.this).insertDownloadDoc(documentId, DriefCaseApplication.getAppUserId(), oldSecretKey, status, totalFileCount);
                            }
                        }
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            } catch (InvalidKeySpecException e) {
                AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
            try {
                String baseAbPath = getApplicationContext()
                        .getFilesDir()
                        .getAbsolutePath();
                // Files live under the app's private files directory, in a folder per user and
                // document. mkdirs creates the missing parents and does nothing if the folder
                // already exists.
                File rootFile = new File(baseAbPath, ".DocVault/" + DriefCaseApplication.getAppUserId() + "/" + documentId);
                rootFile.mkdirs();
                // When targetFileName is null, the File constructor throws NullPointerException;
                // the catch below then marks the download as failed.
                outputFile = new File(rootFile, targetFileName);

                GetObjectRequest objectRequest = new GetObjectRequest(bucketName, sourceFile);
                ClientConfiguration clientConfiguration = new ClientConfiguration();
                clientConfiguration.setProtocol(Protocol.HTTPS);
                // The connection timeout is set from the socket timeout before the socket timeout
                // itself is changed. As a result both end up at five times the original socket
                // timeout; reversing the two lines would make the connection timeout 25 times the
                // original.
                clientConfiguration.setConnectionTimeout(clientConfiguration.getSocketTimeout() * 5);
                clientConfiguration.setSocketTimeout(clientConfiguration.getSocketTimeout() * 5);
                // Replaces the shared static client on every download, so later calls to
                // getS3Client return this one.
                setS3Client(new AmazonS3Client(AppUtils.getCredentialsProvider(getApplicationContext()), clientConfiguration));
                getS3Client().setRegion(Region.getRegion(Regions.AP_SOUTH_1));
                getS3Client().setEndpoint(DriefCaseApplication.lastPassSerial);
                // The request is issued here, but the body is read only in the loop below; a
                // network failure during that read lands in the second catch instead.
                inputStream= getS3Client().getObject(objectRequest).getObjectContent();
            } catch (Exception e) {
                AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                // The store is updated right away because reportResult writes the status only on
                // success.
                status = 12;
                imageDownloadCount--;
                getAppData(DownloadFileService.this).updateDownloadStatus(documentId, DriefCaseApplication.getAppUserId(), status);
            }

            // Write output to the outputStream keeping it encrypted
            CipherOutputStream cipherOutputStream = null;
            try {
                // Reads the key that the key step left in the static field, so that step must
                // finish before this block runs.
                byte[] encodedKey = secretKey.getEncoded();
                String keyString = new String(encodedKey);
                // A key from the PBKDF2 factory is not labelled AES, so its raw 32 bytes are
                // rewrapped as an AES key before Cipher.init.
                SecretKeySpec key = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
                // Only ciphertext is written to the file, with no header or IV. Reading it back
                // needs this same "AES" transformation and the key stored in the record for this
                // document and user.
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                cipherOutputStream = new CipherOutputStream(outputStream, cipher);

                // Write encrypted file
                byte[] data = new byte[1024 * 1024]; // Read file 1 MB at a time.
                int bytesRead = 0;
                // read returns -1 at the end of the stream; bytesRead can be less than the buffer
                // size, so only that many bytes are passed on.
                while ((bytesRead = inputStream.read(data, 0, data.length)) != -1) {
                    cipherOutputStream.write(data, 0, bytesRead);
                }
                // Closing the cipher stream finishes the cipher and writes the final padded block,
                // so the file is complete only after this call, before status becomes 13.
                cipherOutputStream.close();
                inputStream.close();
                status = 13;
            } catch (Exception e) {
                AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                // If the fetch step already failed, a null stream or a null outputFile throws here
                // too. The guard stops the count from being decremented and the status from being
                // written a second time.
                if (status != 12) {
                    status = 12;
                    imageDownloadCount--;
                    getAppData(DownloadFileService.this).updateDownloadStatus(documentId, DriefCaseApplication.getAppUserId(), status);
                }
            } finally {
                // Releases both streams on the failure paths as well; on success they were already
                // closed above, and the second close is only logged if it throws.
                try {
                    if (cipherOutputStream != null)
                        cipherOutputStream.close();
                } catch (Exception e) {
                    AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (Exception e) {
                    AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }

            // Clearing guards against leftover entries, so the indices 0 to 4 that reportResult
            // reads stay fixed.
            if (resultList.size() > 0) {
                resultList.clear();
            }
            resultList.add(documentId);
            // An empty path stands for a download that never got an output file.
            resultList.add(outputFile != null ? outputFile.getAbsolutePath() : "");
            resultList.add(String.valueOf(status));
            resultList.add(String.valueOf(totalFileCount));
            resultList.add(String.valueOf(imageDownloadCount));
            return resultList;
        }


        /**
         * Runs on the main thread with the list from downloadFile. On status 13 it records the
         * download in the store, and in every case it forwards the status as the result code,
         * together with a Bundle of the document id, file path and counts. Any exception, such as
         * a missing receiver, is logged rather than thrown.
         */
        protected void reportResult(ArrayList result) {
            super.onPostExecute(result);

            try {
                String documentId = (String) result.get(0);
                // An empty path from a failed download gives a File with an empty name, so
                // "pdfFile" is then an empty string.
                File file = new File((String) result.get(1));
                int Status = Integer.parseInt((String) result.get(2));
                int totalFileCount = Integer.parseInt((String) result.get(3));
                Bundle bundle = new Bundle();
                bundle.putString("DocumentID", documentId);
                bundle.putString("pdfFile", file.toString());
                bundle.putInt("TotalFileCount", totalFileCount);
                bundle.putInt("ImageDownloadCount", Integer.parseInt((String) result.get(4)));
                // Only success is written here; failure statuses were already stored inside
                // downloadFile.
                if (Status == 13) {
                    getAppData(DownloadFileService.this).markDocumentDownloaded(documentId);
                    getAppData(DownloadFileService.this).updateDownloadStatus(documentId, DriefCaseApplication.getAppUserId(), Status);
                }
                resultReceiver.send(Status, bundle);
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute received a String[] as its whole varargs array, so the array arriving here
            // really is a String[] and the cast succeeds.
            return downloadFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            reportResult((ArrayList) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so resultList exists
            // before downloadFile appends to it.
            resultList = new ArrayList();
        }
    }

    //        Generate AES Key from password
    public static SecretKey deriveSecretKey(char[] input, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // PBKDF2 with HMAC-SHA1 stretches the password over 1000 iterations into a 256-bit,
        // 32-byte key. As a side effect the result is also stored in the static secretKey.
        int iterations = 1000;
        int keyLength = 256;
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        PBEKeySpec keySpec = new PBEKeySpec(input, salt, iterations, keyLength);
        secretKey = skf.generateSecret(keySpec);
        return secretKey;
    }

    //        Generate random AES key
    public static SecretKey generateAesKey() throws NoSuchAlgorithmException {
        // Returns a new random 256-bit AES key each call; downloadFile uses only its string form
        // as salt.
        SecureRandom secureRandom = new SecureRandom();
        int keyBitSize = 256;
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(keyBitSize, secureRandom);
        return keyGenerator.generateKey();
    }


}
