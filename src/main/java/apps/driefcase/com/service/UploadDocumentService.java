/*
 * Uploads a batch of local files to S3 as a foreground service, using one single-thread executor
 * per file and showing their combined progress in one notification. onStartCommand takes the
 * object keys from the intent and the file paths and a progress callback from
 * DriefCaseApplication, sums the file sizes, then starts every upload. Each request's progress
 * events feed onProgress, which adds up bytes across all files and counts completions; when that
 * count reaches the number of files, the service stops and calls onComplete. A failed upload or a
 * StopUploading local broadcast sets uploadCancelled, which turns later completions into a single
 * onFailure.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.ProgressListener2;

public class UploadDocumentService extends Service {
    /**
     * volatile because uploadFile sets it on the main thread while executeUpload reads it on
     * executor threads. Each uploadFile call replaces it with that file's client.
     */
    private volatile AmazonS3Client s3Client = null;
    public static NotificationManager notificationManager;
    /**
     * File paths, matched by index with objectKeys; entry i is uploaded under key i.
     */
    private ArrayList files;
    private ArrayList objectKeys;
    private Context context;

    private ProgressListener2 uploadCallback;
    /**
     * Once set, it suppresses progress updates and turns later completion events into the failure
     * branch.
     */
    private boolean uploadCancelled = false;

    /**
     * Sum of all file sizes, used as the denominator of the combined percentage.
     */
    private long totalBytes = 0;
    /**
     * Running total of bytes sent across every file, added to by each progress event.
     */
    private long transferredBytes = 0;
    private long lastBytes = 0;

    /**
     * Counts completed uploads; it is compared with files.size() to detect the end of the batch.
     */
    private int uploadedCount = 0;

    /**
     * Kept so the stop broadcast can interrupt every upload thread, including ones whose executor
     * has already been shut down.
     */
    private final ArrayList<ExecutorService> executors = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        context = DriefCaseApplication.getAppContext();
        // Registered for the service's lifetime and unregistered in onDestroy with the same
        // context.
        LocalBroadcastManager.getInstance(context).registerReceiver(stopReceiver, new IntentFilter("StopUploading"));

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(stopReceiver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // The keys must be at least as many as the files, or the loop below fails and the
            // catch stops the service.
            objectKeys = intent.getStringArrayListExtra("mArrayKeyName");

            files = DriefCaseApplication.contactList;

            uploadCallback = DriefCaseApplication.getConnectionHelper();

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(DriefCaseApplication.getAppContext(), channelId)
                    .setSmallIcon(R.drawable.notification_logo)
                    .setWhen(System.currentTimeMillis())
                    .setContentText("Uploading document in progress")
                    .setContentTitle("Document Upload")
                    .setProgress(100, 1, false);

            // The channel id must be set on the builder before build on Android 8 and later, so
            // this runs before startForeground.
            ensureNotificationChannel(notificationManager, notificationBuilder);
            // Above Android 13, the foreground type is passed explicitly as data sync.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                startForeground(Integer.parseInt(channelId), notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(Integer.parseInt(channelId), notificationBuilder.build());
            }

            // All sizes are summed before any upload starts, so the percentage refers to the whole
            // batch from the first event on.
            for (int i = 0; i < files.size(); i++) {
                totalBytes += new File((String) files.get(i)).length();
            }

            // Each call only schedules its upload and returns at once, so the files are sent in
            // parallel.
            for (int i = 0; i < files.size(); i++) {
                uploadFile(new File((String) files.get(i)), (String) objectKeys.get(i));
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Asks the system to redeliver this intent if the process is killed while the service is
        // running.
        return START_REDELIVER_INTENT;
    }

    private void uploadFile(File fileToUpload, String objKey) {

        // A new client is built per file from the app's credentials provider.
        AmazonS3Client client = new AmazonS3Client(AppUtils.getCredentialsProvider(DriefCaseApplication.getAppContext()));

        AppUtils.logMessage(getClass().getSimpleName(), "file ----->" + fileToUpload.getAbsolutePath());
        AppUtils.logMessage(getClass().getSimpleName(), "Key ----->" + objKey);

        PutObjectRequest putObjectRequest = new PutObjectRequest(AppConstants.dataDirName, objKey, fileToUpload);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // Asks S3 to encrypt the object at rest with AES-256 server-side encryption.
        objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
        putObjectRequest.setMetadata(objectMetadata);
        client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        client.setEndpoint(DriefCaseApplication.lastPassSerial);
        s3Client = client;
        // Progress events for this request arrive on its upload thread and go to onProgress.
        putObjectRequest.setGeneralProgressListener(this::onProgress);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executors.add(executor);
        executor.execute(() -> executeUpload(putObjectRequest));
        // shutdown still lets the queued upload run; it only makes the executor's thread end once
        // that upload finishes.
        executor.shutdown();

    }

    /**
     * synchronized because uploads on several threads report here at once, and the counters and
     * callback are shared. executeUpload's failure path locks the same object.
     */
    private synchronized void onProgress(ProgressEvent event) {
        // event code 0: bytes transferred
        if (event.getEventCode() == 0) {

            lastBytes = event.getBytesTransferred();
            transferredBytes += lastBytes;

            // The percentage covers the whole batch: with 4,000,000 bytes in total and 1,000,000
            // sent, progress is 25.
            int progress = Math.toIntExact((transferredBytes * 100) / totalBytes);

            // Clamped so the notification never shows more than 100.
            if (progress >= 100) {
                progress = 100;
            }

            DriefCaseApplication.setUploadProgress(String.valueOf(progress));

            if (progress >= 100) {
                notificationBuilder.setContentText("Document upload completed");
                notificationBuilder.setContentTitle("Upload Complete");
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setProgress(0, 0, false);
            } else if (!uploadCancelled) {
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(Integer.parseInt(channelId), notificationBuilder.build());
            }
        } else if (event.getEventCode() == ProgressEvent.CANCELED_EVENT_CODE) {
            // Marks the batch as cancelled, so later completions report failure instead of
            // success.
            uploadCancelled = true;
        } else if (event.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
            String action = "Success";
            String mobileNumber = DriefCaseApplication.mobileNumber;
            String method = "s3/upload_document";


            String requestHeader = "";
            String requestBody = "";
            String responseBody = "";
            String startTime = DateUtils.formatNow("HH:mm:ss");
            String msg;
            if (uploadCallback != null) {
                if (!uploadCancelled) {
                    AppUtils.logMessage(getClass().getSimpleName(), "<----- onUploadSuccess() ----->");
                    uploadedCount++;
                    // For example, with three files only the third completion reaches this branch.
                    if (uploadedCount == files.size()) {
                        msg = uploadedCount + " documents Uploaded on S3 bucket";
                        String currTime = startTime;
                        String uploadName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
                        AppUtils.logIfEnabled(AppConstants.buildLogLine(action, mobileNumber, method, requestHeader, requestBody, responseBody, msg, currTime), uploadName);
                        // The service is stopped before onComplete is called; the notification
                        // below does not rely on the service staying alive.
                        stopForeground(true);
                        stopSelf();
                        uploadCallback.onComplete(true);
                        if (!DriefCaseApplication.isAppInForeground()) {
                            showCompletionNotification();
                        }
                        // Reset so a completion arriving after the batch finished does not match
                        // files.size() again.
                        uploadedCount = 0;
                    }
                } else {
                    // The failure is reported once, not again for each upload that ends after it.
                    uploadCallback.onFailure(true);
                    uploadCallback = null;
                    action = "Failure";
                    msg = "Failed to upload documents, " + uploadedCount + " document uploaded.";
                    String currTime = startTime;
                    String uploadName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine(action, mobileNumber, method, requestHeader, requestBody, responseBody, msg, currTime), uploadName);
                }
            }
        }


    }

    private void executeUpload(PutObjectRequest putObjectRequest) {
        try {
            // putObject blocks this executor thread until the whole file is sent or the upload
            // fails.
            s3Client.putObject(putObjectRequest);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            // Takes the same lock as onProgress, so a failure cannot interleave with a completion
            // that is reading uploadCallback.
            synchronized (this) {
                uploadCancelled = true;
                if (uploadCallback != null) {
                    uploadCallback.onFailure(true);
                    uploadCallback = null;
                }
            }
            // One failed file stops the whole service; the other uploads are not interrupted here.
            stopForeground(true);
            stopSelf();
        }
    }

    private void showCompletionNotification() {
        // The message is built from two string resources around the processing-days text from
        // DriefCaseApplication.
        String time = context.getString(R.string.in_progress_doc_note1) + " " + DriefCaseApplication.getDocProcessingDaysInfo() + " " + context.getString(R.string.in_progress_doc_note2);

        Intent deeplinkIntent = new Intent(this, DeepLinkHandlerActivity.class);
        deeplinkIntent.putExtra("IsCalledClevertap", true);
        deeplinkIntent.putExtra("message", time);
        deeplinkIntent.putExtra("deeplinkUrl", "https://app.example/route-action/upload-doc-completed");
        deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A time-based request code keeps each PendingIntent distinct, so a new one does not reuse
        // an older one's extras.
        int requestID = (int) System.currentTimeMillis();

        PendingIntent pendingIntent = null;
        try {
            // FLAG_IMMUTABLE satisfies the mutability flag that newer Android versions require; if
            // creation still fails, the notification is posted without a tap action.
            pendingIntent = PendingIntent.getActivity(this, requestID, deeplinkIntent, PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentText("Document Upload")
                .setContentTitle("Document Upload Completed")
                .setContentText(time)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(time))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.drawable.notification_logo));
        builder.setSmallIcon(R.drawable.notification_logo);

        // Gives this builder the same channel as the progress notification on Android 8 and later.
        ensureNotificationChannel(manager, builder);

        // A time-based id posts this as a separate notification instead of replacing the progress
        // one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private NotificationCompat.Builder notificationBuilder;
    /**
     * Used both as the channel id and, through Integer.parseInt, as the progress notification id,
     * so it must stay numeric.
     */
    private final String channelId = "10001";

    public void ensureNotificationChannel(NotificationManager manager, NotificationCompat.Builder builder) {
        // Notification channels exist only from Android 8 on; on older versions the builder is
        // left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound; the light and vibration
            // settings below belong to the channel itself.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, "DocVault", importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            builder.setChannelId(channelId);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding yields no interface.
        return null;
    }

    /**
     * Handles the "StopUploading" broadcast registered in onCreate.
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopForeground(true);
            stopSelf();
            // Any upload that still completes after this point goes down the failure path in
            // onProgress.
            uploadCancelled = true;
            // Interrupting the upload threads aborts the files still being sent.
            for (ExecutorService executor : executors) {
                executor.shutdownNow();
            }
        }
    };

}
