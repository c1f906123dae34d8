/*
 * Handles incoming FCM pushes and token refreshes. onMessageReceived copies the data payload into
 * a Bundle and asks CleverTap whether the push is its own. A CleverTap push is drawn by
 * CleverTap's SDK and then triggers a Remote Config fetch, whose flags may subscribe to local
 * step-count recording and enqueue two step workers. Any other data push is shown through
 * showNotification, keyed by an integer type read from "CustomData", but only while a task is
 * running and a login session is kept. onNewToken hands the token to CleverTap and starts token
 * storage, with an API-level split between the two token services.
 */
package apps.driefcase.com.fcm;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.worker.DayLocalStepsWorker;
import apps.driefcase.com.worker.StepAggregatorWorker;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.fitness.FitnessLocal;
import com.google.android.gms.fitness.data.LocalDataType;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration;
import unnamed.AppUtils;
import androidx.work.OneTimeWorkRequest;
import com.clevertap.android.sdk.pushnotification.NotificationInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import androidx.core.content.PermissionChecker;
import unnamed.AppConstants;
import androidx.work.WorkManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Holds the image decoded for the latest CleverTap push that had an image URL; a push without
     * one leaves the earlier value in place.
     */
    Bitmap bitmap;
    /**
     * Set in onNewToken to the default CleverTap instance for this context.
     */
    CleverTapAPI ctObj;
    /**
     * These are fields so that showNotification case 6 can read the values the type 6 parse
     * stored, without extra parameters. message_id is also overwritten by the CleverTap branch,
     * where it takes the FCM message id.
     */
    String message_id, bloodSosId = null, emailTo = null;
    /**
     * Set before the permission check in subscribeToStepCount, so a service instance makes at most
     * one subscribe attempt, even if permission was denied.
     */
    private boolean stepCountRequested = false;
    /**
     * Handle to the real-time Remote Config listener; it is removed when replaced and in
     * onDestroy.
     */
    private ConfigUpdateListenerRegistration configUpdateRegistration;
    /**
     * Filled from the CleverTap data keys in onMessageReceived; downloadBitmap reads
     * bigPictureUrl.
     */
    String extended_title, bigPictureUrl, extended_text, deep_link;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppUtils.logMessage("FirebaseMessaginService", "From: " + remoteMessage.getFrom());
        String msg = "";
        // Check if message contains a data payload.
        if (!remoteMessage.getData().isEmpty()) {
            AppUtils.logMessage("FirebaseMessaginService", "Message data payload: " + remoteMessage.getData());
            Bundle extras = new Bundle();
            // CleverTap's getNotificationInfo and createNotification take a Bundle, so every data
            // entry is copied over as a string extra.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                extras.putString(key, value);
            }
            NotificationInfo payload = CleverTapAPI.getNotificationInfo(extras);
            NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel is created before either path posts anything; Android keeps an existing
            // channel with the same id, so repeating this on each push does not reset it.
            createDefaultChannel(notificationMgr);

            try {
                if (payload.fromCleverTap) {
                    CleverTapAPI.createNotification(getApplicationContext(), extras);

                    extended_title = remoteMessage.getData().get("nm");
                    extended_text = remoteMessage.getData().get("nt");
                    bigPictureUrl = remoteMessage.getData().get("wzrk_bp");
                    deep_link = remoteMessage.getData().get("wzrk_dl");
                    message_id = remoteMessage.getMessageId();

                    // "ico" is the fallback image key, used only when "wzrk_bp" is absent.
                    if (bigPictureUrl == null) {
                        bigPictureUrl = remoteMessage.getData().get("ico");
                    }
                    if (bigPictureUrl != null) {
                        // This download blocks until it finishes and yields null on any failure.
                        bitmap = downloadBitmap(bigPictureUrl);
                    }

                    // Only CleverTap pushes start the Remote Config fetch, and with it the
                    // possible step-count subscription.
                    fetchRemoteConfig();

                } else {
                    msg = remoteMessage.getData().get("payload");
                    // type stays 0 when "CustomData" is missing, is not JSON, or has no int
                    // "Type"; 0 has no case, so the message goes to showNotification's default
                    // branch.
                    int type = 0;
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Messages in this branch are shown only when this returns at least one task;
                    // a null or empty list drops them without logging.
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    if (taskInfo != null && !taskInfo.isEmpty()) {
                        if (msg != null) {
                            try {
                                SharedPreferences preferences = DriefCaseApplication.getSecurePrefs();
                                // Notifications appear only while a login session is kept; a
                                // missing preference counts as logged out.
                                if (preferences.getBoolean(AppConstants.loginSessionKey, false)) {
                                    String data = remoteMessage.getData().get("CustomData");
                                    try {
                                        // Example: CustomData {"Type":4} gives type 4, which opens
                                        // the shared-with-me screen extra in case 4.
                                        JSONObject customData = new JSONObject(data);
                                        type = customData.getInt("Type");
                                        AppUtils.logMessage("type", String.valueOf(type));
                                        // For type 6 the ids go into the fields for
                                        // showNotification case 6 and also into preferences. If
                                        // getString throws partway, type is already 6, and later
                                        // fields keep their earlier values.
                                        if (type == 6) {
                                            bloodSosId = customData.getString("BloodSOSId");
                                            emailTo = customData.getString("Email");
                                            message_id = customData.getString("MessageId");
                                            DriefCaseApplication.savePrefValue(AppConstants.bloodSosRequestIdKey, bloodSosId);
                                            DriefCaseApplication.putStringPref(AppConstants.bloodSosMailToKey, emailTo);

                                        }
                                    } catch (Exception e) {

                                        AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                                    }
                                    // An empty payload string shows nothing. With "image_url"
                                    // present it is parsed into a Uri; only the default case of
                                    // showNotification uses that Uri.
                                    if (!msg.isEmpty())
                                        if (remoteMessage.getData().get("image_url") != null) {
                                            showNotification(msg, type, Uri.parse(String.valueOf(remoteMessage.getData().get("image_url"))));
                                        } else {
                                            showNotification(msg, type, null);
                                        }
                                }

                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (remoteMessage.getNotification() != null) {
            remoteMessage.getNotification().getTitle();
            AppUtils.logMessage("FirebaseMessaginService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            AppUtils.logMessage("FirebaseMessaginService", "Message Type: " + remoteMessage.getMessageType());
            // 7 has no case in showNotification, so the default branch runs: a big picture from
            // the notification's image URL, or big text of the body.
            int type = 7;

            showNotification(remoteMessage.getNotification().getBody(), type, remoteMessage.getNotification().getImageUrl());
        }
    }

    /**
     * All four conditions must hold. Build.VERSION_CODES.Q is API 29, the level where
     * ACTIVITY_RECOGNITION became a runtime permission. The two flags come from Remote Config
     * through applyRemoteConfig or applyConfigValues.
     */
    private void subscribeToStepCount() {
        if (DriefCaseApplication.isStepCounterFeatureEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !stepCountRequested && DriefCaseApplication.isLanguageChanged()) {
            stepCountRequested = true;
            if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                // Only a successful subscription enqueues the step workers; a failure is only
                // logged.
                FitnessLocal.getLocalRecordingClient(getApplicationContext()).subscribe(LocalDataType.TYPE_STEP_COUNT_DELTA).addOnSuccessListener(this::scheduleStepWorkers).addOnFailureListener(e -> AppUtils.logError("DashBoardFragment", "Failed to subscribe to step count.", e));
            }
        }
    }

    /**
     * Returns the decoded image or null. It gives null when the URL cannot be opened, when the
     * connection is not HTTP (the cast throws), on any I/O error, or when BitmapFactory cannot
     * decode the bytes. The connection is disconnected in every case.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection httpConnection = null;
        try {
            // FirebasePerfUrlConnection.instrument wraps the connection so Firebase Performance
            // records the request; the stream is read the same way.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            httpConnection = (HttpURLConnection) connection;
            httpConnection.setDoInput(true);
            httpConnection.connect();
            try (InputStream input = httpConnection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            AppUtils.logError("FirebaseMessaginService", "Msg==", e.fillInStackTrace());
            return null;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Without removing it, Remote Config would keep calling a listener that refers to this
        // destroyed service.
        if (configUpdateRegistration != null) {
            configUpdateRegistration.remove();
            configUpdateRegistration = null;
        }
        super.onDestroy();
    }

    private void fetchRemoteConfig() {
        try {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // 12 * 60 * 60 = 43200 seconds, so a fetch within twelve hours of the last one is
            // served from the cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(12 * 60 * 60).build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // Defaults from the XML resource supply values for keys the server has not set.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // The listener runs whether or not the fetch succeeded; the flags then come from the
            // last activated values or the defaults.
            remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                applyRemoteConfig(remoteConfig, task);
            });
            // Each CleverTap push replaces the earlier update listener; stepCountRequested keeps
            // the subscribe attempt to one per service instance.
            if (configUpdateRegistration != null) {
                configUpdateRegistration.remove();
            }
            configUpdateRegistration = remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
                @Override
                public void onError(FirebaseRemoteConfigException error) {
                }

                @Override
                public void onUpdate(ConfigUpdate configUpdate) {
                    // A real-time update is only fetched, not live, until activate() completes;
                    // the same two flags are then re-applied.
                    remoteConfig.activate().addOnCompleteListener(task -> {
                        applyConfigValues(remoteConfig, task);
                    });
                }

                private void applyConfigValues(final FirebaseRemoteConfig remoteConfig, final Task task) {
                    DriefCaseApplication.setStepCounterFeatureEnabled(remoteConfig.getBoolean("is_step_counter_enabled_v2"));
                    DriefCaseApplication.setLanguageChanged(remoteConfig.getBoolean("is_step_counter_trigger_on_notification_enabled"));
                    subscribeToStepCount();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags must be written before subscribeToStepCount runs, because it reads them back from
     * DriefCaseApplication. The task argument is not consulted.
     */
    private void applyRemoteConfig(final FirebaseRemoteConfig remoteConfig, final Task activateConfigTask) {
        DriefCaseApplication.setStepCounterFeatureEnabled(remoteConfig.getBoolean("is_step_counter_enabled_v2"));
        DriefCaseApplication.setLanguageChanged(remoteConfig.getBoolean("is_step_counter_trigger_on_notification_enabled"));
        subscribeToStepCount();
    }

    /**
     * The Void parameter lets this serve as the OnSuccessListener of the subscribe Task. The two
     * one-time requests are enqueued separately, with no ordering between them.
     */
    private void scheduleStepWorkers(Void ignore) {
        try {
            OneTimeWorkRequest stepWorkRequest = new OneTimeWorkRequest.Builder(StepAggregatorWorker.class).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(stepWorkRequest);
            OneTimeWorkRequest dayWorkRequest = new OneTimeWorkRequest.Builder(DayLocalStepsWorker.class).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(dayWorkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every case opens AppNavigationActivity and uses the same title and logo icons. Only the
     * default case styles the notification, with a big picture when imgUrl is given and big text
     * otherwise. Cases 1 and 2 build identical notifications.
     */
    private void showNotification(String messageBody, int type, Uri imgUrl) {
        AppUtils.logMessage("type", String.valueOf(type));

        switch (type) {
            case 1:
                Intent intent1 = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("Notification", true);
                AppUtils.logMessage("case", "1");
                // FLAG_IMMUTABLE is required for PendingIntents from API 31 onward, where one of
                // mutability flags must be given.
                PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
                Uri defaultSoundUri1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The later setContentText overrides the earlier one, so the shown text is
                // messageBody.
                NotificationCompat.Builder notificationBuilder1 = new NotificationCompat.Builder(this).setContentText("My FCM message :X:X").setContentTitle("DRiefcase").setContentText(messageBody).setAutoCancel(true).setContentIntent(pendingIntent1);
                notificationBuilder1.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_logo)).setSmallIcon(R.drawable.notification_logo);
                NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // This must come before build(): on API 26 and up it sets the channel id on the
                // builder, and a notification built without one is not shown there.
                configureChannel(notificationManager1, notificationBuilder1);
                // Casting the millisecond clock to int keeps its low 32 bits, so the id can be
                // negative. Notifications posted in different milliseconds get different ids and
                // do not replace each other.
                notificationManager1.notify((int) System.currentTimeMillis(), notificationBuilder1.build());
                break;
            case 2:
                Intent intent2 = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("Notification", true);
                AppUtils.logMessage("case", "2");
                PendingIntent pendingIntent2 = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
                Uri defaultSoundUri2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder2 = new NotificationCompat.Builder(this).setContentText("My FCM message :X:X").setContentTitle("DRiefcase").setContentText(messageBody).setAutoCancel(true).setContentIntent(pendingIntent2);
                notificationBuilder2.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_logo)).setSmallIcon(R.drawable.notification_logo);
                NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                configureChannel(notificationManager2, notificationBuilder2);
                notificationManager2.notify((int) System.currentTimeMillis(), notificationBuilder2.build());
                break;
            case 4:
                Intent intent4 = new Intent(MyFirebaseMessagingService.this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Case 4 carries "open" = "sharedwithme" in place of the "Notification" flag that
                // cases 1 and 2 set.
                intent4.putExtra("open", "sharedwithme");
                AppUtils.logMessage("case", "4");
                PendingIntent pendingIntent4 = PendingIntent.getActivity(this, 0, intent4, PendingIntent.FLAG_IMMUTABLE);
                Uri defaultSoundUri4 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder4 = new NotificationCompat.Builder(this).setContentText("My FCM message :X:X").setContentTitle("DRiefcase").setContentText(messageBody).setAutoCancel(true).setContentIntent(pendingIntent4);
                notificationBuilder4.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_logo)).setSmallIcon(R.drawable.notification_logo);
                NotificationManager notificationManager4 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                configureChannel(notificationManager4, notificationBuilder4);
                notificationManager4.notify((int) System.currentTimeMillis(), notificationBuilder4.build());
                break;
            case 6:

                Intent intent6 = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                intent6.putExtra("Message", messageBody);
                intent6.putExtra("BloodSOSId", bloodSosId);
                intent6.putExtra("EmailTo", emailTo);
                intent6.putExtra("IsCalledNoti", true);
                AppUtils.logMessage("case", "6");
                // setFlags replaces the flags rather than adding to them, unlike the addFlags
                // calls in the other cases.
                intent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The request code comes from the "MessageId" parsed in onMessageReceived. Each
                // SOS message id gets its own PendingIntent, so its extras are not shared with
                // another pending SOS notification.
                PendingIntent pendingIntent6 = PendingIntent.getActivity(this, Integer.parseInt(message_id), intent6, PendingIntent.FLAG_IMMUTABLE);
                Uri defaultSoundUri6 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder6 = new NotificationCompat.Builder(this).setContentText("My FCM message :X:X").setContentTitle("DRiefcase").setContentText(messageBody).setAutoCancel(true).setContentIntent(pendingIntent6);
                notificationBuilder6.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_logo)).setSmallIcon(R.drawable.notification_logo);
                NotificationManager notificationManager6 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                configureChannel(notificationManager6, notificationBuilder6);
                notificationManager6.notify((int) System.currentTimeMillis(), notificationBuilder6.build());
                break;
            default:
                AppUtils.logMessage("case", "default");

                Intent intent = new Intent(this, AppNavigationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setContentText("My FCM message :X:X").setContentTitle("DRiefcase").setContentText(messageBody).setAutoCancel(true).setContentIntent(pendingIntent);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_logo)).setSmallIcon(R.drawable.notification_logo);

                if (imgUrl != null) {
                    // This runs on the calling thread; if the download fails, bigPicture receives
                    // null.
                    Bitmap bitmap = downloadBitmap(imgUrl.toString());
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));

                } else {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                configureChannel(notificationManager, notificationBuilder);
                notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
                break;
        }
    }

    //oreo作成
    @TargetApi(Build.VERSION_CODES.O)
    public void createDefaultChannel(NotificationManager notificationMgr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "10001" and its settings match configureChannel. Android keeps
            // importance, lights and vibration from the channel's first creation, so editing these
            // values does not change an existing install's channel.
            NotificationChannel mNotificationChannel = new NotificationChannel("10001", "DRiefcase", NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(Color.RED);
            mNotificationChannel.enableVibration(true);
            long[] pattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            mNotificationChannel.setVibrationPattern(pattern);
            notificationMgr.createNotificationChannel(mNotificationChannel);
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        ctObj = CleverTapAPI.getDefaultInstance(getApplicationContext());
        // Hands the new token to CleverTap so that its pushes can reach this device.
        ctObj.pushFcmRegistrationId(refreshedToken, true);

        AppUtils.logMessage("Token", "Refreshed token: " + refreshedToken);
        // The server has not had this token yet: the home host sends it again once it is kept.
        DriefCaseApplication.setDeviceTokenUpdated(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 以上は JobIntentService 経由で処理し、それ以外はサービスを直接開始する
            Intent intent = new Intent(this, MyJobIntentService.class);
            // MyJobIntentService fetches and stores the token again through
            // FirebaseMessaging.getToken rather than using refreshedToken.
            MyJobIntentService.enqueueWork(this, intent);
        } else {
            // FCMRegistrationIntentService also fetches the token itself, blocking on its own
            // worker thread.
            startService(new Intent(this, FCMRegistrationIntentService.class));
        }
    }



    /**
     * Builds the same channel as createDefaultChannel and also sets the builder's channel id;
     * callers must call it before build(). Below API 26 it does nothing.
     */
    public void configureChannel(NotificationManager notificationManager, NotificationCompat.Builder mBuilder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String channelName = "DRiefcase";

            // 今回は重要度を High に設定.
            NotificationChannel mNotificationChannel = new NotificationChannel("10001", channelName, NotificationManager.IMPORTANCE_HIGH);

            // ライトをつけるかどうか.
            mNotificationChannel.enableLights(true);

            // ライトをつける際の色を設定.
            mNotificationChannel.setLightColor(Color.RED);

            // バイブレーションを使うかどうか.
            mNotificationChannel.enableVibration(true);

            // バイブレーションの設定.
            long[] pattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            mNotificationChannel.setVibrationPattern(pattern);


            mBuilder.setChannelId("10001");

            notificationManager.createNotificationChannel(mNotificationChannel);
        }
    }

}
