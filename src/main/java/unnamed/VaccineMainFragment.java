/*
 * Shows one family member's vaccine schedule as an expandable list and manages that member's
 * vaccine reminders and PDF export. onCreateView reads the member's id, name and birth date from
 * the arguments and calls loadVaccineData. That method loads locally stored notifications and
 * then, after an auth token refresh, sends the schedule request. VaccineDataCallback fills
 * vaccineGroups, childMap and groupIds and triggers the common-vaccine request, and
 * CommonVaccineCallback then builds the adapter. The reminder icon opens a yes/no dialog whose
 * answer toggles reminders: it schedules them when none are known, or deletes them on the server,
 * in the local store and in AlarmManager. The PDF button reruns the same load with pdfRequested
 * set.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.broadcastreceiver.AlarmReceiver;
import apps.driefcase.com.model.NotificationModel;
import apps.driefcase.com.requestmodels.DeleteVaccineNotificationRequestModel;
import apps.driefcase.com.requestmodels.GetAllVeccineList;
import apps.driefcase.com.requestmodels.VaccineRequestModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class VaccineMainFragment extends Fragment implements DialogCallback {
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    ExpandableListView expandableList;
    List vaccineGroups;
    HashMap childMap;
    String memberId = "";
    String previousValue = "";
    String birthDate = "";
    boolean pendingFlag = false, hasVaccines;
    List groupIds;
    String memberName = "";
    private LocalDocumentStore dbHelper;
    private Context appContext;
    AlarmManager alarmManager;
    /**
     * True when reminders exist for this member, whether found in the local store, found in the
     * server's notification list, or just scheduled. It picks the dialog text and the direction of
     * toggleReminders.
     */
    boolean reminderSet = false;
    boolean unusedFlag = false;
    /**
     * Notification records from the local store for this member. deleteReminders walks them to
     * remove database rows and cancel alarms.
     */
    ArrayList notifications = new ArrayList<>();
    VaccinePdfDownloader pdfGenerator;
    /**
     * Set from the schedule reply before PDF generation starts. Because it is static, it outlives
     * this fragment instance.
     */
    public static String documentName = "";
    /**
     * Set only by generatePdf and reset each time the view is created. It tells
     * VaccineDataCallback whether the reply should start PDF generation.
     */
    boolean pdfRequested = false;

    // Accessors used by the response callbacks
    static Context getAppContextOf(VaccineMainFragment fragment) {
        return fragment.appContext;
    }

    static LocalDocumentStore getDbHelperOf(VaccineMainFragment fragment) {
        return fragment.dbHelper;
    }

    /**
     * Lets VaccineDataCallback start the common-vaccine request once the groups are built.
     */
    static void requestCommonVaccines(VaccineMainFragment fragment, GetAllVeccineList requestModel) {
        fragment.fetchCommonVaccines(requestModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = inflater.inflate(R.layout.activity_vaccine_main, parent, false);

        DriefCaseApplication.setHostContext(getContext());
        appContext = getContext();
        try {
            AppConstants.applyFontRecursively((ViewGroup) root.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }

        this.alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        dbHelper = DriefCaseApplication.getAppStorage();
        // The fragment needs its arguments bundle. Missing keys fall back to empty strings.
        memberId = this.getArguments().getString("memberid", "");
        memberName = this.getArguments().getString("membername", "");
        birthDate = this.getArguments().getString("birthdate", "");
        expandableList = root.findViewById(R.id.expandablelistview);
        TextView wizardTitle = root.findViewById(R.id.create_edit_profile_wizard_one_title1);
        ImageView BackBtn = root.findViewById(R.id.backBtn);

        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigationActivity.getInstance().replaceFragment(new DashboardFragment());
            }
        });
        ImageView downloadBtn = root.findViewById(R.id.pdf_download_btn);
        ImageView ivNotification = root.findViewById(R.id.reminder_clock);

        wizardTitle.setText(getString(R.string.vaccines_for_colon) + memberName);

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadPdf();
            }
        });

        ivNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderDialog();
            }
        });
        // Cleared before the first load, so the first reply only fills the list and does not start
        // a PDF.
        pdfRequested = false;
        loadVaccineData(memberId);


        return root;

    }

    /**
     * The MM/dd/yyyy date parses to midnight at the start of that day and is compared with the
     * current moment. So a due date of today already counts as past at any time after midnight.
     */
    public boolean isDatePast(String date) {
        Date dueDate = parseDate(date, "MM/dd/yyyy");
        Calendar calendar = Calendar.getInstance();
        return dueDate.before(calendar.getTime());
    }


    /**
     * Free storage is checked first. With too little space, only a toast is shown.
     */
    public void downloadPdf() {
        if (!AppUtils.isFreeSpaceAvailable(getActivity())) {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Insufficient_space));
            return;
        }
        generatePdf();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This handles the return from the all-files-access settings screen. On Android 11 and
        // later, PDF generation resumes only if that access is now granted.
        if (requestCode == DocumentListFragment.STORAGE_PERMISSION_R) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    AppUtils.logMessage("VaccineMainActivity", "requestCode : 2001");
                    generatePdf();
                } else {
                    ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_grant_permission_to_proceed));
                }
            }
        }
    }

    /**
     * Builds a PendingIntent for AlarmReceiver with the notification's name as action and its id
     * as request code, then cancels it. AlarmManager cancels alarms whose PendingIntent matches,
     * and extras take no part in that match. So the alarm must have been scheduled with the same
     * receiver, action and request code.
     */
    public void cancelAlarm(int requestCode, String alarmName) {

        Intent intent = new Intent(DriefCaseApplication.getAppContext(), AlarmReceiver.class);
        AppUtils.logMessage("notifyId", "" + requestCode);
        intent.putExtra("alarmName", alarmName);
        intent.setAction(alarmName);
        intent.putExtra("alarmId", requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);


    }


    /**
     * Returns null instead of throwing when the text does not fit the pattern or is null.
     */
    public Date parseDate(String workDate, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        try {
            return dateFormat.parse(workDate);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If the input fails to parse, the current date is formatted instead. Converting MM/dd/yyyy to
     * dd-MMM-yy puts the day first, writes the month as its short name and keeps two year digits.
     */
    public String formatDate(String input, String inputFormat, String outputFormat) {
        Date inputDate = new Date();
        try {
            SimpleDateFormat inputSdf = new SimpleDateFormat(inputFormat);
            inputDate = inputSdf.parse(input);
        } catch (ParseException e) {

        }
        SimpleDateFormat outputSdf = new SimpleDateFormat(outputFormat);

        return outputSdf.format(inputDate);

    }

    /**
     * Without a network only a toast is shown, and neither the local notifications nor the request
     * are loaded. Otherwise, local notifications are read first so reminderSet is known before any
     * reply arrives. The request itself is sent from the token callback.
     */
    public void loadVaccineData(String memberId) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadNotifications(memberId);
            VaccineRequestModel modReq = new VaccineRequestModel();
            modReq.UserId = memberId;
            AppUtils.logMessage("VaccineMainActivity", "Get vaccine data request: " + new Gson().toJson(modReq));
            new AuthTokenManager(getContext(), (token, errorCode, errorMessage) -> sendVaccineDataRequest(modReq, token, errorCode, errorMessage)).refreshToken();

        } else {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.alert_network_error));
        }
    }

    /**
     * Can only set reminderSet to true. A null or empty result leaves the flag as it was.
     */
    public void loadNotifications(String memberId) {
        notifications = dbHelper.getActiveNotifications(memberId);
        if (notifications != null && !notifications.isEmpty()) {
            reminderSet = true;
        }
    }

    private void fetchCommonVaccines(GetAllVeccineList requestModel) {
        AppUtils.logMessage("VaccineMainActivity", "Get all common vaccine req: " + new Gson().toJson(requestModel));
        new AuthTokenManager(getContext(), (token, errorCode, errorMessage) -> sendCommonVaccinesRequest(requestModel, token, errorCode, errorMessage)).refreshToken();
    }

    /**
     * These send methods run from the AuthTokenManager callback with the refreshed token. Each one
     * enqueues its request with a callback that receives this fragment.
     */
    private void sendCommonVaccinesRequest(GetAllVeccineList requestModel, String accessToken, int errorCode, String errorMessage) {
        Call<String> call = ApiClient.getClient("").getService("").getAllVaccineCommon(accessToken, requestModel);
        call.enqueue(new CommonVaccineCallback(this));
    }

    private void sendVaccineDataRequest(VaccineRequestModel modReq, String accessToken, int errorCode, String errorMessage) {
        Call<String> call = ApiClient.getClient("").getService("").getAllVaccineByMember(accessToken, modReq);
        call.enqueue(new VaccineDataCallback(this));
    }

    private void sendDeleteReminderRequest(DeleteVaccineNotificationRequestModel modReq, String accessToken, int errorCode, String errorMessage) {
        Call<String> call = ApiClient.getClient("").getService("").deleteNotificationByMember(accessToken, modReq);
        call.enqueue(new DeleteReminderCallback(this));
    }

    @Override
    public void onCancelled() {
    }


    /**
     * The dialog text follows reminderSet: it offers to create reminders when none are known and
     * to delete them otherwise. Answering yes runs toggleReminders.
     */
    public void showReminderDialog() {
        if (!reminderSet) {

            showConfirmDialog(getString(R.string.do_you_want_to_create_vaccine_reminders) + memberName + "?");
        } else {
            showConfirmDialog(getString(R.string.vaccine_reminder_already_set_for) + " " + memberName + ".\n" + getString(R.string.do_you_want_to_delete_vaccine_reminder));
        }
    }

    /**
     * Creating sets reminderSet before the scheduler runs, so the next tap offers deletion.
     * Deleting first enqueues the server request. It then reloads local notifications if the list
     * is empty and removes them immediately, without waiting for DeleteReminderCallback.
     */
    public void toggleReminders() {
        if (!reminderSet) {
            reminderSet = true;
            new ReminderScheduler(getActivity(), new ArrayList<>()).scheduleReminders(memberId, memberName, birthDate, vaccineGroups);
        } else {
            DeleteVaccineNotificationRequestModel modReq = new DeleteVaccineNotificationRequestModel();
            modReq.MemberId = memberId;
            new AuthTokenManager(getContext(), (token, errorCode, errorMessage) -> sendDeleteReminderRequest(modReq, token, errorCode, errorMessage)).refreshToken();
            if (notifications.isEmpty()) {
                loadNotifications(memberId);
            }
            deleteReminders();
        }
    }

    /**
     * Deletes each stored notification for the app user and cancels its alarm using the notify id
     * and comment. It then replaces the list with a new empty one, clears reminderSet and shows a
     * toast.
     */
    public void deleteReminders() {
        for (int i = 0; i < notifications.size(); i++) {
            NotificationModel notification = (NotificationModel) notifications.get(i);
            dbHelper.deleteNotification(DriefCaseApplication.getAppUserId(), notification.getNotificationID());
            cancelAlarm(notification.getNotify_id(), notification.getNotify_comment());
        }
        notifications = null;
        notifications = new ArrayList<NotificationModel>();
        reminderSet = false;
        ToastHelper.getInstance().show(getActivity(), getString(R.string.vaccine_reminders_deleted_for) + " " + memberName);


    }

    /**
     * prepareOutputFile must succeed before pdfRequested is set. The PDF is written only when the
     * reloaded schedule reaches VaccineDataCallback, so nothing is produced while offline.
     */
    public void generatePdf() {
        pdfGenerator = new VaccinePdfDownloader(getActivity());
        if (pdfGenerator.prepareOutputFile(getContext(), "VaccineSchedule.pdf")) {
            pdfRequested = true;
            loadVaccineData(memberId);
        }
    }


    /**
     * Because setCancelable is false, the dialog closes only through its two buttons. Yes toggles
     * reminders and No only dismisses.
     */
    public void showConfirmDialog(String title) {
        final Dialog confirmDialog = new Dialog(getContext());

        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_add_new_vaccine_cinfirmation);
        final TextView message = confirmDialog.findViewById(R.id.dialog_title);
        message.setText(title);
        AppConstants.applyFontRecursively((ViewGroup) confirmDialog.findViewById(R.id.parent));
        Button buttonSave = confirmDialog.findViewById(R.id.btnSave);
        Button buttonClose = confirmDialog.findViewById(R.id.btnClose);
        buttonSave.setText(getString(R.string.yes));
        buttonClose.setText(getString(R.string.no));

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                toggleReminders();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDialog.dismiss();
            }
        });

        confirmDialog.setCancelable(false);
        confirmDialog.show();

    }

    /**
     * The DialogCallback path leads to the same toggle as the Yes button.
     */
    @Override
    public void onConfirmed() {
        toggleReminders();
    }

    /**
     * Drops the references to member data and lists when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        vaccineGroups = null;
        notifications = null;
        childMap = null;
        memberId = null;
        birthDate = null;
        groupIds = null;
        memberName = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here. If the first result is a grant, PDF generation
        // restarts; otherwise nothing happens.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePdf();
            }
        }
    }
}
