/*
 * Runs a doctor-search screen for teleconsultations. The user enters a doctor or hospital name,
 * picks a city, speciality and language from spinners, and picks a date range. The range defaults
 * to today through seven days ahead, or comes from a calendar dialog. A search click builds an
 * EuaSearchDoctorRequest and hands it to the presenter after a one-second delay. Searching only
 * proceeds once abhaAddress and abhaNumber are set through onAbhaAddressResolved; onResume keeps
 * requesting a fresh token and the health-id list while both are empty. Spinner listeners and the
 * date methods write shared fields that the search click reads, and the KYC and no-ABHA dialogs
 * route the user to CreateAbhaNumberUsingAadhaar or back to AppNavigationActivity.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.EuaSearchDoctorRequest;
import apps.driefcase.com.model.GetCityResponseDetails;
import apps.driefcase.com.model.GetUserAbhaDetailsRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import unnamed.AbhaAddressAdapter4;
import unnamed.AbhaLoadListener;
import unnamed.AbhaLookupPresenter;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.BookConsultationView;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.DoctorSearchRepository;
import unnamed.OtpDialog;
import unnamed.PermissionDialog;
import unnamed.ToastHelper;

/**
 * Implements the BookConsultationView callbacks and is passed as the view to the
 * DoctorSearchRepository created in onCreate.
 */
