/*
 * Static helpers for free-space checks, keyboard handling, age calculation, clean-up of the app's
 * files directory, and remote logging. Remote logging runs writeApiLog to logIfEnabled, which
 * filters messages using DriefCaseApplication state. Messages that pass go to sendLogMessage,
 * which packs them into a Bundle and posts them to the user-session thread's handler. logoutUser
 * shuts that thread down and clears the application's reference to it. getCredentialsProvider
 * builds one Cognito provider, keeps it in a static field and reuses it, while clearUploadFolder
 * empties the upload folder on a background thread.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import apps.driefcase.com.DriefCaseApplication;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public abstract class AppUtils {

    /**
     * Built on the first getCredentialsProvider call and returned by every later call; nothing
     * here resets it.
     */
    private static CognitoCachingCredentialsProvider credentialsProvider;

    /** Suffix of the per-user preference key holding the city id chosen at sign-up. */
    public static final String CITY_ID_KEY = "_city_id";
    /** How a session check logs in again: by the account's email, with no password. */
    public static final String LOGIN_TYPE = "Email";

    /**
     * Reads the free bytes on the volume holding the files directory and converts them to
     * megabytes; 500 MB or more counts as enough. For example 524,288,000 bytes is exactly 500.0
     * MB and passes, while 500,000,000 bytes is about 476.8 MB and fails.
     */
    public static boolean isFreeSpaceAvailable(Context context) {
        String path = context.getFilesDir().getAbsoluteFile().toString();
        File file = new File(path);
        long bytesAvailable = file.getFreeSpace();
        double megAvailable = bytesAvailable / (1024.0 * 1024);
        boolean isFreeSpaceAvailable = megAvailable >= 500 ;
        logMessage("Util", "freeMb: " + megAvailable + "Mb | isFreeSpaceAvailable: " +isFreeSpaceAvailable);
        return isFreeSpaceAvailable;
    }
    public static void logMessage(String tag, String msg) {
    }

    public static void logError(String tag, String msg, Throwable e) {
    }

    // The names most screens log under (logMessage / logError).
    public static void log(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void logD(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void writeLog(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void logE(String tag, String msg, Throwable e) {
        logError(tag, msg, e);
    }

    /**
     * Unlike the other wrappers, this one goes through the logIfEnabled filter, so the message is
     * either dropped or posted to the session thread.
     */
    public static void writeApiLog(String msg, String function) {
        logIfEnabled(msg, function);
    }

    public static String formatDate(String dateValue) {
        return AppConstants.formatApiDate(dateValue);
    }
    /**
     * Sends nothing unless DriefCaseApplication.isDeepLinkHandled() is true and msg is non-empty;
     * msg must not be null. If reading the excluded list fails partway, shouldLog keeps the value
     * it held at that moment, so a failure before any match still lets the message through.
     */
    public static void logIfEnabled( String msg, String function) {
        if (!DriefCaseApplication.isDeepLinkHandled() || msg.isEmpty()) return;

        // Messages containing any excluded entry are not sent
        boolean shouldLog = true;
        try {
            JSONArray excludedList = DriefCaseApplication.getHealthCardList();
            for (int i = 0; i < excludedList.length(); i++) {
                // This is a plain substring test: an entry "12" blocks any message containing "12"
                // anywhere.
                if (msg.contains(excludedList.get(i).toString())) {
                    shouldLog = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (shouldLog) {
            sendLogMessage(msg, function);
        }
    }

    /**
     * Touching any view under root other than a text field hides the soft keyboard.
     */
    public static void setupHideKeyboard(View root) {
        // Text fields get no listener, so tapping them does not hide the keyboard. Returning false
        // leaves the touch unconsumed, so the view's normal click and scroll handling still run.
        if (!(root instanceof EditText)) {
            root.setOnTouchListener((v, event) -> {
                AppConstants.hideKeyboardForContext(v.getContext());
                return false;
            });
        }
        // Covers only the views present now; children added later need another call.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupHideKeyboard(group.getChildAt(i));
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        // Nothing is shown when the view refuses focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Throws IllegalArgumentException if dob is later than now. Starts from the difference in
     * calendar years and subtracts one when this year's birthday has not yet come.
     */
    public static int calculateAge(Date dob) {
        Calendar today, birthday;

        today = Calendar.getInstance();
        birthday = Calendar.getInstance();
        birthday.setTime(dob);
        if (birthday.after(today)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }

        int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

        /* if the date of birth follows the current date (ignoring the year), then the person is younger
        than his or her age in years */
        if (birthday.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3
                || birthday.get(Calendar.MONTH) > today.get(Calendar.MONTH)) {
            age--;

            // same month, but the birthday is still to come this month
        } else if (birthday.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && birthday.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        return age;
    }
    
    /**
     * Shuts down the session thread used by sendLogMessage if there is one, then clears the
     * application's reference; any exception is only logged.
     */
    public static void logoutUser(String from) {
        try {
            if(DriefCaseApplication.getUserSessionThread() != null)
                DriefCaseApplication.getUserSessionThread().shutdown();
            DriefCaseApplication.clearUserSessionThread();
        }catch (Exception e){
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    public static void sendLogMessage(String msg, String function) {
        try {
            // The stream name is "common_log" when the app user id is null or blank; otherwise it
            // is mobile number, underscore, user id, so mobile M and id U give "M_U".
            String streamId = DriefCaseApplication.getAppUserId();
            String logStreamId =
                    (streamId == null || streamId.trim().isEmpty())
                            ? "common_log"
                            : DriefCaseApplication.getMobileNumber() + "_" +streamId;


            // The handler gets the keys msg, logStreamName and corelationId, and the last one
            // carries the caller's function name.
            UserSessionThread handler = DriefCaseApplication.startUserSessionThread();
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putString("logStreamName", logStreamId);
            bundle.putString("corelationId", function);

            Message message = Message.obtain();
            message.setData(bundle);

            // Send failures are caught here and logged on their own; failures while building the
            // name or starting the thread go to the outer catch.
            try {
                handler.getHandler().sendMessage(message);
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }

        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
    }

    /**
     * Deletes each file in the files directory whose name ends in lower-case ".txt", except the
     * Hindi and English menu lists and the states list, whose names are matched ignoring case.
     * Each deletion or failure is logged. When listFiles returns null, as on an I/O error, nothing
     * is deleted.
     */
    public static void deleteTextFiles(Context context) {
        File dir = context.getFilesDir();
        if (dir != null && dir.isDirectory()) {
            File[] txtFiles = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".txt");
                }
            });

            if (txtFiles != null) {
                for (File file : txtFiles) {
                    if(!file.getName().equalsIgnoreCase(AppConstants.liveHindiMenuListFile) &&
                            !file.getName().equalsIgnoreCase(AppConstants.liveEnglishMenuListFile) &&
                            !file.getName().equalsIgnoreCase(AppConstants.statesListFile)) {
                        if (file.delete()) {
                            AppUtils.logMessage("AppNavigationActivity", "Deleted: " + file.getAbsolutePath());
                        } else {
                            AppUtils.logMessage("AppNavigationActivity", "Failed to delete: " + file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Like deleteTextFiles, but it also keeps the services, reels and heart-rate files. The ABHA
     * address list and profile files are deleted, so what a new ABHA link changed is fetched again.
     */
    public static void deleteTextFilesExcept(Context context) {
        File dir = context.getFilesDir();
        if (dir != null && dir.isDirectory()) {
            File[] txtFiles = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".txt");
                }
            });

            if (txtFiles != null) {
                for (File file : txtFiles) {
                    if(!file.getName().equalsIgnoreCase(AppConstants.liveHindiMenuListFile) &&
                            !file.getName().equalsIgnoreCase(AppConstants.liveEnglishMenuListFile) &&
                            !file.getName().equalsIgnoreCase(AppConstants.liveHindiServicesFile) &&
                            !file.getName().equalsIgnoreCase(AppConstants.liveEnglishServicesFile) &&
                            !file.getName().equalsIgnoreCase(AppConstants.liveHindiReelsFile) &&
                            !file.getName().equalsIgnoreCase(AppConstants.liveEnglishReelsFile) &&
                            !file.getName().regionMatches(true, 0, AppConstants.lastHeartRatePrefix, 0, AppConstants.lastHeartRatePrefix.length()) &&
                            !file.getName().equalsIgnoreCase(AppConstants.statesListFile)) {
                        if (file.delete()) {
                            AppUtils.logMessage("AppNavigationActivity", "Deleted: " + file.getAbsolutePath());
                        } else {
                            AppUtils.logMessage("AppNavigationActivity", "Failed to delete: " + file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }
    /**
     * Resolves fileName inside the files directory; a missing file is skipped, and the result of
     * delete is not checked.
     */
    public static void deleteFile(Context context, String fileName) {
        try {
            String filePath = context.getFilesDir().getAbsolutePath();
            File file = new File(filePath, fileName);


            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }
    public static void clearUploadFolder(Context context) {
        // Each call creates a new single-thread executor. shutdown after execute lets the queued
        // task run to the end and then stops the thread, so this method returns before anything is
        // deleted.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                DriefCaseApplication.contactList.clear();
                DriefCaseApplication.walletCardList.clear();
                File file = new File(context.getFilesDir(),".Docvault/Upload");

                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        // Only direct children are deleted, and File.delete removes a directory
                        // only when it is empty.
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }

                AppUtils.logMessage("Util", "Deleted all files successfully");

            } catch (Exception e) {
                AppUtils.logMessage("Util", "Delete error: " + e.getMessage());
            }
        });
        executor.shutdown();
    }

    /**
     * Mobile number, underscore, then today's day and month as ddMM; on 5 March the suffix is
     * "_0503".
     */
    public static String buildLogStreamName() {
        String userId = DriefCaseApplication.getMobileNumber() + "_" +DateUtils.formatNow("ddMM");
        return userId;
    }

    /**
     * The region comes from Regions.fromName applied to getLastPassId(), for both the login
     * provider and the Cognito provider. Once built, the cached provider is returned on every
     * later call, whatever context is passed.
     */
    public static CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        if (credentialsProvider == null) {
            LoginIdentityProvider login = new LoginIdentityProvider("YOUR_AWS_ACCOUNT_ID",
                    DriefCaseApplication.getIdentityId(),
                    context, Regions.fromName(DriefCaseApplication.getLastPassId()));
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    login,
                    Regions.fromName(DriefCaseApplication.getLastPassId())
            );
        }
        return credentialsProvider;
    }

    /**
     * Returns the size in kilobytes as a decimal string: 1536 bytes gives "1.5", and a null or
     * missing file gives "0".
     */
    public static String getFileSizeKb(File file) {
        if (file != null && file.exists()) {
            return String.valueOf((double) file.length() / 1024);
        }
        return "0";
    }

}
