/*
 * Uploads a batch of local files to an S3 bucket from a foreground service and shows one combined
 * progress notification. onStartCommand reads a map from file path to object key, adds up the file
 * sizes, then calls uploadFile for each entry. uploadFile builds an encrypted put request and runs
 * it on its own single-thread executor. Progress events from every upload go into the synchronized
 * onProgress, which turns bytes into a percentage and counts finished uploads; when the count
 * reaches the pending-document list size, the service stops and reports success. A "StopUploading"
 * local broadcast or a failed put sets cancelled and stops the service, and the failure is
 * reported once.
 */
package apps.driefcase.com.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.DeepLinkHandlerActivity;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.UploadStatusListener;

public class UploadService extends Service {

    /**
     * Static, assigned in onStartCommand and read by onProgress when it posts progress updates.
     */
    public static NotificationManager notificationManager;
    /**
     * Volatile, so the client assigned on the calling thread in uploadFile is visible to the
     * executor thread that reads it in executePut.
     */
    private volatile AmazonS3Client s3Client = null;
    private Context appContext;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set by the stop receiver, by a CANCELED progress event or by a failed put; once set,
     * progress updates stop and the next COMPLETED event is reported as a failure.
     */
    private boolean cancelled = false;
    /**
     * Cleared to null after a failure is reported, which turns off every later success or failure
     * report.
     */
    private UploadStatusListener callback;
    /**
     * Only its size is used, as the number of COMPLETED events that marks the whole batch as done.
     */
    private ArrayList pendingDocuments;
    /**
     * Keys are file paths on the device; values are the object keys used in the bucket.
     */
    private HashMap fileKeyMap;
    /**
     * Sum of all file sizes in the map, used as the denominator of the progress percentage.
     */
    private long totalBytes = 0;
    private long bytesUploaded = 0;

    private long lastBytesTransferred = 0;
    private String lastKey = "";
    /**
     * Counts COMPLETED events that arrive while not cancelled; reset to 0 once the batch finishes.
     */
    private int uploadedCount = 0;

    /**
     * One executor per file, kept so the stop receiver can interrupt every upload that is still
     * running.
     */
    private final ArrayList<ExecutorService> executors = new ArrayList<>();

    /**
     * Runs when a local "StopUploading" broadcast arrives; it ends the foreground state and the
     * service, then flags cancellation.
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopForeground(true);
            stopSelf();
            cancelled = true;
            // Interrupting the upload threads aborts the files still being sent.
            for (ExecutorService executor : executors) {
                executor.shutdownNow();
            }
        }
    };

    /**
     * Returns at once; the upload itself runs on a new executor thread, so several files upload at
     * the same time.
     */
    private void uploadFile(File file, String key) {
        {
            AmazonS3Client client = new AmazonS3Client(AppUtils.getCredentialsProvider(DriefCaseApplication.getHostContext()));
            AppUtils.logMessage(getClass().getSimpleName(), "file ----->" + file.getAbsolutePath());
            AppUtils.logMessage(getClass().getSimpleName(), "Key ----->" + key);
            PutObjectRequest putRequest = new PutObjectRequest(AppConstants.dataDirName, key, file);

            ObjectMetadata objectMetadata = new ObjectMetadata();
            // Asks S3 to encrypt the stored object with AES-256 on the server side.
            objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
            putRequest.setMetadata(objectMetadata);
            client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
            client.setEndpoint(DriefCaseApplication.getLastPassSerial());
            // Published to the shared field that executePut reads on the executor thread.
            s3Client = client;
            // Every request sends its events to the one onProgress method, so events from
            // different files arrive on different threads.
            putRequest.setGeneralProgressListener(progressEvent -> onProgress(progressEvent));
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executors.add(executor);
            executor.execute(() -> executePut(putRequest));
            // shutdown lets the queued put run to the end but accepts no new tasks; shutdownNow in
            // the stop receiver can still interrupt it.
            executor.shutdown();
        }
    }

