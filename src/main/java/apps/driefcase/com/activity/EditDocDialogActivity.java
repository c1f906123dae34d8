/*
 * Shows a dialog-styled screen for editing one stored document's details (date, doctor name, lab
 * name, patient and document type), pre-filled from the launching intent's extras. The date comes
 * from a separate picker dialog with Set, Clear and Cancel actions, and two spinners over lists
 * from the local store record whether the user picked a different patient or document type. Save
 * validates the form and, if something changed, builds an edit request, refreshes the auth token
 * and sends it with Retrofit. ResponseCallback reads the JSON reply, updates the local store,
 * raises refresh flags on two fragments and shows a message dialog whose OK closes the screen. The
 * spinner listeners write patientId, documentTypeId and the two change flags, which are read later
 * at save and response time.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.DocumentType_Model;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.requestmodels.EditDocRequestModel;
import apps.driefcase.com.responsemodels.GeEditDocResponseModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.DialogCallback;
import unnamed.DocumentListFragment;
import unnamed.DocumentTypeSpinnerAdapter;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.LocalDocumentStore;
import unnamed.MessageDialog;
import unnamed.PatientSpinnerAdapter;
import unnamed.SearchResultFragment;
import unnamed.ToastHelper;
import unnamed.ValueRegistry;

public class EditDocDialogActivity extends AppBaseAppCompatActivity implements View.OnClickListener {
    private EditText documentDateEdit;
    private EditText doctorNameEdit;
    private EditText labNameEdit;
    private DatePicker datePicker;
    /**
     * Date as received in the extras, expected as yyyy-MM-dd or "NA"; a null is replaced with "NA"
     * before use.
     */
    private String documentDate;
    /**
     * doctorName starts as the extra's value and is overwritten with the trimmed field text once
     * validateAndSave gets past its unchanged check.
     */
    private String doctorName,documentId;
    private String labNameExtra;
    private Dialog datePickerDialog;
    private ViewGroup container;
    private FirebaseAnalytics firebaseAnalytics;
    private LocalDocumentStore dataStore;
    /**
     * patientId tracks the current spinner choice and is sent in the request, while patientIdExtra
     * keeps the id the screen was opened with.
     */
    private String documentTypeId,patientId,patientIdExtra;
    private ArrayList patients;
    private ArrayList documentTypes;
    private Spinner patientSpinner,documentTypeSpinner;
    private CleverTapAPI clevertapApi;
    private final Boolean initialFlag = false;
    /**
     * Each flag becomes true when the user picks a spinner entry whose value differs from the
     * current one, so a save with both false and unchanged text needs no request.
     */
    private Boolean patientSelect = initialFlag, documentTypeSelect = initialFlag;
    private Boolean saveClicked = initialFlag;
    /**
     * Last date moved to on the picker, built as year-month-day without zero padding; it stays
     * null until the picker is changed, which makes Set fall back to today.
     */
    private String selectedDate = null;
    /**
     * Static, so the name chosen in the document type spinner stays visible to other classes after
     * this screen closes.
     */
    public static String documentTypeName;
    private boolean documentLinked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_edit_doc_dialog);
        DriefCaseApplication.setHostContext(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        container = findViewById(R.id.container);
        // Touching outside the dialog-styled window does not close it, so the screen ends only
        // through save, cancel or the message dialog.
        setFinishOnTouchOutside(false);
        AppConstants.applyFontRecursively(container);

        this.dataStore = DriefCaseApplication.getAppStorage();
        this.patients = new ArrayList();
        // The list returned by the store is used directly, and setupPatientSpinner later appends a
        // placeholder entry to it.
        this.patients = dataStore.getMembers(DriefCaseApplication.getAppUserId());
        this.documentTypes = new ArrayList();
        this.documentTypes = dataStore.getDocumentTypes();

        AppUtils.logMessage("Doc Type","Size "+ this.documentTypes.size());
        // Both ids start from the same extra; only patientId moves when the spinner selection
        // changes.
        patientIdExtra = patientId = getIntent().getStringExtra("PatientId");
        documentDate = getIntent().getStringExtra("DocumentDate");
        doctorName = getIntent().getStringExtra("DoctorName");
        labNameExtra = getIntent().getStringExtra("LabName");
        documentTypeName = getIntent().getStringExtra("DocumentType");
        documentId = getIntent().getStringExtra("DocumentID");
        documentLinked = getIntent().getBooleanExtra("isDocumentLinked", false);
        // Must run after the extras are read, because it fills the fields and matches the spinner
        // defaults against them.
        setupViews();
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        clevertapApi = CleverTapAPI.getDefaultInstance(getApplicationContext());
    }

    /**
     * This sets the views.
     */
    private void setupViews() {
        RelativeLayout relative = (RelativeLayout) container;
        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dialog background closes the soft keyboard.
                AppConstants.hideKeyboardForActivity(EditDocDialogActivity.this);
            }
        });
        AppUtils.logMessage("Width", "" + (getResources().getDisplayMetrics().widthPixels * 10 / 100));
        AppUtils.logMessage("height", "" + (getResources().getDisplayMetrics().heightPixels * 10 / 100));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(relative.getLayoutParams());
        // Margins are 5% of the screen width on the left and right and 10% of its height on top
        // and bottom, with integer division, so a 1080 by 1920 px screen gets 54 px side margins
        // and 192 px top and bottom margins.
        params.setMargins(getResources().getDisplayMetrics().widthPixels * 5 / 100, getResources().getDisplayMetrics().heightPixels * 10 / 100,
                getResources().getDisplayMetrics().widthPixels * 5 / 100, getResources().getDisplayMetrics().heightPixels * 10 / 100);
        relative.setLayoutParams(params);

        Button btn_save = findViewById(R.id.tv_send);
        btn_save.setOnClickListener((v) -> onSaveClicked(v));
        Button btn_cancel = findViewById(R.id.cancel);
        btn_cancel.setOnClickListener((v) -> onCancelClicked(v));

        TextView icon_down_arrow = findViewById(R.id.icon_down_arrow);
        icon_down_arrow.setTypeface(DriefCaseApplication.getIconTypeface());

        // The picker dialog is built once here and reused each time the date field or the calendar
        // icon is tapped.
        datePickerDialog = new Dialog(this, R.style.datepicker);
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setContentView(R.layout.datepickerdialog);

        ViewGroup parent = datePickerDialog.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parent);
        WindowManager.LayoutParams lp = datePickerDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        datePickerDialog.getWindow().setAttributes(lp);
        String title = "Set Date";
        String htmlTitle = "<font color='" + getResources().getColor(android.R.color.holo_blue_light)
                + "'>" + title + "</font>";
        datePickerDialog.setTitle(Html.fromHtml(htmlTitle));
        datePicker = datePickerDialog.findViewById(R.id.datePicker);
        Long maxDate = ((new Date()).getTime());
        // Setting the maximum to the current time keeps future dates out of the picker.
        datePicker.setMaxDate(maxDate);
        TextView txt_Cancel = datePickerDialog.findViewById(R.id.txt_Cancel);
        txt_Cancel.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView txt_Clear = datePickerDialog.findViewById(R.id.txt_Clear);
        txt_Clear.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView txt_Set = datePickerDialog.findViewById(R.id.txt_Set);
        txt_Set.setTypeface(DriefCaseApplication.getIconTypeface());

        documentDateEdit = findViewById(R.id.edt_documentdate);
        documentDateEdit.setOnClickListener(this);

        TextView icon_date_of_birth = findViewById(R.id.icon_date_of_birth);
        icon_date_of_birth.setTypeface(DriefCaseApplication.getIconTypeface());
        icon_date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        doctorNameEdit=findViewById(R.id.edt_doctorName);
        labNameEdit=findViewById(R.id.edt_labName);

        txt_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logMessage("On Click", "Cancel");
                datePickerDialog.dismiss();
            }
        });

        txt_Set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logMessage("On Click", "Set");
                // With no picker change recorded, Set writes today's date; the Calendar month is
                // zero-based, so 1 is added before the month is formatted.
                if (selectedDate == null || selectedDate.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    String date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                    documentDateEdit.setText(AppConstants.reformatDate(date,
                            "yyyy-MM-dd", "dd-MMM-yyyy"));
                } else {
                    documentDateEdit.setText(AppConstants.reformatDate(selectedDate,
                            "yyyy-MM-dd", "dd-MMM-yyyy"));
                }
                datePickerDialog.dismiss();
            }
        });

        txt_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logMessage("On Click", "Clear");
                // "NA" is the value meaning no date; sendEditRequest sends it as is instead of
                // reformatting it.
                documentDateEdit.setText("NA");
                datePickerDialog.dismiss();
            }
        });
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // The picker opens on today's date; its listener only records the choice, and the text
        // field changes only when Set is tapped.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker reports months from 0, so 1 is added to get the calendar
                        // month.
                        monthOfYear = monthOfYear + 1;
                        AppUtils.logMessage("Date", "Year=" + year + " Month=" + monthOfYear + " day=" + dayOfMonth);
                        selectedDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                    }
                });
            if(documentDate==null){
                documentDate="NA";
            }
            // "NA" or an empty string is shown as is, while any other value is turned from
            // yyyy-MM-dd into the dd-MMM-yyyy display form that sendEditRequest parses back.
            if (documentDate.equalsIgnoreCase("NA") || documentDate.isEmpty()) {
                documentDateEdit.setText(documentDate);
            } else {
                documentDateEdit.setText(AppConstants.reformatDate(documentDate,
                        "yyyy-MM-dd", "dd-MMM-yyyy"));
            }
            try {
                // The "Dr. " prefix is removed for editing: "Dr. X" splits into an empty string
                // and "X", so the field shows "X"; a name without the prefix splits into one
                // element, index 1 throws, and the catch shows the name unchanged.
                String[] split = doctorName.split("Dr. ");
                doctorNameEdit.setText(split[1]);
            }catch (Exception ex){
                doctorNameEdit.setText(doctorName);
            }

            labNameEdit.setText(labNameExtra);
        // This replaces the listener set on the same cancel button above, so cancel runs
        // onBackClicked, which hides the keyboard and then runs onCancelClicked.
        Button button = findViewById(R.id.cancel);
        button.setOnClickListener((v) -> onBackClicked(v));

        TextView textView = findViewById(R.id.icon_down_arrow1);
        textView.setTypeface(DriefCaseApplication.getIconTypeface());

        patientSpinner = findViewById(R.id.patient_spinner);
        AppConstants.limitSpinnerPopupHeight(patientSpinner);

        // The patient spinner is set up before the document type spinner, and both need their
        // fields assigned first.
        setupPatientSpinner();

        documentTypeSpinner = findViewById(R.id.doctype_spinner);
        AppConstants.limitSpinnerPopupHeight(documentTypeSpinner);

        setupDocumentTypeSpinner();
    }

    /**
     * Builds the edit request from the form and sends it once a token is available.
     */
    private void sendEditRequest() {

        EditDocRequestModel editDocRequestModel = new EditDocRequestModel();
        editDocRequestModel.DocumentId= documentId;
        editDocRequestModel.UserId = this.patientId;
        editDocRequestModel.DoctorName = this.doctorName;
        // A blank or "NA" field is sent unchanged; any other text is parsed from dd-MMM-yyyy and
        // sent as yyyy-MM-dd, both with Locale.US so month abbreviations are read in English
        // whatever the device language.
        if (this.documentDateEdit.getText().toString().equalsIgnoreCase("NA") ||
                this.documentDateEdit.getText().toString().isEmpty()) {
            editDocRequestModel.DocumentDate = this.documentDateEdit.getText().toString().trim();
        } else {
            DateFormat currentDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            DateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date;
            try {
                date = currentDate.parse(this.documentDateEdit.getText().toString().trim());

                editDocRequestModel.DocumentDate = newDateFormat.format(date);

            } catch (ParseException e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        }
        // documentTypeId is filled only by the document type spinner's listener, so it holds
        // whatever that listener last stored.
        editDocRequestModel.DocumentTypeId= this.documentTypeId;
        editDocRequestModel.LabName = this.labNameEdit.getText().toString().trim();

        // The request is handed to SearchResultFragment through a static field before sending, so
        // that fragment can read the new values.
        SearchResultFragment.editDocRequest=editDocRequestModel;
        AppUtils.logMessage("Edit Doc Request", ValueRegistry.getInstance().toJson(editDocRequestModel));
        // The loader shown here is dismissed by ResponseCallback on both success and failure.
        LoaderManager.getInstance().show();
        // The request is sent only from the token callback, so the call uses the refreshed token.
        new AuthTokenManager(this, (token, code, message) -> submitRequest(editDocRequestModel, token, code, message)).refreshToken();
    }

    /**
     * This creates the edit request and then fires it.
     *
     * @param model the edit request.
     * @param token the token.
     */
    private void submitRequest(EditDocRequestModel model, String token, int code, String message) {
        Call<String> call;

        // enqueue runs the call asynchronously, and its outcome reaches this screen only through
        // ResponseCallback.
        call =ApiClient.getClient("").getApi("").editDocumentData(token, model);
        call.enqueue(new ResponseCallback(this));

    }

    /**
     * This method is called when user clicks on save button.
     *
     * @param v the view.
     */
    private void onSaveClicked(View v) {
        // Analytics events are logged on both Firebase and CleverTap before validation, so a save
        // that later fails validation is still counted.
        firebaseAnalytics.logEvent("document_action_edit_saved", new Bundle());
        clevertapApi.pushEvent("Document Action Edit Saved");
        validateAndSave();
    }

    /**
     * This method is called when user clicks on cancel button.
     *
     * @param v the view.
     */
    private void onCancelClicked(View v) {
        firebaseAnalytics.logEvent("document_action_edit_cancelled", new Bundle());
        clevertapApi.pushEvent("Document Action Edit Cancelled");
        // Closing the screen sends no request, so nothing typed is kept.
        finish();
    }

    /**
     * This method is called when user clicks on cancel button; it replaces the earlier cancel listener.
     *
     * @param v the view.
     */
    private void onBackClicked(View v) {
        // Hides the keyboard first so it does not stay open after the screen closes, then logs the
        // cancel events and finishes.
        AppConstants.hideKeyboardForActivity(this);;
        onCancelClicked(v);
    }

    /**
     * This method is called to validate and move ahead with save process.
     */
    public void validateAndSave() {
        saveClicked = true;
        if(documentDate==null){
            documentDate="NA";
        }
        // Text is compared case-insensitively and after trimming the fields; when all three match
        // their starting values and neither spinner flag is set, the success dialog is shown
        // without contacting the server.
        if(documentDate.equalsIgnoreCase(documentDateEdit.getText().toString().trim()) && doctorName.equalsIgnoreCase(doctorNameEdit.getText().toString().trim()) && labNameExtra.equalsIgnoreCase(labNameEdit.getText().toString().trim())
                && !documentTypeSelect && !patientSelect){
            showMessageDialog(this,getString(R.string.Document_updated_successfully));
        }else {
            this.doctorName = doctorNameEdit.getText().toString().trim();
            // Doctor name is checked first, then lab name; each failure shows a toast and stops,
            // and the request is sent only when both are non-empty.
            if (this.doctorName.isEmpty() || this.doctorName.length() <= 0) {
                ToastHelper.getInstance().showToast(this, getString(R.string.Please_enter_doctor_name));
            } else if (this.labNameEdit.getText().toString().trim().isEmpty() || this.labNameEdit.getText().toString().trim().length() <= 0) {
                ToastHelper.getInstance().showToast(this, getString(R.string.Please_enter_lab_name));
            } else {
                sendEditRequest();
            }
        }
    }


    /**
     * This is the response callback for the edit document request.
     */
    class ResponseCallback implements Callback<String> {
        final EditDocDialogActivity owner;

        /**
         * Parameterized Constructor.
         *
         * @param docDialogActivity the owner.
         */
        ResponseCallback(EditDocDialogActivity docDialogActivity) {
            this.owner = docDialogActivity;
        }

        /**
         * This is the failure callback method.
         *
         * @param call the call.
         * @param t    the throwable.
         */
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // On a network failure only the loader is closed; no message is shown and the screen
            // stays open so save can be tried again.
            LoaderManager.getInstance().dismiss();
        }

        /**
         * This is the success callback method.
         *
         * @param call     the call.
         * @param response the response.
         */
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            LoaderManager.getInstance().dismiss();
            try {
                // A non-success HTTP status, an empty body or a body without an IsError key leaves
                // the screen unchanged apart from closing the loader.
                if (response.isSuccessful() && response.body() != null) {
                    JSONObject testJO = new JSONObject(response.body());
                    if (testJO.has("IsError")) {
                        // IsError true shows the server's Message as a toast, if one is present;
                        // IsError false moves on to full parsing.
                        if (testJO.getBoolean("IsError")) {
                            if (testJO.has("Message")) {
                                ToastHelper.getInstance().showToast(this.owner, testJO.getString("Message"));
                            }
                        } else {
                            AppUtils.logMessage("Edit Doc Response",response.body());
                            try {
                                GeEditDocResponseModel geEditDocResponseModel = new GeEditDocResponseModel();
                                // The same body is parsed again with Gson into the response model,
                                // and its own error flag is checked before anything is updated.
                                geEditDocResponseModel =
                                        new Gson().fromJson(response.body(), GeEditDocResponseModel.class);
                                if (geEditDocResponseModel.isError()) {
                                    ToastHelper.getInstance().showToast(this.owner, geEditDocResponseModel.getMessage());
                                } else {
                                    // The local store's patient for this document is changed only
                                    // when a different patient was picked, keeping it in step with
                                    // the server.
                                    if(patientSelect){
                                        dataStore.updateDocumentMemberId(documentId, patientId);
                                    }
                                    showMessageDialog(this.owner, geEditDocResponseModel.getMessage());
                                    // These flags tell the document list and the search results to
                                    // reload their data after this edit.
                                    DocumentListFragment.setResumeRefreshPending(true);
                                    SearchResultFragment.documentEdited = true;
                                }
                            }catch (Exception e) {
                                // A Gson parse error or exception here is only logged, so no
                                // dialog appears and the screen stays open.
                                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * This shows a message dialog that closes the screen when confirmed.
     *
     * @param context the context.
     * @param message the message.
     */
    public void showMessageDialog(Activity context, String message) {
        // OK finishes this activity no matter which activity was passed as context; cancel leaves
        // the screen open.
        MessageDialog messageDialog = new MessageDialog(context, message, new DialogCallback() {
            @Override
            public void onCancel() {
                //This is intentionally left blank.
            }

            @Override
            public void onOk() {
                finish();
            }
        });
        messageDialog.show();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            // Only the date field uses this activity as its click listener; tapping it opens the
            // picker and closes the keyboard.
            case R.id.edt_documentdate:
                datePickerDialog.show();
                AppConstants.hideKeyboardForActivity(EditDocDialogActivity.this);
                break;
        }
    }

    public void setupDocumentTypeSpinner() {
        try {
            DocumentType_Model documentTypesVal = new DocumentType_Model();
            documentTypesVal.setDocType(getString(R.string.select_document_type));
            documentTypesVal.setDocTypeId("00000000");
            // A placeholder entry labelled with the select_document_type string is appended after
            // the stored types, so it comes last in the spinner list.
            documentTypes.add(documentTypesVal);
            int defaultDocumentTypeIndex = -1;
            for (int i = 0; i < documentTypes.size(); i++) {

                DocumentType_Model docObj = (DocumentType_Model)documentTypes.get(i);
                // The first type whose name matches the incoming documentTypeName, ignoring case,
                // becomes the starting selection; with no match the index stays -1.
                if (documentTypeName.equalsIgnoreCase(docObj.getDocType())) {
                    defaultDocumentTypeIndex = i;
                    break;
                }
            }
            final DocumentTypeSpinnerAdapter documentTypeSpinnerAdapter = new DocumentTypeSpinnerAdapter(EditDocDialogActivity.this, documentTypes, true);
                documentTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning false lets the spinner still handle the touch and open its
                        // list after the keyboard is hidden.
                        AppConstants.hideKeyboardForActivity(EditDocDialogActivity.this);;
                        return false;
                    }
                });
                documentTypeSpinner.setAdapter(documentTypeSpinnerAdapter);
                if (defaultDocumentTypeIndex == -1) {
                    documentTypeSpinner.setSelection(documentTypeSpinnerAdapter.getCount());
                } else {
                    documentTypeSpinner.setSelection(defaultDocumentTypeIndex);

                }

            documentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking the entry with the current name clears the flag but still stores its
                    // id, which is how documentTypeId gets its first value; picking another entry
                    // sets the flag and makes that entry's name the current one.
                    if (documentTypeName.equalsIgnoreCase(((DocumentType_Model) documentTypes.get(position)).getDocType())) {
                        documentTypeSelect = false;
                        documentTypeId = ((DocumentType_Model) documentTypes.get(position)).getDocTypeId();

                    } else {
                        documentTypeSelect = true;
                        documentTypeName = ((DocumentType_Model) documentTypes.get(position)).getDocType();
                        documentTypeId = ((DocumentType_Model) documentTypes.get(position)).getDocTypeId();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //do nothing
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void setupPatientSpinner(){
        Model_MediaItem defaultSelection = new Model_MediaItem();
        defaultSelection.setTitle("Patient Name");
        // A "Patient Name" placeholder entry is appended after the stored members, with no detail
        // id set here.
        patients.add(defaultSelection);
        int defaultPatientIdIndex = -1;
        for (int i = 0; i < patients.size(); i++) {

            Model_MediaItem docObj = (Model_MediaItem) patients.get(i);
            // The first member whose detail id matches patientId, ignoring case, becomes the
            // starting selection.
            if (patientId != null && patientId.equalsIgnoreCase(docObj.getDetailId())){
                defaultPatientIdIndex = i;
                break;
            }
        }

        PatientSpinnerAdapter patientSpinnerAdapter = new PatientSpinnerAdapter(EditDocDialogActivity.this, patients, true);
        patientSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppConstants.hideKeyboardForActivity(EditDocDialogActivity.this);
                return false;
            }
        });
        patientSpinner.setAdapter(patientSpinnerAdapter);
        if (defaultPatientIdIndex == -1) {
            patientSpinner.setSelection(patientSpinnerAdapter.getCount());
        } else {
            patientSpinner.setSelection(defaultPatientIdIndex);

        }

        patientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If patientId or the picked item's detail id is null, neither the flag nor
                // patientId changes.
                if(patientId!=null && ((Model_MediaItem) patients.get(position)).getDetailId()!=null) {
                    if (patientId.equalsIgnoreCase(((Model_MediaItem) patients.get(position)).getDetailId())) {
                        patientSelect = false;

                    } else {
                        // patientId moves to each new pick, so after changing from patient A to B,
                        // choosing A again compares A against B, keeps the flag true and sets
                        // patientId back to A.
                        patientSelect = true;
                        patientId = ((Model_MediaItem) patients.get(position)).getDetailId();

                    }
                }
            }
                    @Override
                public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });

    }
}
