/*
 * Static helpers shared by screens, plus public string fields naming keys, files, file-name
 * prefixes and server locations. The date helpers parse with one SimpleDateFormat pattern and
 * print with another, both in Locale.US, so month names do not follow the device language. The log
 * builders produce a line only when the application object reports a handled deep link, and take
 * the mobile number from the caller or, failing that, from the application. The remaining helpers
 * act on Android views, input, resources and connectivity, and several catch and log their own
 * exceptions instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class AppConstants {
    /**
     * These fields are static but not final, so any class can reassign them at run time.
     */
    public static String apiCheckForDocumentShareKey = "api_check_for_document_share";
    public static String KEY_EASY_ACCESS_UPDATED_DATE = "easy_access_member_document_details_dtm";
    public static String memberDetailsDtmKey = "member_details_dtm";
    public static String dfcMailIdKey = "dfc_mail_id";
    /**
     * Copies the value of dfcMailIdKey once, when the class is initialized; reassigning
     * dfcMailIdKey later does not change this field.
     */
    public static String KEY_DFC_EMAIL = dfcMailIdKey;
    public static String bloodSosMailToKey = "blood_sos_mail_to";
    public static String bloodSosRequestIdKey = "blood_sos_requestid";
    public static String uploadImagePathKey = "upload_image_path";
    public static String KEY_LAST_UPDATED_DATE = "my_document_list_dtm";
    public static String loginSessionKey = "login_session";
    public static String notificationDtmKey = "notification_dtm";

    public static String tenantCode = "YOUR_TENANT_CODE";
    public static String cipherSpec = "cac-32b";
    public static String userSettingsFileName = "UserSettings.txt";
    public static String euaClientName = "euaclient";
    public static String clientGuid = "YOUR_CLIENT_GUID";
    public static String dataDirName = "dfcdata";
    public static String euaHost = "eua.healthvault.example";
    public static String apiBaseUrl = "https://app.healthvault.example/API/HealthVaultAPI/";
    public static String logPath = "/aws/DriefcaseApp/log";

    public static String liveAllMemberAbhaListFile = "Live_AllMemberAbhaListResponse.txt";
    public static String liveEnglishServicesFile = "Live_EnglishServices.txt";
    public static String liveHindiServicesFile = "Live_HindiServices.txt";
    public static String liveMemberListFile = "Live_MemberListResponse.txt";
    public static String liveEnglishReelsFile = "Live_EnglishReels.txt";
    public static String liveHindiReelsFile = "Live_HindiReels.txt";
    public static String liveHindiMenuListFile = "Live_HindiMenuList.txt";
    public static String liveEnglishMenuListFile = "Live_EnglishMenuList.txt";
    public static String heartRateWeekPrefix = "Live_HeartRateWeekDataResponse_";
    public static String memberAbhaPrefix = "Live_MemberAbhaListResponse_";
    public static String lastHeartRatePrefix = "Live_LastHeartRate_";
    public static String userProfilePrefix = "Live_GetUserProfile_";
    /**
     * Holds the same text as userProfilePrefix, but as a separate field, so reassigning one leaves
     * the other unchanged.
     */
    public static String userProfileFilePrefix = "Live_GetUserProfile_";
    public static String statesListFile = "Live_GetStatesList.txt";
    public static String abhaAppId = "in.ndhm.phr";
    public static String specialityListFile = "Live_SpecialityList.txt";
    public static String tokenHistoryPrefix = "Live_TokenHistory_";
    public static String blogUrl = "https://www.healthvault.example/blogmobile/BlogHomeMobile.aspx";
    public static String loginPath = "login";
    public static String verifyPath = "verify";

    /**
     * Parses date with inputPattern and prints the result with outputPattern. inputDateObj starts
     * as the current time, so when parsing throws ParseException the error is logged and the
     * current moment is formatted instead. An invalid pattern makes the SimpleDateFormat
     * constructor throw IllegalArgumentException, which is not caught here. New formatters are
     * built on each call, so no SimpleDateFormat instance, which is not thread-safe, is shared
     * between threads.
     */
    public static String reformatDate(String date, String inputPattern, String outputPattern) {
        Date inputDateObj = new Date();

        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
            inputDateObj = inputFormat.parse(date);
        } catch (ParseException e) {
            AppUtils.logError("Constants", "Msg==", e.fillInStackTrace());
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);
        return outputFormat.format(inputDateObj);
    }

    /**
     * Reorders a day, three-letter English month and four-digit year (dd-MMM-yyyy) into a numeric
     * yyyy-MM-dd string. Null, empty, or NA in any letter case returns an empty string without
     * parsing. As in reformatDate, a value that fails to parse is logged and the current date is
     * formatted in its place.
     */
    public static String formatApiDate(String dateValue) {
        if (dateValue != null && !dateValue.isEmpty() && !dateValue.equalsIgnoreCase("NA")) {
            Date parsedDate = new Date();
            try {
                SimpleDateFormat dashDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                parsedDate = dashDateFormat.parse(dateValue);
            } catch (ParseException e) {
                AppUtils.logError("Constants", "Msg==", e.fillInStackTrace());
            }
            SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return apiDateFormat.format(parsedDate);
        }
        return "";
    }

    /**
     * Gives the same result as formatApiDate for every input, because it only delegates.
     */
    public static String formatDate(String dateValue) {
        return formatApiDate(dateValue);
    }

    /**
     * Returns the language name the application stores under AppLanguage; applyAppLocale compares
     * that same name with Hindi.
     */
    public static String getAppLanguage() {
        return DriefCaseApplication.getLanguageCode("AppLanguage");
    }

    /**
     * Builds one underscore-joined line describing a request and its response. Nothing is built
     * unless the application reports a handled deep link; in that case a null or empty
     * mobileNumber is replaced by the mobile number the application holds. Status is matched
     * ignoring case. Success produces the full line with payload, both times, response code and
     * body. Timeout stops after the request time and appends _Timeout, leaving responseCode,
     * responseBody and responseTime unused. Any other status, like the deep-link-off case, yields
     * an empty string. The application's device UUID follows a fixed platform and build tag.
     */
    public static String buildLogLine(String status, String mobileNumber, String requestName, String requestPayload, String requestTime, String responseCode, String responseBody, String responseTime) {
        if (DriefCaseApplication.isDeepLinkHandled()) {
            String normalizedMobile = (mobileNumber == null) ? "" : mobileNumber;
            if (normalizedMobile.isEmpty()) {
                normalizedMobile = DriefCaseApplication.getMobileNumber();
            }
            if (status.equalsIgnoreCase("Success")) {
                return normalizedMobile + "_android_v5.77_PROD_" + DriefCaseApplication.getDeviceUuid() + "_" + requestName + "_Request_" + requestPayload + "_ReqTime:" + requestTime + "_RespTime:" + responseTime + "_ResponseCode_" + responseCode + "_Body_" + responseBody;
            } else if (status.equalsIgnoreCase("Timeout")) {
                return normalizedMobile + "_android_v5.77_PROD_" + DriefCaseApplication.getDeviceUuid() + "_" + requestName + "_Request_" + requestPayload + "_ReqTime:" + requestTime + "_Timeout";
            }
        }
        return "";
    }

    // buildLogLine under the names the ABHA and login screens call it by.
    public static String buildApiLog(String status, String mobileNumber, String requestName, String requestPayload, String requestTime, String responseCode, String responseBody, String responseTime) {
        return buildLogLine(status, mobileNumber, requestName, requestPayload, requestTime, responseCode, responseBody, responseTime);
    }

    /**
     * A third name for buildLogLine, passing every argument through unchanged.
     */
    public static String buildLogEntry(String status, String mobileNumber, String requestName, String requestPayload, String requestTime, String responseCode, String responseBody, String responseTime) {
        return buildLogLine(status, mobileNumber, requestName, requestPayload, requestTime, responseCode, responseBody, responseTime);
    }

    /**
     * Uses the single-argument Resources.getColor, so no theme is passed when the colour is
     * resolved.
     */
    public static int getColorCompat(Context context, int colorResId) {
        return context.getResources().getColor(colorResId);
    }

    // 5 = Wi-Fi, 4 = unmetered cellular, 3 = metered cellular, 1 = no usable network
    public static int getNetworkQuality(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no capabilities for the active network, ends at 1.
        if (connectivityManager != null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (capabilities != null) {
                // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular
                // transports rates 5.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return 5;
                }
                // Cellular counts only with the internet capability; a cellular network without
                // it, or any other transport such as Ethernet, falls through to 1.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ?
                            4 : 3;
                }
            }
        }
        return 1;
    }

    /**
     * Makes datePickerLayout open a date picker and writes the chosen date into dateTextView as
     * dd-MMM-yyyy. One Calendar is shared by the listener and the click handler, so each reopened
     * dialog starts at the last date picked, or at today on first use.
     */
    public static void bindDatePicker(Context context, RelativeLayout datePickerLayout, TextView dateTextView) {
        Calendar calendar = Calendar.getInstance();
        // A one-element array gives the click lambda an effectively final captured slot in which
        // to store each new dialog.
        DatePickerDialog[] dialogHolder = new DatePickerDialog[1];

        DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            dateTextView.setText(dateFormat.format(calendar.getTime()));
        };

        datePickerLayout.setOnClickListener(view -> {
            // A fresh dialog is built on every click and seeded from the shared calendar's current
            // year, month and day.
            dialogHolder[0] = new DatePickerDialog(context, R.style.datepicker,
                    onDateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Setting the minimum one second before the click disables past days while keeping
            // today in range.
            dialogHolder[0].getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dialogHolder[0].show();
        });
    }

    /**
     * Hides the soft keyboard for the activity's focused view. A null activity does nothing; with
     * no focused view getCurrentFocus returns null, and the resulting exception is caught and
     * logged.
     */
    public static void hideKeyboardForActivity(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                AppUtils.logError("Constants", "Msg==", e.fillInStackTrace());
            }
        }
    }

    /**
     * Works like hideKeyboardForActivity, but the context must be an Activity. Any other context
     * causes a ClassCastException, and a null context also fails; both are caught and logged.
     */
    public static void hideKeyboardForContext(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            AppUtils.logError("Constants", "Msg==", e.fillInStackTrace());
        }
    }

    /**
     * Chooses hi-IN when the stored language name equals Hindi exactly, case included, and en-US
     * for any other name. It then writes the locale into the configuration of the context's
     * resources in place and applies it with updateConfiguration. Resources loaded through this
     * context afterwards use that locale.
     */
    public static void applyAppLocale(Context context) {
        String language = DriefCaseApplication.getLanguageCode("AppLanguage");
        Locale locale;
        if (language.equals("Hindi")) {
            AppUtils.logMessage("Constants", "Setting language to Hindi");
            locale = new Locale("hi", "IN");
        } else {
            AppUtils.logMessage("Constants", "Setting language to English");
            locale = new Locale("en", "US");
        }
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, displayMetrics);
    }

    /**
     * Walks the view tree under viewGroup depth-first. Every TextView, including its subclasses,
     * gets the application's medium typeface, and child ViewGroups are recursed into. On API 35
     * and later, each visited group, nested ones included, also gets a window-insets listener that
     * pads it by the system-bar insets and consumes them. That listener replaces any listener
     * already set on the view. Any exception stops the walk and is logged with its message only.
     */
    public static void applyFontRecursively(ViewGroup viewGroup) {
        try {
            Typeface mediumTypeface = DriefCaseApplication.getMediumTypeface();
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(mediumTypeface);
                } else if (child instanceof EditText) {
                    ((EditText) child).setTypeface(mediumTypeface);
                } else if (child instanceof Button) {
                    ((Button) child).setTypeface(mediumTypeface);
                } else if (child instanceof ViewGroup) {
                    applyFontRecursively((ViewGroup) child);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(viewGroup, (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return WindowInsetsCompat.CONSUMED;
                });
            }
        } catch (Exception e) {
            AppUtils.logMessage("Constants", "Set font error: " + e.getMessage());
        }
    }

    /**
     * Reaches Spinner's private mPopup field by reflection and caps the dropdown list at 300
     * pixels. This takes effect only when that field exists, is accessible and holds a
     * ListPopupWindow. Otherwise the error is swallowed and the spinner is left as it was.
     */
    public static void limitSpinnerPopupHeight(Spinner spinner) {
        try {
            Field popupField = Spinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) popupField.get(spinner);
            popup.setHeight(300);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException ignored) {
        }
    }
}