public class BookConsultationActivity extends AppBaseAppCompatActivity implements BookConsultationView {
    private final String userId = DriefCaseApplication.getTrackingId();
    /**
     * Declared as AbhaLookupPresenter; the concrete DoctorSearchRepository is built in onCreate
     * with this activity as its view.
     */
    private AbhaLookupPresenter consultationPresenter;
    /**
     * Rebuilt on every accepted search click and read later by searchRunnable, so the runnable
     * sends whichever request was assigned last.
     */
    private EuaSearchDoctorRequest searchRequest;
    private TextView appointmentHistoryView, dateRangeView;
    private Button searchButton, doneButton, cancelButton;
    private LinearLayout dateLayout;
    /**
     * STD code of the chosen city, set by the city spinner listener and sent as the request's
     * city; it stays empty until a listed city is matched.
     */
    private String cityStdCode = "";
    private Context appContext;
    private Handler handler;
    /**
     * Set with toDate by setDefaultDateRange or onDatesSelected, in the form yyyy-MM-dd plus
     * T00:00:00 for the start and T23:59:59 for the end.
     */
    private String fromDate = "";
    private String toDate = "";
    private Date startDate, endDate;
    private Dialog calendarDialog;
    private Spinner specialitySpinner, citySpinner, languageSpinner;
    /**
     * Hold the spinner text exactly as shown, placeholder entries included; they are empty until
     * each spinner's listener first fires.
     */
    private String selectedCity = "", selectedSpeciality = "", selectedLanguage = "";
    private BottomSheetDialog abhaAddressSheet;
    /**
     * Kept in a field so onActivityResult can pass a received SMS to the OTP dialog that is
     * currently open.
     */
    private OtpDialog kycVerifier;
    private FirebaseAnalytics analytics;
    /**
     * Empty strings mean no ABHA identity has been resolved yet; both the search click and
     * onResume test these values.
     */
    private String abhaAddress = "", abhaNumber = "";
    private CleverTapAPI clevertapInstance;
    /**
     * Request code compared in onActivityResult to recognise the SMS result meant for the OTP
     * dialog.
     */
    private final int SMSRequestCode = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.book_a_teleconsultation);
        appContext = BookConsultationActivity.this;
        analytics = FirebaseAnalytics.getInstance(this);
        // Initialize the SDK
        clevertapInstance = CleverTapAPI.getDefaultInstance(getApplicationContext());
        DriefCaseApplication.setHostContext(appContext);
        // The activity serves as both the Context and the view callback target, so presenter
        // results come back into this class's overrides.
        consultationPresenter = new DoctorSearchRepository(appContext, BookConsultationActivity.this);

        searchButton = findViewById(R.id.btnFindDoctor);
        dateLayout = findViewById(R.id.dateLayout);
        dateRangeView = findViewById(R.id.tvDate);

        EditText edtDoctorName = findViewById(R.id.etDoctorName);
        EditText edtHospitalName = findViewById(R.id.etHospital);


        // Any edit to the doctor name re-enables the search button, which is disabled at the start
        // of each search click.
        edtDoctorName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               searchButton.setEnabled(true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same re-enable rule as the doctor-name field, applied to the hospital field.
        edtHospitalName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchButton.setEnabled(true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        citySpinner = findViewById(R.id.searchableCitySpinner);
        specialitySpinner = findViewById(R.id.searchableSpecialitySpinner);
        languageSpinner = findViewById(R.id.searchableLanguageSpinner);


        ((ImageView) findViewById(R.id.backBookTeleconsultation)).setOnClickListener(v -> startActivity(new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true)));
        appointmentHistoryView = findViewById(R.id.viewAppointmentHistory);

        // Tapping the date row opens a new calendar dialog each time.
        dateLayout.setOnClickListener(this::showCalendarDialog);

        searchButton.setOnClickListener(v -> {
            // Disabled at once to block repeated taps. It is enabled again on the early-return
            // paths, by enableSearchButton, by onResume, or by any text or spinner change.
            searchButton.setEnabled(false);
            // Both ABHA values must be non-empty; otherwise the else branch starts a new health-id
            // lookup instead of searching.
            if (!abhaAddress.isEmpty() && !abhaNumber.isEmpty()) {
                // Exact match on the placeholder that setCityList puts at index 0. If the city
                // list never loaded, selectedCity is still "" and passes this check with an empty
                // cityStdCode.
                if (selectedCity.equals("Select City")) {
                    ToastHelper.getInstance().showToast((Activity) appContext, getString(R.string.please_select_city));
                    searchButton.setEnabled(true);
                    return;
                }
                Bundle consultationSearchBundle = new Bundle();
                analytics.logEvent("uhi_search_view_search_btn_clicked", consultationSearchBundle);
                clevertapInstance.pushEvent("UHI Search View Search Button Clicked");
                searchRequest = new EuaSearchDoctorRequest();
                // A fresh random transaction id and message id are generated for every search.
                searchRequest.setTxnID(UUID.randomUUID().toString());
                searchRequest.setMsgID(UUID.randomUUID().toString());
                searchRequest.setDoctorName(edtDoctorName.getText().toString().trim());
                // The placeholder inserted by setSpecialityList is sent as an empty speciality
                // rather than as literal text.
                if (!selectedSpeciality.equals("Select speciality")) {
                    searchRequest.setSpecialities(selectedSpeciality);
                    searchButton.setEnabled(true);
                } else {
                    searchRequest.setSpecialities("");
                }

                searchRequest.setHospitalOrClinic(edtHospitalName.getText().toString().trim());
                searchRequest.setCity(cityStdCode);
                // onCreate normally sets the range already; this covers strings still empty, for
                // example when that earlier call threw before assigning them.
                if (fromDate.isEmpty() || toDate.isEmpty()) {
                    setDefaultDateRange();
                }
                searchRequest.setStartDate(fromDate);
                searchRequest.setEndDate(toDate);
                searchRequest.setUserID(DriefCaseApplication.getAppUserId());
                // Every request from this screen carries the fixed consultation type "Online".
                searchRequest.setConsultationType("Online");

                // Created lazily on the first search on the click's thread, then reused by all
                // later searches.
                if (handler == null)
                    handler = new Handler();
                // The search runs 1000 ms later through searchRunnable, which reads the
                // searchRequest field at that moment.
                handler.postDelayed(searchRunnable, 1000);

            } else {
                searchButton.setEnabled(true);
                ToastHelper.getInstance().showToast((Activity) appContext, getString(R.string.Please_select_ABHA_address));
                // After the token refresh, onAbhaLookupRetry asks the presenter for the health ids
                // using the new token.
                new AuthTokenManager(appContext, this::onAbhaLookupRetry).refreshToken();
            }
        });

        // Passes the ABHA values to the appointment list, even if they are empty, and finishes
        // this screen.
        appointmentHistoryView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            analytics.logEvent("uhi_view_all_appt_btn_clicked", bundle);
            clevertapInstance.pushEvent("UHI View All Appointments Button Clicked");
            Intent intent = new Intent(this, AppointmentSlotsListActivity.class);
            intent.putExtra("abhaAddress", abhaAddress);
            intent.putExtra("abhaNumber", abhaNumber);
            startActivity(intent);
            finish();
        });

        // An exception from login is only logged, so spinner and date setup below still run.
        try {
            consultationPresenter.login(false);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

        setupLanguageSpinner();
        // Fills dateRangeView with the default week so a range is shown before the user picks one.
        setDefaultDateRange();
    }

    /**
     * View callback that lets the presenter re-enable the search button.
     */
    @Override
    public void enableSearchButton() {
        searchButton.setEnabled(true);
    }


    /**
     * A non-empty address is stored, any open address sheet is dismissed, and a fresh token is
     * requested before fetchAbhaDetails runs. An empty address shows the no-ABHA dialog instead.
     */
    @Override
    public void onAbhaAddressResolved(String abhaAddress, String abhaNumber) {
        if (!abhaAddress.isEmpty()) {
            this.abhaAddress = abhaAddress;
            // A null number is stored as "" so the later isEmpty checks and intent extras never
            // receive null.
            this.abhaNumber = abhaNumber != null ? abhaNumber : "";
            if (abhaAddressSheet != null) abhaAddressSheet.dismiss();
            GetUserAbhaDetailsRequest details = new GetUserAbhaDetailsRequest();
            details.setId(DriefCaseApplication.getTrackingId());
            // The lambda captures this null-normalised copy rather than the raw abhaNumber
            // parameter.
            String resolvedNumber = this.abhaNumber;
            new AuthTokenManager(
                    appContext,
                    (fetchedToken, errorCode, errorMessage) ->
                            fetchAbhaDetails(details, abhaAddress, resolvedNumber, fetchedToken, errorCode, errorMessage)
            ).refreshToken();
            return;
        }

        // Reached only for an empty address: the history link is hidden and the user must create
        // an ABHA number or leave; any failure building the dialog is only logged.
        try {
            appointmentHistoryView.setVisibility(View.GONE);
            Dialog dialog = new Dialog(appContext);
            dialog.setContentView(R.layout.dialog_user_not_found);
            dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);

            TextView positiveButton = dialog.findViewById(R.id.positiveButton);
            TextView negativeButton = dialog.findViewById(R.id.negativeButton);
            TextView title = dialog.findViewById(R.id.dialog_title);
            TextView note = dialog.findViewById(R.id.dialog_note);
            title.setText(getResources().getString(R.string.no_abha_connected));
            note.setText(getResources().getString(R.string.abha_number_required_for_booking_apt));
            positiveButton.setText(getResources().getString(R.string.create_new_abha_number));
            negativeButton.setText(getString(R.string.cancel));

            // Create opens the Aadhaar-based creation screen; cancel returns to the home screen.
            positiveButton.setOnClickListener(v -> onCreateAbhaClicked(dialog, v));
            negativeButton.setOnClickListener(v -> onNotNowClicked(dialog, v));
            dialog.show();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Does not finish this activity. On return, onResume sees both ABHA fields still empty and
     * starts the lookup again.
     */
    private void onCreateAbhaClicked(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(appContext, CreateAbhaNumberUsingAadhaar.class);
        intent.putExtra("hideProceedWithAbhaNumber", true);
        intent.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
        intent.putExtra("isKycVerification", true);
        startActivity(intent);
    }

    /**
     * Dismisses the dialog, returns to the home screen without the review prompt, and closes this
     * screen.
     */
    private void onNotNowClicked(Dialog dialog, View view) {
        dialog.dismiss();
        startActivity(new Intent(appContext, AppNavigationActivity.class).putExtra("DontShowReview", true));
        finish();
    }

    /**
     * errorCode and errorMessage are not used; the parameters only match the AuthTokenManager
     * callback shape.
     */
    private void fetchAbhaDetails(GetUserAbhaDetailsRequest details, String abhaAddress, String abhaNumber, String token, int errorCode, String errorMessage) {
        // Receives the token from the AuthTokenManager callback and passes it with the request and
        // ABHA values to the presenter.
        consultationPresenter.fetchUserAbdmProfile(token, details, abhaAddress, abhaNumber);
    }

    /**
     * Shows a verify/cancel dialog for a KYC that is not yet complete. Verify reuses a cached
     * login token when it is still fresh; otherwise it asks for an OTP.
     */
    @Override
    public void showKycPendingDialog(final String abhaAddress, String abhaNumber) {
        try {
            appointmentHistoryView.setVisibility(View.GONE);
            new PermissionDialog(appContext, new DialogCallback() {
                @Override
                public void onVerify() {
                    boolean isKycVerified = false;
                    try {
                        // The app-wide pending-request map is keyed by the abhaAddress parameter,
                        // and its value is cast to CheckUserLoginStatusResponse.
                        if (DriefCaseApplication.getPendingRequestMap().get(abhaAddress) != null) {
                            // The stored time is parsed as dd-MM-yyyy HH:mm. A parse or cast
                            // failure is caught below and leaves isKycVerified false, so the OTP
                            // path runs.
                            Date tokenDate = DateUtils.parseDate(((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessTokenDtm(), "dd-MM-yyyy HH:mm");
                            isKycVerified = DateUtils.isWithinTwentyEightMinutes(tokenDate);
                            if (isKycVerified) {
                                String token = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();
                                Intent intent = new Intent(appContext, CreateAbhaNumberUsingAadhaar.class);
                                // The extra comes from the activity's abhaAddress field, not from
                                // this method's parameter.
                                intent.putExtra("abhaAddress", BookConsultationActivity.this.abhaAddress);
                                intent.putExtra("isKycVerification", true);
                                intent.putExtra("x_token_kyc", token);
                                intent.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }

                    // Reached when there was no cached entry, its token was not accepted by
                    // isWithinTwentyEightMinutes, or an exception occurred.
                    if (!isKycVerified) {
                        // Stored in kycVerifier so that onActivityResult can pass an SMS it
                        // receives into this dialog.
                        kycVerifier = new OtpDialog(appContext, abhaAddress,
                                new AbhaLoadListener() {
                                    @Override
                                    public void onAuthTokenReceived(String abhaId) {
                                        Intent intent = new Intent(appContext, CreateAbhaNumberUsingAadhaar.class);
                                        intent.putExtra("abhaAddress", BookConsultationActivity.this.abhaAddress);
                                        intent.putExtra("isKycVerification", true);
                                        intent.putExtra("x_token_kyc", abhaId);
                                        intent.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onOtpCancelled(String errorMessage) {

                                    }
                                });
                        kycVerifier.show();
                    }

                }

                @Override
                public void onSkip() {
                    Intent intent = new Intent(appContext, AppNavigationActivity.class).putExtra("DontShowReview", true);
                    startActivity(intent);
                    finish();
                }
            }, getString(R.string.kyc_verification_pending),
                    getString(R.string.complete_kyc_verification_to_book_appointment), getString(R.string.verify),
                    getString(R.string.cancel)).show();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sorts the caller's raw list in place, so its elements must be mutually Comparable. It then
     * inserts the placeholder at index 0, which becomes the first and default item.
     */
    @Override
    public void setSpecialityList(ArrayList specialityArrayList) {
        Collections.sort(specialityArrayList);
        specialityArrayList.add(0, "Select speciality");

        // Adapter for spinner all items
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, specialityArrayList) {
            // Popup rows use the medium typeface in black, while the closed spinner shows its
            // selection in gray.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Cast the drop down items (popup items) as text view
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                tv.setTextColor(Color.BLACK);
                return tv;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // get the spinner selected view
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v;
                tv.setTypeface(DriefCaseApplication.getMediumTypeface());

                tv.setTextColor(Color.GRAY);

                // Return the view
                return v;
            }
        };
        specialitySpinner.setAdapter(adapter);

        specialitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner also reports its initial selection, so selectedSpeciality usually starts
            // as the placeholder rather than "".
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Notify the selected item text
                selectedSpeciality = parent.getItemAtPosition(position).toString();
                ((TextView) view).setText(selectedSpeciality);
                searchButton.setEnabled(true);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The adapter gets this activity, and the sheet is kept in a field so onAbhaAddressResolved
     * can dismiss it once an address is chosen.
     */
    @Override
    public void showAbhaAddressList(ArrayList healthIdList, ArrayList healthNumberList) {
        try {
            abhaAddressSheet = new BottomSheetDialog(appContext);
            abhaAddressSheet.setContentView(R.layout.show_abha_address_list);
            RecyclerView recyclerView = abhaAddressSheet.findViewById(R.id.rv_abha_address_list);
            AbhaAddressAdapter4 adapter = new AbhaAddressAdapter4(appContext, healthIdList, healthNumberList, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
            recyclerView.setAdapter(adapter);
            abhaAddressSheet.show();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

    }


    /**
     * Spinner names are copied out of the response objects. The original list is kept, made final,
     * so the listener can look up STD codes.
     */
    @Override
    public void setCityList(final ArrayList cityArrayList) {
        ArrayList<String> cityNameList = new ArrayList<>();
        for (int i = 0; i < cityArrayList.size(); i++) {
            cityNameList.add(((GetCityResponseDetails) cityArrayList.get(i)).getCity());
        }

        Collections.sort(cityNameList);
        // Placeholder at index 0, matched exactly by the search click's city check.
        cityNameList.add(0, "Select City");

        // Adapter for spinner all items
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cityNameList) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Cast the drop down items (popup items) as text view
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                tv.setTextColor(Color.BLACK);
                return tv;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // get the spinner selected view
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTypeface(DriefCaseApplication.getMediumTypeface());

                tv.setTextColor(Color.GRAY);

                // Return the view
                return v;
            }
        };
        citySpinner.setAdapter(adapter);

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // Notify the selected item text
                    selectedCity = parent.getItemAtPosition(position).toString();
                    // Linear search, case-insensitive, where the first match wins. For example,
                    // choose a city and then go back to "Select City": nothing matches, so
                    // cityStdCode keeps the earlier city's code, but the search click rejects the
                    // placeholder anyway.
                    for (int i = 0; i < cityArrayList.size(); i++) {
                        if (selectedCity.equalsIgnoreCase(((GetCityResponseDetails) cityArrayList.get(i)).getCity())) {
                            cityStdCode = ((GetCityResponseDetails) cityArrayList.get(i)).getStd_code();
                            break;
                        }

                    }
                    ((TextView) view).setText(selectedCity);
                    searchButton.setEnabled(true);
                } catch (Exception e) {
                    // A failure during lookup is only printed, leaving selectedCity and
                    // cityStdCode as already updated.
                    e.printStackTrace();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Posted only after handler has been created, so handler is non-null when this runs.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending copies of this runnable. Two posts within one second
            // result in a single search.
            handler.removeCallbacks(searchRunnable);
            // Uses the application's current session id at run time, not at click time.
            consultationPresenter.searchDoctors(DriefCaseApplication.getSessionId(), searchRequest);
        }
    };

    /**
     * Fixed list of three languages, sorted (the order stays English, Hindi, Marathi), with
     * "Select language" placed first.
     */
    private void setupLanguageSpinner() {
        ArrayList<String> languageList = new ArrayList<>();
        languageList.add("English");
        languageList.add("Hindi");
        languageList.add("Marathi");

        Collections.sort(languageList);
        languageList.add(0, "Select language");

        // Adapter for spinner all items
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, languageList) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Cast the drop down items (popup items) as text view
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                tv.setTextColor(Color.BLACK);
                return tv;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // get the spinner selected view
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                tv.setTextColor(Color.GRAY);
                // Return the view
                return v;
            }
        };
        languageSpinner.setAdapter(adapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Notify the selected item text
                selectedLanguage = parent.getItemAtPosition(position).toString();
                ((TextView) view).setText(selectedLanguage);
                searchButton.setEnabled(true);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Token callback for the search click's else branch; only the token is used.
     */
    private void onAbhaLookupRetry(String token, int errorCode, String errorMessage) {
        consultationPresenter.fetchHealthIds(token);
    }

    /**
     * Range-selection calendar limited to now through one year ahead. Dates are applied as soon as
     * a range is selected, so Done and Cancel only close the dialog and neither one reverts a
     * pick.
     */
    private void showCalendarDialog(View view) {
        calendarDialog = new Dialog(appContext);
        calendarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        calendarDialog.setContentView(R.layout.calendar_layout);
        doneButton = calendarDialog.findViewById(R.id.btnDone);
        cancelButton = calendarDialog.findViewById(R.id.btnCancel);
        MaterialCalendarView calendarView = calendarDialog.findViewById(R.id.calendarView);
        calendarDialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);

        AppConstants.applyFontRecursively((ViewGroup) calendarDialog.findViewById(R.id.parent));

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(getResources().getColor(R.color.theme_blue));

        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // For example, opening it today allows picks up to the same day next year.
        calendar.add(Calendar.YEAR, 1);  // selectable up to one year ahead

        // The minimum is the current moment, so past days cannot be selected.
        calendarView.state().edit()
                .setMinimumDate(Calendar.getInstance().getTime())
                .setMaximumDate(calendar)
                .commit();

        calendarView.setOnRangeSelectedListener((widget, days) -> {
            onDatesSelected(widget, days);
        });


        // Copies the existing window attributes first so that only width and height change to full
        // screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = calendarDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        calendarDialog.show();

        // Both buttons only dismiss the dialog when it is showing; the range already chosen stays
        // in fromDate and toDate.
        cancelButton.setOnClickListener(v -> onCalendarCancelClicked(v));


        doneButton.setOnClickListener(v -> onCalendarDoneClicked(v));

    }

    private void onCalendarCancelClicked(View v) {
        if (calendarDialog != null && calendarDialog.isShowing()) {
            calendarDialog.dismiss();
        }
    }

    private void onCalendarDoneClicked(View v) {
        if (calendarDialog != null && calendarDialog.isShowing()) {
            calendarDialog.dismiss();
        }
    }

    /**
     * For a range the list contains every day in it, so index 0 is the start and the last index is
     * the end. For example, a three-day pick gives indices 0 to 2.
     */
    private void onDatesSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
        // An empty selection is ignored and the previous range is kept.
        if (dates.size() > 0) {
            startDate = dates.get(0).getDate();
            endDate = dates.get(dates.size() - 1).getDate();
            AppUtils.logMessage("BookConsultationActivity", "Selected dates: " + startDate + "***" + endDate);

            try {
                DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                // The request format uses the default locale, while the display format uses
                // English month abbreviations.
                DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

                fromDate = outputFormat.format(startDate) + "T00:00:00";
                toDate = outputFormat.format(endDate) + "T23:59:59";

                // Format the selected dates directly for display
                Date start_date = startDate;
                Date end_date = endDate;
                String sDate = sdf.format(start_date);
                String eDate = sdf.format(end_date);
                AppUtils.logMessage("BookConsultationActivity", "Selected dates: " + sDate + "***" + eDate);
                // Shown as two dd-MMM-yyyy dates joined by " TO ".
                dateRangeView.setText(sDate + " TO " + eDate);

            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SMSRequestCode && data != null) {
            String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            if (kycVerifier != null) {
                kycVerifier.onOtpReceived(message);
            }
        }
    }

    /**
     * Sets today as the start and seven days later as the end. With the T00:00:00 and T23:59:59
     * suffixes the range covers eight calendar days, and any range picked earlier is overwritten.
     */
    private void setDefaultDateRange() {
        try {
            DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            startDate = Calendar.getInstance().getTime();

            Date d = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            // Calendar.add carries over into the next month or year, so a start near month end
            // still yields a valid end date.
            calendar.add(Calendar.DAY_OF_MONTH, 7);  // number of days to add
            endDate = calendar.getTime();

            fromDate = outputFormat.format(startDate) + "T00:00:00";
            toDate = outputFormat.format(endDate) + "T23:59:59";

            Date start_date = startDate;
            Date end_date = endDate;
            String sDate = sdf.format(start_date);
            String eDate = sdf.format(end_date);
            AppUtils.logMessage("BookConsultationActivity", "Selected dates: " + sDate + "***" + eDate);
            dateRangeView.setText(sDate + " TO " + eDate);

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home screen without the review prompt and finishes, then still passes
        // the event to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            startActivity(new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * While both ABHA values are empty, each resume (including the first, after onCreate)
     * refreshes the token and re-runs the health-id lookup. The search button is re-enabled on
     * every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (abhaAddress.isEmpty() && abhaNumber.isEmpty()) {
            new AuthTokenManager(appContext, this::onResumeAbhaLookup).refreshToken();
        }
        searchButton.setEnabled(true);
    }

    /**
     * Token callback for the onResume lookup; as with onAbhaLookupRetry, only the token is used.
     */
    private void onResumeAbhaLookup(String token, int errorCode, String errorMessage) {
        consultationPresenter.fetchHealthIds(token);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Runs the framework save first, then calls each spinner's own save method, skipping any
        // spinner that is null.
        super.onSaveInstanceState(state);
        if (citySpinner != null) {
            citySpinner.onSaveInstanceState();
        }
        if (languageSpinner != null) {
            languageSpinner.onSaveInstanceState();
        }
        if (specialitySpinner != null) {
            specialitySpinner.onSaveInstanceState();
        }
    }

}