    /**
     * Synchronized because several executor threads call it at once while it updates the shared
     * byte totals, uploadedCount and callback.
     */
    private synchronized void onProgress(ProgressEvent progressEvent) {
        // Event code 0 carries the number of bytes transferred since the last event
        if (progressEvent.getEventCode() == 0) {
            lastBytesTransferred = progressEvent.getBytesTransferred();


            bytesUploaded += lastBytesTransferred;


            // Worked example: with totalBytes 4,000,000 and bytesUploaded 1,000,000 the result is
            // 1,000,000*100/4,000,000 = 25.
            int percent = Math.toIntExact(bytesUploaded * 100 / totalBytes);


            // Held at 100 in case the transferred bytes add up to more than the summed file sizes.
            if (percent >= 100) {
                percent = 100;
            }

            DriefCaseApplication.setBadgeCount(String.valueOf(percent));
            if (percent >= 100) {
                notificationBuilder.setContentText("Document upload completed");
                notificationBuilder.setContentTitle("Upload Complete");
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setProgress(0, 0, false);
            } else {
                // Posted under the same id as the foreground notification, so it replaces that
                // notification instead of adding a new one.
                if (!cancelled) {
                    notificationBuilder.setProgress(100, percent, false);
                    notificationManager.notify(Integer.parseInt("10001"), notificationBuilder.build());
                }
            }
        } else if (progressEvent.getEventCode() == ProgressEvent.CANCELED_EVENT_CODE) {
            cancelled = true;
        } else if (progressEvent.getEventCode() == com.amazonaws.event.ProgressEvent.COMPLETED_EVENT_CODE) {
            String currentTime = DateUtils.formatNow("HH:mm:ss");

            if (callback != null) {
                if (!cancelled) {
                    AppUtils.logMessage(getClass().getSimpleName(), "<----- onUploadSuccess() ----->");
                    uploadedCount++;
                    // For a batch of three documents, only the third successful completion gets
                    // past this check.
                    if (uploadedCount == pendingDocuments.size()) {

                        String regId = DriefCaseApplication.mobileNumber;
                        String fileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", regId, "s3/upload_document", "", "", "",
                                uploadedCount + " documents Uploaded on S3 bucket", currentTime), fileName);
                        stopForeground(true);

                        stopSelf();
                        callback.notifyCompleted(true);
                        // The extra completion notification is shown only to users who are not yet
                        // verified.
                        if (!DriefCaseApplication.isUserVerified()) {
                            showCompletionNotification();
                        }

                        uploadedCount = 0;
                    }
                } else {
                    // The failure is reported once, not again for each upload that ends after it.
                    callback.setFailed(true);
                    callback = null;
                    String regId = DriefCaseApplication.mobileNumber;
                    String fileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Failure", regId, "s3/upload_document", "", "", "",
                            "Failed to upload documents, " + uploadedCount + " document uploaded.", currentTime), fileName);
                }
            }
        }
    }

    /**
     * Exceptions from the put are logged and reported as a failure, not rethrown.
     */
    private void executePut(PutObjectRequest putRequest) {
        // Runs on an executor thread; putObject blocks until the transfer ends or throws.
        try {
            s3Client.putObject(putRequest);
        } catch (Exception s3e) {
            AppUtils.logMessage("Exception", "Exception: " + s3e.getMessage());
            // Holds the same lock as onProgress, so clearing callback cannot happen while
            // onProgress is using it.
            synchronized (this) {
                cancelled = true;
                if (callback != null) {
                    callback.setFailed(true);
                    callback = null;
                }
            }
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Posts a notification that opens DeepLinkHandlerActivity with the message and deep-link
     * extras, and uses the processing-days text as its body.
     */
    private void showCompletionNotification() {
        Intent notificationIntent;
        String notificationTitle = appContext.getString(R.string.in_progress_doc_note1) + " " + DriefCaseApplication.getDocProcessingDaysInfo() + " " + appContext.getString(R.string.in_progress_doc_note2);
        notificationIntent = new Intent(UploadService.this, DeepLinkHandlerActivity.class);
        notificationIntent.putExtra("IsCalledClevertap", true);
        notificationIntent.putExtra("message", notificationTitle);
        notificationIntent.putExtra("deeplinkUrl", "https://docvault.example/route-action/upload-doc-completed");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = null;
        // Taken from the clock, so each call gets its own request code and does not reuse an
        // earlier PendingIntent.
        int requestID = (int) System.currentTimeMillis();
        try {
            // Android 12 and later require a mutability flag here; if the call throws, intent
            // stays null and tapping the notification opens nothing.
            intent = PendingIntent.getActivity(UploadService.this, requestID, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(UploadService.this)
                .setContentText("Document Upload")
                .setContentTitle("Document Upload Completed")
                .setContentText(notificationTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationTitle))
                .setAutoCancel(true)
                .setContentIntent(intent);

        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_logo));

        builder.setSmallIcon(R.drawable.notification_logo);
        configureChannel(manager, builder);
        // Uses an id taken from the clock, so this notification sits beside the progress
        // notification instead of replacing it.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }


    /**
     * Notification channels exist only on Android 8.0 and later; there it creates channel "10001"
     * with low importance and sets that channel on the builder.
     */
    public void configureChannel(NotificationManager manager, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence adminChannelName = "DocVault";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel adminChannel = new NotificationChannel("10001", adminChannelName.toString(), importance);

            adminChannel.enableLights(true);
            adminChannel.setLightColor(Color.RED);
            adminChannel.enableVibration(true);
            adminChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId("10001");
            manager.createNotificationChannel(adminChannel);

        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = DriefCaseApplication.getHostContext();
        // This is registered on the same LocalBroadcastManager instance that onDestroy unregisters
        // from.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(stopReceiver, new IntentFilter("StopUploading"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(stopReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fileKeyMap = (HashMap) intent.getSerializableExtra("fileKeyMap");
        // A missing or empty map stops the service at once and does not restart it.
        if (fileKeyMap != null && !fileKeyMap.isEmpty()) {

            try {
                pendingDocuments = DriefCaseApplication.getModelList();
                callback = DriefCaseApplication.getNotificationCenter();
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(DriefCaseApplication.getHostContext(),
                        "10001")
                        .setSmallIcon(R.drawable.notification_logo)
                        .setWhen(System.currentTimeMillis())
                        .setContentText("Uploading document in progress")
                        .setContentTitle("Document Upload")
                        .setProgress(100, 1, false);
                configureChannel(notificationManager, notificationBuilder);
                // Above API 33 the data-sync foreground service type is passed in as well.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    startForeground(Integer.parseInt("10001"), notificationBuilder.build(),
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(Integer.parseInt("10001"), notificationBuilder.build());
                }
                // All sizes are added before any upload starts, so the first progress event
                // already divides by the full total.
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) fileKeyMap.entrySet()) {
                    File file = new File(entry.getKey());
                    totalBytes += file.length();
                }
                // Uploads begin only after startForeground, so the service is already in the
                // foreground while they run.
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) fileKeyMap.entrySet()) {
                    File file = new File(entry.getKey());
                    uploadFile(file, entry.getValue());
                }
            } catch (Exception e) {
                // Any exception during setup ends the service and asks the system not to restart
                // it.
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }
        } else {
            stopSelf();
            return START_NOT_STICKY;
        }

        // If the process is killed, the system restarts the service and delivers the same intent
        // again, which starts the whole map again.
        return START_REDELIVER_INTENT;
    }

}
