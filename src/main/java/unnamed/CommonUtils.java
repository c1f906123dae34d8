package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import apps.driefcase.com.DriefCaseApplication;

/**
 * AppUtils with the screen setup and API log helpers the ABHA card screens call.
 */
public abstract class CommonUtils extends AppUtils {

    public static void logDebug(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void setupActivity(Activity activity) {
        AppConstants.applyAppLocale(activity);
    }

    public static void setupLayout(ViewGroup viewGroup) {
        AppConstants.applyFontRecursively(viewGroup);
    }

    public static boolean isValidEmail(String email) {
        return EmailValidator.isValid(email);
    }

    /**
     * One line for the API log file: the stage (Request, Response or Failure), the call's id and
     * URL, what was sent and what came back, RSA-encrypted with the app's certificate key when
     * that works, else the plain line.
     */
    public static String buildApiLogDetails(String uniqueId, String url, String request, String responseCode, String response, String stage) {
        String line = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss") + "_" + stage + "_" + uniqueId + "_" + url
                + "_Request_" + request + "_ResponseCode_" + responseCode + "_Body_" + response;
        String encrypted = RsaUtility.encryptRsa(line, DriefCaseApplication.getCertificateKey());
        return encrypted != null ? encrypted : line;
    }
}
