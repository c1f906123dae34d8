/*
 * Shows a row of dashboard cards for steps, heart rate and blood bank, built from a ranking JSON
 * array kept by DriefCaseApplication. loadServices runs from the constructor. It turns enabled
 * entries into ServiceItem objects, records whether one, two or three cards exist, and sorts them
 * by rank. onBindViewHolder then styles each card by type and sends its action button to
 * handleItemClick. The heart-rate action may first open a bottom sheet that collects name, birth
 * date and gender, validates them, refreshes an auth token and posts the profile, and
 * ProfileUpdateCallback finishes that flow. The context is cast to Activity for toasts and
 * permission requests, so it must be one.
 */
package unnamed;

import com.facebook.appevents.AppEventsLogger;

import com.clevertap.android.sdk.CleverTapAPI;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.StepRecordingActivity;
import apps.driefcase.com.bloodbank.BloodStockAvailabilityActivity;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.worker.DayLocalStepsWorker;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class ServiceListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private ArrayList<ServiceItem> items;
    private AppEventsLogger eventLogger;
    /**
     * These three flags come only from items.size() in loadServices. ServiceViewHolder reads
     * hasOneService when a holder is created, and onBindViewHolder reads the other two to hide or
     * grey the page-indicator dots.
     */
    private boolean hasThreeServices = false;
    private boolean hasTwoServices = false;
    private boolean hasOneService = false;
    private final FirebaseAnalytics analytics;
    private final CleverTapAPI clevertap;
    /**
     * Set by setDobDate each time a birth date is picked. It stays 0 until then, and it keeps its
     * previous value if parsing the shown date fails.
     */
    private int userAge = 0;
    /**
     * Created lazily on the first reload tap and reused. The no-argument Handler binds to the
     * calling thread's looper, which is the main thread for click callbacks.
     */
    private Handler refreshHandler;

    //    Steps Permission
    private final String[] activityPermissions = {
            Manifest.permission.ACTIVITY_RECOGNITION
    };
    /**
     * Passed with the activity-recognition request, so the host Activity's permission result
     * carries 203 for the steps card.
     */
    private final int stepRequestCode = 203;

    //    Heart Rate Permission
    private final int heartRateRequestCode = 2004;

    /**
     * Loads the services at once so that getItemCount is correct before the RecyclerView first
     * lays out.
     */
    public ServiceListAdapter(Context context) {
        this.context=context;
        items=new ArrayList<>();
        analytics= FirebaseAnalytics.getInstance(context);
        clevertap=CleverTapAPI.getDefaultInstance(context);
        this.eventLogger =AppEventsLogger.newLogger(context);
        loadServices();
    }
    /**
     * Orders cards by ascending rank. Ranks set from integer JSON values compare as floats, so
     * ranks 3, 1, 2 give the order 1, 2, 3.
     */
    private final Comparator<ServiceItem> itemComparator =
            (o1, o2) -> Float.compare(o1.getRank(), o2.getRank());

    /**
     * Static accessor that lets ProfileUpdateCallback, in the same package, reach the private
     * context.
     */
    static Context getContext(ServiceListAdapter adapter) {
        return adapter.context;
    }

    /**
     * Accepts letters and spaces only. The pattern also matches an empty string, so the caller
     * checks for empty first. "Mary Ann" passes, while "Jo3" and "Mary-Ann" fail.
     */
    private boolean isNotAlphabeticName(String name) {
        return !name.matches("^[a-zA-Z ]*$");
    }

    /**
     * Like isNotAlphabeticName but without spaces, so a last name such as "Van Dyk" is rejected.
     */
    private boolean isNotAlphabeticWord(String name) {
        return !name.matches("^[a-zA-Z]*$");
    }

    /**
     * Rebinds every card, so the step card re-reads the current step count from
     * DriefCaseApplication in onBindViewHolder.
     */
    private void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * Spins the tapped reload icon once and queues a one-off DayLocalStepsWorker. It then rebinds
     * the list after a fixed 2 seconds. The rebind is timed and not tied to the worker finishing,
     * so a slower worker leaves the old count showing until the next bind.
     */
    private void syncStepsData(View view) {
        view.animate()
                .rotationBy(360f)
                .setDuration(500)
                .start();
        try {
            OneTimeWorkRequest request = new OneTimeWorkRequest
                    .Builder(DayLocalStepsWorker.class).build();
            WorkManager.getInstance(context)
                    .enqueue(request);
            if(refreshHandler==null){
                refreshHandler=new Handler();
            }
            refreshHandler.postDelayed(this::refreshList,2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the action by comparing the card title with string resources, which matches because
     * loadServices sets the titles from those same resources. The position is read when the tap
     * happens. If the holder is detached and the position is -1, items.get throws and the outer
     * catch only logs it.
     */
    private void handleItemClick(RecyclerView.ViewHolder holder,View view){
        try {
            if (items.get(holder.getAbsoluteAdapterPosition()).getTitle().equals(context.getString(R.string.steps))) {
                List<String> notGrantedPermissions = new ArrayList<>();
                for (String permission : activityPermissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        notGrantedPermissions.add(permission);
                    }
                }

                // Only permissions that are still missing are requested. Once all are granted, the
                // same button opens the step details screen.
                if (!notGrantedPermissions.isEmpty()) {
//                                                    request activity recognition permission
                    analytics.logEvent("dfc3_dsb_steps_setup_clicked",new Bundle());
                    clevertap.pushEvent("DFC3 Dashboard Steps Setup Clicked");
                    eventLogger.logEvent("DFC3 Dashboard Steps Setup Clicked");
                    ActivityCompat.requestPermissions((Activity) context,
                            notGrantedPermissions.toArray(new String[0]),
                            stepRequestCode);
                } else {
//                                                    open step details
                    analytics.logEvent("dfc3_dsb_steps_view_details_clicked",new Bundle());
                    clevertap.pushEvent("DFC3 Dashboard Steps View Details Clicked");
                    eventLogger.logEvent("DFC3 Dashboard Steps View Details Clicked");
                    context.startActivity(new Intent(context, StepRecordingActivity.class));
                }
            } else if (items.get(holder.getAbsoluteAdapterPosition()).getTitle().equals(context.getString(R.string.blood_bank))) {
//                                                open blood bank page
                analytics.logEvent("dfc3_dsb_blood_bank_request_clicked",new Bundle());
                clevertap.pushEvent("DFC3 Dashboard Blood Bank Request Clicked");
                context.startActivity(new Intent(context, BloodStockAvailabilityActivity.class));
            } else if (items.get(holder.getAbsoluteAdapterPosition()).getTitle().equals(context.getString(R.string.heart_rate))) {
//                                                open heart rate measurement page
                analytics.logEvent("dfc3_dsb_measure_heart_rate_clicked",new Bundle());
                clevertap.pushEvent("DFC3 Dashboard Measure Heart Rate Clicked");
                try {
                    // The details sheet is shown when no first name is stored or the wallet-ready
                    // flag is true. Otherwise the camera permission is checked before the
                    // heart-rate screen opens.
                    if (DriefCaseApplication.getFirstName() == null || DriefCaseApplication.isWalletReady()) {
                        showUserDetailsSheet();
                    } else if (DriefCaseApplication.getFirstName().isEmpty() || DriefCaseApplication.isWalletReady()) {
                        showUserDetailsSheet();
                    } else {
                        if (ContextCompat.checkSelfPermission(context, AppNavigationActivity.cameraPermission[0]) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) context, AppNavigationActivity.cameraPermission, heartRateRequestCode);
                        } else {
                            context.startActivity(new Intent(context, HeartRateMonitor.class));
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the profile checks or the permission calls falls back to
                    // opening the heart-rate screen directly.
                    context.startActivity(new Intent(context, HeartRateMonitor.class));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the picker's year, month and day into the shared calendar. Both use 0-based months,
     * so the month passes straight through. It shows the date as dd-MMM-yyyy and then parses that
     * same text back to compute userAge. If the parse throws, userAge keeps its last value.
     */
    private void setDobDate(Calendar calendar,TextView tvDob,
                             DatePicker datePicker) {
        {
            int year = datePicker.getYear();
            calendar.set(Calendar.YEAR, year);
            int month = datePicker.getMonth();
            calendar.set(Calendar.MONTH, month);
            int day = datePicker.getDayOfMonth();
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Locale.US keeps English month abbreviations such as "Mar", matching the dd-MMM-yyyy
            // pattern that is parsed here and reformatted on submit.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            Date date = calendar.getTime();
            tvDob.setText(simpleDateFormat.format(date));
            try {
                userAge = AppUtils.calculateAge(DateUtils.parseDate(tvDob.getText().toString().trim(), "dd-MMM-yyyy"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the picker at the same calendar day eighteen years before today, which is the youngest
     * age the form accepts.
     */
    private void showDobPicker(TextView tvDob,View v){
        Calendar minAdultAge = Calendar.getInstance();
        minAdultAge.add(Calendar.YEAR, -18); // -18 years from today

        Calendar calendar = Calendar.getInstance();
        // This calendar is captured by the listener and changed on each pick. Every tap on the
        // date field builds a new one.
        calendar.setTime(minAdultAge.getTime());

        DatePickerDialogHelper datePickerDialog = new DatePickerDialogHelper(
                context,
                datePicker -> setDobDate(calendar,tvDob, datePicker),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                true
        );

        datePickerDialog.show();
    }

    /**
     * Builds the API client and queues the update asynchronously with the token from the refresh.
     * ProfileUpdateCallback handles the reply and dismisses the loader shown in validateAndSubmit.
     */
    private void updateProfile(String trackingId,UpdateProfileRequestModel updateProfileRequestModel,
                               BottomSheetDialog dialog,String authToken,int responseCode,String errorMessage){
        HealthApi call = CmApiFactory.getClient("").createApi("");
        Call<String> callUpdateProfile = call.updateUserProfile(authToken,trackingId,updateProfileRequestModel);
        callUpdateProfile.enqueue(new ProfileUpdateCallback(this, updateProfileRequestModel, dialog));
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops. For example, an empty
     * first name reports only that, even if the date and gender are also missing. Only input that
     * passes every check reaches the request.
     */
    private void validateAndSubmit(EditText etFirstName,EditText etLastName,TextView tvDob,Spinner spinner,BottomSheetDialog dialog,View view){
        if(etFirstName.getText().toString().trim().isEmpty()){
            ToastHelper.getInstance().showMessage((Activity) context,context.getString(R.string.Please_enter_First_Name));
        }else if(isNotAlphabeticName(etFirstName.getText().toString().trim())){
            ToastHelper.getInstance().showMessage((Activity) context,context.getString(R.string.Please_enter_valid_first_name));
        }else if(!etLastName.getText().toString().trim().isEmpty()
                && isNotAlphabeticWord(etLastName.getText().toString().trim())
        ){
            ToastHelper.getInstance().showMessage((Activity) context,context.getString(R.string.Please_enter_valid_last_name));
        }
        else if(tvDob.getText().toString().trim().isEmpty()){
            ToastHelper.getInstance().showMessage((Activity) context,context.getString(R.string.Please_enter_date_of_birth));
        }else if(userAge<18){
            ToastHelper.getInstance().showMessage((Activity) context,context.getString(R.string.User_must_be_18_years_or_above));
        }
        else if(spinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getStringArray(R.array.gender_array)[0])){
            ToastHelper.getInstance().showMessage((Activity) context,context.getString(R.string.Please_select_gender));
        }else{
            UpdateProfileRequestModel updateProfileRequestModel=new UpdateProfileRequestModel();
            updateProfileRequestModel.setUserId(DriefCaseApplication.getAppUserId());
            updateProfileRequestModel.setFirstName(etFirstName.getText().toString().trim());
            updateProfileRequestModel.setLastName(etLastName.getText().toString().trim());
            // The shown date is converted to ISO order for the request, e.g. 05-Mar-2001 becomes
            // 2001-03-05.
            updateProfileRequestModel.setDob(AppConstants.reformatDate(tvDob.getText().toString().trim(), "dd-MMM-yyyy", "yyyy-MM-dd"));
            if(spinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getStringArray(R.array.gender_array)[1])){
                updateProfileRequestModel.setGender("M");
            }else if(spinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getStringArray(R.array.gender_array)[2])){
                updateProfileRequestModel.setGender("F");
            }else{
                updateProfileRequestModel.setGender("NA");
            }
            // The tracking id is the mobile number, an underscore and the day and month, e.g.
            // "<mobileNumber>_0503" on 5 March.
            String trackingID=DriefCaseApplication.mobileNumber+"_"+ DateUtils.formatNow("ddMM");
            DateUtils.formatNow("HH:mm:ss");
            // The loader shown here is dismissed by ProfileUpdateCallback in both onResponse and
            // onFailure.
            LoaderManager.getInstance().show();
            // The profile is sent only from the token-refresh callback, so the request always uses
            // the refreshed token value.
            new AuthTokenManager(context,
                    (authToken, responseCode, errorMessage) -> {
                        updateProfile(trackingID,updateProfileRequestModel,dialog,authToken,responseCode,errorMessage);
                    }).refreshToken();
        }
    }

    /**
     * Builds a new bottom sheet on each call. It wires the date field to the picker and the submit
     * button to validateAndSubmit, which receives the sheet so the callback can close it on
     * success.
     */
    private void showUserDetailsSheet(){
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.get_user_details);
        EditText etFirstName=bottomSheetDialog.findViewById(R.id.etFirstName);
        EditText etLastName=bottomSheetDialog.findViewById(R.id.etLastName);
        TextView tvDob=bottomSheetDialog.findViewById(R.id.tvDob);
        tvDob.setOnClickListener(v -> showDobPicker(tvDob,v));
        Spinner spinner=bottomSheetDialog.findViewById(R.id.genderSpin);
        String[] stringArray=context.getResources().getStringArray(R.array.gender_array);
        // Both the closed spinner view and its dropdown rows get the app's regular typeface and
        // dark grey text. The casts depend on the two platform simple_spinner layouts having a
        // TextView as their root.
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,stringArray){
            @Override
            public View getDropDownView(int position, View convertView,ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                tv.setTextColor(Color.DKGRAY);
                return view;
            }
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                tv.setTextColor(Color.DKGRAY);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        ((Button)bottomSheetDialog.findViewById(R.id.btnSubmitDetails))
                .setOnClickListener(view -> validateAndSubmit(etFirstName,etLastName,tvDob,spinner,bottomSheetDialog,view));
        bottomSheetDialog.show();
    }

    /**
     * The count reflects the list built by the last loadServices call that found a ranking array.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets the item's stored texts first, then overrides them by type. The step card re-reads the
     * step count and permission state on every bind. The three dots mark position: step selects
     * the first, heart rate the second, blood bank the third. With two cards the unused end dot is
     * hidden.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ServiceViewHolder serviceViewHolder=(ServiceViewHolder)holder;
            serviceViewHolder.titleText.setText(items.get(position).getTitle());
            serviceViewHolder.valueText.setText(items.get(position).getValue());
            serviceViewHolder.actionButton.setText(items.get(position).getActionText());
            serviceViewHolder.dateText.setText(items.get(position).getDate());
            // The reload listener is set on every card, but only the step card makes its reload
            // layout visible.
            serviceViewHolder.reloadIcon.setOnClickListener(this::syncStepsData);
            if (items.get(position).getType().equalsIgnoreCase("step")) {
                serviceViewHolder.icon.setImageResource(R.drawable.ic_step_walk);
                serviceViewHolder.firstDot.setBackground(context.getResources().getDrawable(R.drawable.selected_dot));
                serviceViewHolder.secondDot.setBackground(context.getResources().getDrawable(R.drawable.default_dot));
                // With exactly one service the dots were already hidden when the holder was
                // created, so neither branch changes them here.
                if (hasThreeServices) {
                    serviceViewHolder.thirdDot.setBackground(context.getResources().getDrawable(R.drawable.default_dot));
                } else {
                    if (hasTwoServices) {
                        serviceViewHolder.thirdDot.setVisibility(View.GONE);
                    }
                }
                serviceViewHolder.dateText.setVisibility(View.GONE);
                // Overwrites the value with the current count, which is how refreshList shows the
                // result of a step sync.
                serviceViewHolder.valueText.setText(DriefCaseApplication.getCurrentDayStepCount());
                serviceViewHolder.reloadLayout.setVisibility(View.VISIBLE);
                // When activity recognition is not granted, the reload icon is hidden and the
                // button reads Setup. Once granted, the icon shows and the button reads View
                // Insights.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    serviceViewHolder.reloadIcon.setVisibility(View.GONE);
                    serviceViewHolder.actionButton.setText(context.getString(R.string.setup));
                } else {
                    serviceViewHolder.reloadIcon.setVisibility(View.VISIBLE);
                    serviceViewHolder.actionButton.setText(context.getString(R.string.view_insights));
                }
            } else if (items.get(position).getType().equalsIgnoreCase("heartRate")) {
                serviceViewHolder.firstDot.setBackground(context.getResources().getDrawable(R.drawable.default_dot));
                serviceViewHolder.secondDot.setBackground(context.getResources().getDrawable(R.drawable.selected_dot));
                if (hasThreeServices) {
                    serviceViewHolder.thirdDot.setBackground(context.getResources().getDrawable(R.drawable.default_dot));
                } else {
                    if (hasTwoServices) {
                        serviceViewHolder.thirdDot.setVisibility(View.GONE);
                    }
                }
                serviceViewHolder.icon.setImageResource(R.drawable.ic_red_heart_rate);
                serviceViewHolder.dateText.setVisibility(View.VISIBLE);
                // The heart-rate card shows the selected category in the date field and the
                // placeholder text as its value, both read again on each bind.
                serviceViewHolder.dateText.setText(DriefCaseApplication.getSelectedCategory());
                serviceViewHolder.valueText.setText(DriefCaseApplication.getPlaceholderText());
                serviceViewHolder.reloadLayout.setVisibility(View.GONE);
            } else if (items.get(position).getType().equalsIgnoreCase("bloodBank")) {
                serviceViewHolder.secondDot.setBackground(context.getResources().getDrawable(R.drawable.default_dot));
                serviceViewHolder.thirdDot.setBackground(context.getResources().getDrawable(R.drawable.selected_dot));
                if (hasThreeServices) {
                    serviceViewHolder.firstDot.setBackground(context.getResources().getDrawable(R.drawable.default_dot));
                } else {
                    if (hasTwoServices) {
                        serviceViewHolder.firstDot.setVisibility(View.GONE);
                    }
                }
                serviceViewHolder.icon.setImageResource(R.drawable.ic_blood_bank);
                serviceViewHolder.dateText.setVisibility(View.GONE);
                // Cleared because loadServices stored the step count as the blood-bank value.
                serviceViewHolder.valueText.setText("");
                serviceViewHolder.reloadLayout.setVisibility(View.GONE);
            }
            // The holder is passed instead of this position, so the tapped item is looked up when
            // the tap happens.
            serviceViewHolder.actionButton.setOnClickListener(v -> handleItemClick(holder,v));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, but the view is not attached, because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.non_monetory_service, parent, false);
        return new ServiceViewHolder(view);
    }


    /**
     * Rebuilds the list from the ranking array, or leaves it untouched when that array is null. An
     * entry that throws, for example one missing isenabled, shortcode or rank, is skipped alone.
     * Observers are not notified, so a caller reloading after construction has to notify them.
     */
    public void loadServices(){
        JSONArray servicesRanking=DriefCaseApplication.getNonMonetoryServicesRanking();
        if(servicesRanking!=null){
            if(items==null){
                items=new ArrayList<>();
            }else{
                items.clear();
            }
            for(int i=0;i<servicesRanking.length();i++){
                try {
                    JSONObject serviceJson = servicesRanking.getJSONObject(i);
                    // getBoolean throws when isenabled is missing or not boolean-like, so such an
                    // entry is dropped by the catch below.
                    if(serviceJson.getBoolean("isenabled")){
                        // The step card requires the step counter feature flag and Android 10 (API 29) or
                        // later, where activity recognition is a runtime permission.
                        if ((serviceJson).getString("shortcode").equalsIgnoreCase("stepcounter")
                                && DriefCaseApplication.isStepCounterFeatureEnabled()
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ServiceItem serviceItem = new ServiceItem();
                            serviceItem.setTitle(context.getString(R.string.steps));
                            serviceItem.setValue(DriefCaseApplication.getCurrentDayStepCount());
                            serviceItem.setActionText(context.getString(R.string.view_insights));
                            serviceItem.setDate(DateUtils.formatNow("dd-MMM-yyyy"));
                            serviceItem.setType("step");
                            serviceItem.setRank((serviceJson).getInt("rank"));
                            items.add(serviceItem);
                        } else if (serviceJson.getString("shortcode").equalsIgnoreCase("heartrate")) {
                            ServiceItem serviceItem = new ServiceItem();
                            serviceItem.setTitle(context.getString(R.string.heart_rate));
                            serviceItem.setValue(DriefCaseApplication.getPlaceholderText());
                            serviceItem.setActionText(context.getString(R.string.measure));
                            serviceItem.setDate(DriefCaseApplication.getSelectedCategory());
                            serviceItem.setType("heartRate");
                            serviceItem.setRank(serviceJson.getInt("rank"));
                            items.add(serviceItem);
                        }  else if (serviceJson.getString("shortcode").equalsIgnoreCase("bloodbank")) {
                            ServiceItem serviceItem = new ServiceItem();
                            serviceItem.setTitle(context.getString(R.string.blood_bank));
                            // The step count stored here is replaced with an empty value when the
                            // card is bound.
                            serviceItem.setValue(DriefCaseApplication.getCurrentDayStepCount());
                            serviceItem.setActionText(context.getString(R.string.request));
                            serviceItem.setDate(DateUtils.formatNow("dd-MMM-yyyy"));
                            serviceItem.setType("bloodBank");
                            serviceItem.setRank((serviceJson).getInt("rank"));
                            items.add(serviceItem);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The flags are reset on every load. A list of zero cards or more than three leaves
            // all three false. The sort then runs on the filtered list and is stable, so equal
            // ranks keep their array order.
            hasThreeServices=false;
            hasTwoServices=false;
            hasOneService=false;
            if(items.size()==3){
                hasThreeServices=true;
            } else if(items.size()==2){
                hasTwoServices=true;
            } else if(items.size()==1){
                hasOneService=true;
            }

//            Sort items
            Collections.sort(items, itemComparator);
        }
    }

    /**
     * This is an inner class, so it reads hasOneService when each holder is built. Holders built
     * before a reload keep the dot visibility from that earlier moment.
     */
    private class ServiceViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout layout;
        private final ImageView icon, firstDot, secondDot, thirdDot, reloadIcon;
        private final TextView titleText, dateText, valueText;
        private final Button actionButton;
        private final RelativeLayout reloadLayout;
        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            // The app font is applied once per holder, when it is inflated, and not again when it
            // is rebound.
            AppConstants.applyFontRecursively(itemView.findViewById(R.id.parent));
            icon = itemView.findViewById(R.id.ivNonMonetoryServiceIcon);
            titleText = itemView.findViewById(R.id.tvNonMonetoryServiceTitle);
            valueText = itemView.findViewById(R.id.tvNonMonetoryServiceValue);
            dateText = itemView.findViewById(R.id.tvHeartRateReadingDate);
            layout = itemView.findViewById(R.id.nonMonetoryServiceLayout);
            actionButton = itemView.findViewById(R.id.btnNonMonetoryServiceAction);
            firstDot = itemView.findViewById(R.id.ivFirstDot);
            secondDot = itemView.findViewById(R.id.ivSecondDot);
            thirdDot = itemView.findViewById(R.id.ivThirdDot);
            // With a single card there is nothing to page between, so all three dots are hidden
            // for that holder's lifetime.
            if(hasOneService){
                firstDot.setVisibility(View.GONE);
                secondDot.setVisibility(View.GONE);
                thirdDot.setVisibility(View.GONE);
            }
            reloadLayout = itemView.findViewById(R.id.reloadStepsLayout);
            reloadIcon = itemView.findViewById(R.id.ivReloadSteps);
        }
    }
}
