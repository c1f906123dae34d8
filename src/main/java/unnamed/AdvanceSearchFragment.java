/*
 * Drives an advanced document search form: onCreateView inflates the form, restores the last
 * search from DriefCaseApplication.advancedSearchSelection, and starts a chain that loads document
 * types and then family members, each list feeding its own spinner. Spinner and date-picker
 * listeners keep memberId, memberName, documentTypeId and datePeriodFlag current while the user
 * edits. On search, performSearch saves the form back to the shared selection and fills the static
 * searchRequest. After an auth token is refreshed, that request is sent with one of two callback
 * classes, which open the result screen. The callback classes read memberName, memberId and
 * context, and replace documentTypeList directly.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AdavncedSearchSelectionModel;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.model.Model_TypeOfDocument;
import apps.driefcase.com.requestmodels.GetSearchDocumentMemberRequestModel;
import apps.driefcase.com.requestmodels.GetTypeofDocumentRequestModel;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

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

public class AdvanceSearchFragment extends Fragment {
    Spinner                              memberSpinner;
    Spinner                              documentTypeSpinner;
    TextView fromDateView;
    TextView                         toDateView;
    TextView searchButton;
    EditText                             doctorNameInput;
    EditText                             searchTagInput;
    String                               memberId;
    /**
     * Relative period chosen in relativeDaysSpinner: 0 for none, and 1, 2 or 3 for the onem, sixm
     * and oney entries. Each value equals its entry's list position, so a saved flag can be passed
     * straight back to setSelection.
     */
    private int                          datePeriodFlag;
    private final Boolean                falseValue       = false;
    private Boolean                      searchStarted    = falseValue;
    /**
     * Sent to the result screen as MEMBERNAME. It keeps this label until a member with a detail id
     * is chosen, and choosing the placeholder afterwards leaves the last member's name in place.
     */
    String                               memberName       = "All Family Members";
    /**
     * Starts empty, so a search made without choosing a type sends an empty DocumentTypeId.
     */
    private String                       documentTypeId   = "";
    /**
     * Null until the member list response builds it; setupMemberSpinner and its listener read
     * entries from it by position.
     */
    private ArrayList                    memberList;
    /**
     * Replaced by DocumentTypesCallback on each non-empty type response, then wrapped by
     * setupDocumentTypeSpinner.
     */
    ArrayList                            documentTypeList;
    /**
     * Set false in onCreateView and copied into the request as IsEasyAccess in both search
     * branches.
     */
    private boolean                      easyAccess;
    private String                       requestJson;
    Spinner                              relativeDaysSpinner;
    /**
     * Cleared and refilled in onCreateView, so a recreated view does not append the four entries
     * twice. Their order must stay select, onem, sixm, oney for the position-to-flag match
     * described at datePeriodFlag.
     */
    private final ArrayList              relativeDaysList =
            new ArrayList<String>();
    private FirebaseAnalytics            analytics;
    private final CleverTapAPI           nullCleverTap    = null;
    private CleverTapAPI                 cleverTap;
    /**
     * Static and rebuilt on each search that passes validation. requestMemberSearch and
     * requestMemberSearchWithDates read whatever it holds at the moment the token arrives.
     */
    public static GetSearchDocumentMemberRequestModel searchRequest;
    /**
     * Captured in onCreateView; the fetch methods and MemberSearchCallback use it.
     */
    Context                              context;
    View                                 rootView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the form only when requestCode equals resultCode. Passing false to both setup
        // methods rebuilds the spinners from the lists already loaded without appending a second
        // placeholder. They still re-select any member or type saved in
        // DriefCaseApplication.advancedSearchSelection.
        if (requestCode == resultCode) {
            datePeriodFlag = 0;
            doctorNameInput.setText("");
            searchTagInput.setText("");
            setupDocumentTypeSpinner(false);
            setupMemberSpinner(false);
            memberName = "All Family Members";
            fromDateView.setText("");
            toDateView.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.advance_search_activity,
                container, false);
        ImageButton backBtn;

// set application font to whole application
        AppConstants.applyFontRecursively((ViewGroup) rootView.findViewById(R.id.parent));


        context = getContext();

        memberSpinner = rootView.findViewById(R.id.selectfamilymem_spinner);
        documentTypeSpinner = rootView.findViewById(R.id.typeofdocument_spinner);

        fromDateView = rootView.findViewById(R.id.fromdate);
        toDateView = rootView.findViewById(R.id.todate);
        searchButton = rootView.findViewById(R.id.tvSearch);

        doctorNameInput = rootView.findViewById(R.id.doctor_name);
        searchTagInput = rootView.findViewById(R.id.search_tag);
        relativeDaysSpinner = rootView.findViewById(R.id.relativeDays);
        backBtn = rootView.findViewById(R.id.backBtn);

        relativeDaysList.clear();
        relativeDaysList.add(getString(R.string.select));
        relativeDaysList.add(getString(R.string.onem));
        relativeDaysList.add(getString(R.string.sixm));
        relativeDaysList.add(getString(R.string.oney));
        RelativeDaysAdapter relativeDaysAdapetr = new RelativeDaysAdapter(getContext(), relativeDaysList);
        relativeDaysSpinner.setAdapter(relativeDaysAdapetr);

        // Optional: Set any arguments passed to this fragment
        String searchText = getArguments() != null ? getArguments().getString("searchText", "") : "";
        // The argument text fills the doctor field first; a non-blank saved doctor name restored
        // below overwrites it.
        doctorNameInput.setText(searchText);

        // Restores the saved period by position. For example, a saved flag of 2 selects position
        // 2, and its listener then sets datePeriodFlag back to 2. A flag of 0 is skipped, which
        // leaves the spinner on its first entry.
        if (DriefCaseApplication.advancedSearchSelection != null && DriefCaseApplication.advancedSearchSelection.getDatePeriodFlag() != 0) {
            relativeDaysSpinner.setSelection(DriefCaseApplication.advancedSearchSelection.getDatePeriodFlag());
        }

        // The saved from-date, to-date, doctor name and tag are each restored only when non-blank,
        // and are trimmed first.
        if (DriefCaseApplication.advancedSearchSelection != null && DriefCaseApplication.advancedSearchSelection.getFromDate() != null &&
                !DriefCaseApplication.advancedSearchSelection.getFromDate().trim().isEmpty()) {
            fromDateView.setText(DriefCaseApplication.advancedSearchSelection.getFromDate().trim());
        }

        if (DriefCaseApplication.advancedSearchSelection != null && DriefCaseApplication.advancedSearchSelection.getToDate() != null &&
                !DriefCaseApplication.advancedSearchSelection.getToDate().trim().isEmpty())
            toDateView.setText(DriefCaseApplication.advancedSearchSelection.getToDate().trim());

        if (DriefCaseApplication.advancedSearchSelection != null && DriefCaseApplication.advancedSearchSelection.getDoctorOrLabname() != null &&
                !DriefCaseApplication.advancedSearchSelection.getDoctorOrLabname().trim().isEmpty())
            doctorNameInput.setText(DriefCaseApplication.advancedSearchSelection.getDoctorOrLabname().trim());


        if (DriefCaseApplication.advancedSearchSelection != null && DriefCaseApplication.advancedSearchSelection.getSearchTag() != null &&
                !DriefCaseApplication.advancedSearchSelection.getSearchTag().trim().isEmpty())
            searchTagInput.setText(DriefCaseApplication.advancedSearchSelection.getSearchTag().trim());

        easyAccess = false;
        // Failures here are only logged and the screen carries on; onSearchClick later uses both
        // instances directly.
        try {

            analytics = FirebaseAnalytics.getInstance(requireContext());
            cleverTap = CleverTapAPI.getDefaultInstance(getContext());


        } catch (final Exception ex) {
            AppUtils.logError(
                    getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
        }


        backBtn.setOnClickListener(this::onBackClick);


        fromDateView.setOnClickListener(this::onFromDateClick);
        // Works like onFromDateClick but writes the to-date. Picking a date resets the period
        // spinner to its first entry, whose listener sets datePeriodFlag to 0, so picking an
        // explicit date clears any relative period.
        toDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today. The same Calendar is then overwritten with the chosen
                // day and formatted as dd-MMM-yyyy in the US locale, which is the format
                // performSearch parses.
                final Calendar calender = Calendar.getInstance();
                int year = calender.get(Calendar.YEAR);
                int month = calender.get(Calendar.MONTH);
                int day = calender.get(Calendar.DAY_OF_MONTH);

                DatePickerDialogHelper pickerDialog = new DatePickerDialogHelper(getContext(), new DatePickerListener() {
                    @Override
                    public void onDateSet(DatePicker view) {
                        // set tv to the selected values
                        calender.set(Calendar.YEAR, view.getYear());
                        calender.set(Calendar.MONTH, view.getMonth());
                        calender.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
                        String myFormat = "dd-MMM-yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                        toDateView.setText(sdf.format(calender.getTime()));
                        relativeDaysSpinner.setSelection(0);
                    }
                }, year, month, day, true);
                pickerDialog.show();
            }
        });
        searchButton.setOnClickListener(this::onSearchClick);

        // Maps the selected text, not the position, to datePeriodFlag by comparing it with the
        // same string resources used to fill the list.
        relativeDaysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (((String) relativeDaysList.get(position)).trim().equals(getString(R.string.onem))) {
                    datePeriodFlag = 1;
                } else if (((String) relativeDaysList.get(position)).trim().equals(getString(R.string.sixm))) {
                    datePeriodFlag = 2;
                } else if (((String) relativeDaysList.get(position)).trim().equals(getString(R.string.oney))) {
                    datePeriodFlag = 3;
                } else {
                    datePeriodFlag = 0;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts the load chain: document types first, and DocumentTypesCallback then requests the
        // member list.
        fetchDocumentTypes();
        return rootView;

    }

    private void onBackClick(View v) {
        goBack();

    }

    /**
     * Writes the chosen from-date as dd-MMM-yyyy in the US locale and resets the period spinner,
     * in the same way as the to-date picker.
     */
    private void onDatePicked(Calendar c, DatePicker view) {
        c.set(Calendar.YEAR, view.getYear());
        c.set(Calendar.MONTH, view.getMonth());
        c.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        fromDateView.setText(sdf.format(c.getTime()));
        relativeDaysSpinner.setSelection(0);
    }

    /**
     * Opens a date picker preset to today; onDatePicked applies the choice.
     */
    private void onFromDateClick(View v) {

        final Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialogHelper pickerDialog = new DatePickerDialogHelper(getContext(), view -> {
            // set tv to the selected values
            onDatePicked(calender, view);
        }, year, month, day, true);

        pickerDialog.show();
    }

    private void onSearchClick(View v) {
        // Without a connection the click does nothing. Otherwise a search_documents analytics
        // event with an empty Bundle and a Search Documents event are logged before the search is
        // built.
        final boolean isConnChecked = NetworkUtils.isConnected();
        if (isConnChecked) {
            final Bundle advSearchParam = new Bundle();
            analytics.logEvent("search_documents",
                    advSearchParam);

            cleverTap.pushEvent("Search Documents");

            performSearch();
        }

    }

    private void setupMemberSpinner(Boolean hasFirstEmpty) {
        // Passing true appends the select-a-member placeholder after the loaded members. Each call
        // with true adds another placeholder, so only the call from the member response passes
        // true.
        if (hasFirstEmpty) {

            Model_MediaItem mem_item = new Model_MediaItem();
            mem_item.setTitle(getString(R.string.select_a_family_member));
            memberList.add(mem_item);
        }
        Spinner spinner = memberSpinner;
        AppConstants.limitSpinnerPopupHeight(spinner);
        PatientSpinnerAdapter adapter = new PatientSpinnerAdapter(getContext(), memberList, true);
        // Hides the keyboard on touch and returns false, so the spinner still receives the touch
        // and opens.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppConstants.hideKeyboardForActivity(getActivity());
                return false;
            }
        });
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getCount());

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // memberId is taken even when it is null, as for the placeholder; memberName is
                // only replaced for entries that have a detail id.
                memberId = ((Model_MediaItem) memberList.get(position))
                        .getDetailId();
                if (memberId != null) {
                    {


                        memberName = ((Model_MediaItem) memberList.get(position))
                                .getTitle();


                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Re-selects the saved member by comparing trimmed ids case-insensitively. The first match
        // wins, and with no match the default selection set above stays.
        if (DriefCaseApplication.advancedSearchSelection != null && DriefCaseApplication.advancedSearchSelection.getMemberId() != null &&
                !DriefCaseApplication.advancedSearchSelection.getMemberId().trim().isEmpty()) {

            for (int i = 0; i < memberList.size(); i++) {

                // the placeholder entry has no detail id
                String detailId = ((Model_MediaItem) memberList.get(i)).getDetailId();
                if (detailId != null && DriefCaseApplication.advancedSearchSelection.getMemberId().trim().equalsIgnoreCase(detailId.trim())) {
                    spinner.setSelection(i);

                    break;
                }
            }

        }
    }

    void setupDocumentTypeSpinner(Boolean hasFirstEmpty) {

        // Passing true appends the type-of-document placeholder after the loaded types. Only
        // DocumentTypesCallback passes true; onActivityResult passes false, so no placeholder is
        // added twice.
        if (hasFirstEmpty) {

            Model_TypeOfDocument type_item = new Model_TypeOfDocument();
            type_item.setDocumentType(context.getString(R.string.type_of_document));
            documentTypeList.add(type_item);
        }
        Spinner spinner = documentTypeSpinner;
        AppConstants.limitSpinnerPopupHeight(spinner);
        DocumentTypeAdapter adapter = new DocumentTypeAdapter(getContext(), documentTypeList, true);


        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppConstants.hideKeyboardForActivity(getActivity());
                return false;
            }
        });
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getCount());

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The placeholder has only its display text set, so choosing it yields whatever id
                // a fresh Model_TypeOfDocument holds.
                documentTypeId = ((Model_TypeOfDocument) documentTypeList
                        .get(position)).getDocumentTypeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Re-selects the saved document type by trimmed, case-insensitive id match; the first
        // match wins.
        if (DriefCaseApplication.advancedSearchSelection != null && DriefCaseApplication.advancedSearchSelection.getDocumentTypeId() != null &&
                !DriefCaseApplication.advancedSearchSelection.getDocumentTypeId().trim().isEmpty()) {

            for (int i = 0; i < documentTypeList.size(); i++) {

                // the placeholder entry has no type id
                String typeId = ((Model_TypeOfDocument) documentTypeList.get(i)).getDocumentTypeId();
                if (typeId != null && DriefCaseApplication.advancedSearchSelection.getDocumentTypeId().trim().equalsIgnoreCase(typeId.trim())) {
                    spinner.setSelection(i);

                    break;
                }
            }

        }
    }

    /**
     * Delegates to the host activity's back handling and always reports the event as handled.
     */
    public boolean goBack() {
        getActivity().onBackPressed();
        return true;
    }

    /**
     * errorCode and errorMessage are not used. The call reads the static searchRequest as it is
     * when the token arrives.
     */
    private void requestMemberSearch(String token, int errorCode, String errorMessage) {
        ApiClient.create("")
                .withAuthorization("")
                .searchDocumentByMember(token, searchRequest)
                .enqueue(new MemberSearchCallback(this));
    }

    /**
     * Sends the same request as requestMemberSearch. Only the callback class differs; this one is
     * used by the explicit-date branch of performSearch.
     */
    private void requestMemberSearchWithDates(String token, int errorCode, String errorMessage) {
        ApiClient.create("")
                .withAuthorization("")
                .searchDocumentByMember(token, searchRequest)
                .enqueue(new DatedMemberSearchCallback(this));
    }

    /**
     * The whole form is saved to DriefCaseApplication.advancedSearchSelection before any
     * validation. Even a search rejected below for its dates is restored as typed the next time
     * the form opens.
     */
    private void performSearch() {
        searchStarted = true;
        AdavncedSearchSelectionModel advancedSearchSelection = new AdavncedSearchSelectionModel();

        advancedSearchSelection.setDoctorOrLabname(doctorNameInput.getText().toString().trim());
        advancedSearchSelection.setSearchTag(searchTagInput.getText().toString().trim());
        advancedSearchSelection.setFromDate(fromDateView.getText().toString().trim());
        advancedSearchSelection.setToDate(toDateView.getText().toString().trim());
        advancedSearchSelection.setMemberId(memberId);
        advancedSearchSelection.setDocumentTypeId(documentTypeId);
        advancedSearchSelection.setDatePeriodFlag(datePeriodFlag);

        DriefCaseApplication.advancedSearchSelection = advancedSearchSelection;
        // The date branch runs when either date view holds text other than its From or To label.
        // Otherwise the relative-period branch at the end is used.
        if ((!fromDateView.getText().toString().isEmpty() && !fromDateView.getText().toString().equals("From"))
                || (!toDateView.getText().toString().isEmpty() && !toDateView.getText().toString().equals("To"))) {
            DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            String getFromteDate = fromDateView.getText()
                    .toString().trim();
            Date fromDate;
            // An empty or unparsable from-date shows a toast and stops the search here, for
            // example when only a to-date was picked.
            try {
                fromDate = df.parse(getFromteDate);
            } catch (Exception e) {
                AppUtils.logError(
                        getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                ToastHelper.getInstance().showToast(getActivity(),
                        getString(R.string.Please_select_from_date));
                return;

            }

            Date todayDate = null;
            DateFormat todayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            // Formatting today and parsing the text back drops the time of day. todayDate is
            // therefore midnight, and a to-date of today passes the after() check below.
            String gettodateDate = todayFormat.format(Calendar.getInstance().getTime());
            try {
                todayDate = todayFormat.parse(gettodateDate);
            } catch (ParseException e) {
                AppUtils.logError(
                        getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }

            Date toDate = null;

            String getToDate = toDateView.getText().toString().trim();
            try {
                toDate = df.parse(getToDate);
            } catch (Exception e) {
                AppUtils.logError(
                        getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }


            // The checks run in order: missing to-date, to-date after today, then from-date on or
            // before to-date. Only the last case builds and sends a request.
            if (toDateView.getText().toString().isEmpty() || toDateView.getText().toString().equals("To")) {
                ToastHelper.getInstance().showToast(getActivity(),
                        getString(R.string.Please_select_to_date));
            } else if (toDate.after(todayDate)) {

                ToastHelper.getInstance().showToast(getActivity(),
                        getString(R.string.To_date_should_not_be_greater_than_current_date));

            } else if (fromDate.before(toDate) || fromDate.equals(toDate)) {
                // The dates go out as yyyy-MM-dd through convertDateFormat; for example, 05-Mar-Y
                // becomes Y-03-05. DatePeriodFlag is sent empty in this branch.
                searchRequest = new GetSearchDocumentMemberRequestModel();
                searchRequest.UserId = DriefCaseApplication.getAppUserId();
                searchRequest.MemberId = memberId;
                searchRequest.StartIndex = 1;
                if (!convertDateFormat(
                        fromDateView.getText().toString()
                                .trim()).isEmpty()) {
                    searchRequest.FromDate = convertDateFormat(
                            fromDateView.getText().toString().trim());
                }
                if (!convertDateFormat(
                        toDateView.getText().toString().trim())
                        .isEmpty()) {
                    searchRequest.ToDate = convertDateFormat(
                            toDateView.getText().toString().trim());
                }

                searchRequest.DatePeriodFlag = "";
                searchRequest.DoctorPatientLabName = doctorNameInput.getText()
                        .toString().trim();
                searchRequest.DocumentTypeId = documentTypeId;
                // SearchTag is set only when the field is non-blank; otherwise the model's default
                // is sent.
                if (!searchTagInput.getText().toString().trim()
                        .isEmpty()) {
                    searchRequest.SearchTag = searchTagInput.getText()
                            .toString().trim();
                }
                searchRequest.IsEasyAccess = easyAccess;
                searchRequest.CTDocumentStatus = "1";
                requestJson = ValueRegistry.getInstance().toJson(searchRequest);
                AppUtils.logMessage("AdvanceSearchFragment", "Advance search doc by member Req: " + ValueRegistry.getInstance().toJson(searchRequest));

                // The token refresh is asynchronous; requestMemberSearchWithDates sends the static
                // searchRequest once a token arrives.
                AuthTokenManager tokenManager = new AuthTokenManager(getContext(), this::requestMemberSearchWithDates);
                tokenManager.refreshToken();


            } else {
                ToastHelper.getInstance().showToast(getActivity(), getString(R.string.From_date_should_not_be_greater_than_to_date));
            }
        } else {
            searchRequest = new GetSearchDocumentMemberRequestModel();
            searchRequest.UserId = DriefCaseApplication.getAppUserId();
            searchRequest.MemberId = (memberId);
            // A flag of 0 goes out as an empty string, and 1 to 3 as their digit; for example, the
            // sixm entry sends "2". No FromDate or ToDate is set in this branch.
            if (datePeriodFlag == 0) {
                searchRequest.DatePeriodFlag = "";
            } else {
                searchRequest.DatePeriodFlag = "" + datePeriodFlag;
            }

            searchRequest.DoctorPatientLabName = (doctorNameInput.getText()
                    .toString().trim());
            searchRequest.DocumentTypeId = (documentTypeId);
            searchRequest.StartIndex = 1;
            String searchTag = searchTagInput.getText()
                    .toString().trim();
            if (!searchTag.trim().isEmpty()) {
                searchRequest.SearchTag = searchTag.trim();
            }
            searchRequest.IsEasyAccess = easyAccess;

            searchRequest.CTDocumentStatus = "1";
            requestJson = ValueRegistry.getInstance().toJson(searchRequest);
            AppUtils.logMessage("AdvanceSearchFragment", "Advance search doc by member Req: " + ValueRegistry.getInstance().toJson(searchRequest));

            // Same token flow as the date branch, but the reply goes to MemberSearchCallback.
            AuthTokenManager tokenManager = new AuthTokenManager(getContext(), this::requestMemberSearch);
            tokenManager.refreshToken();

        }


    }

    /**
     * Turns dd-MMM-yyyy text with US month names into yyyy-MM-dd; for example, 05-Mar-Y gives
     * Y-03-05. A parse failure is logged and returns null, not an empty string.
     */
    public static String convertDateFormat(String inputDate) {

        try {
            // inputDate is in dd-MMM-yyyy format

            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            Date date = inputFormat.parse(inputDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            return outputFormat.format(date);
        } catch (ParseException e) {
            AppUtils.logError("AdvSearc", "Msg==",
                    e.fillInStackTrace());

        }
        return null;


    }


    /**
     * Requested by DocumentTypesCallback after the types load. Asks for the user's members with an
     * empty last-updated date and rebuilds memberList from the reply.
     */
    public void fetchMemberList() {
        try {

            final GetMemberListRequest request = new GetMemberListRequest();

            request.setUserId(DriefCaseApplication.getAppUserId());
            request.setLastUpdatedDate("");

            AppUtils.logMessage("AdvanceSearchFragment", "Get Members List Request: " + (new Gson()).toJson(request));

            // The etag is the stored mobile number, an underscore, and the current day and month
            // formatted as ddMM.
            final String etag = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            AuthTokenManager authTokenManager = new AuthTokenManager(context, new AuthCallback() {
                @Override
                public void onTokenReceived(String authToken, int errorCode, String errorMessage) {
                    ApiClient.create("")
                            .withAuthorization("")
                            .getMemberList(authToken, etag, request)
                            .enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    // Only successful responses are handled; unsuccessful ones and
                                    // network failures leave the member spinner as it was.
                                    if (response.isSuccessful()) {
                                        AppUtils.logMessage("VerificationCodeSent", "Get Members List Response: " + (String) response.body());
                                        try {

                                            GetMemberListResponseModel checkpassResModel = new GetMemberListResponseModel();
                                            checkpassResModel = (new Gson()).fromJson((String) response.body(), GetMemberListResponseModel.class);
                                            AppUtils.logMessage(getClass().getSimpleName(), "family member list Res: " + ValueRegistry.getInstance().toJson(checkpassResModel));
                                            if (checkpassResModel.isError()) {
                                                ToastHelper.getInstance().showToast(getActivity(),
                                                        checkpassResModel.getMessage());
                                            } else {
                                                if (checkpassResModel.Result != null) {
                                                    if (checkpassResModel.Result.MemberList != null && checkpassResModel.Result.MemberList.size() > 0) {
                                                        // A fresh list replaces any earlier one. A missing
                                                        // or empty MemberList leaves the old list and
                                                        // spinner untouched.
                                                        memberList = new ArrayList<Model_MediaItem>();
                                                        for (int i = 0; i < checkpassResModel.Result.MemberList.size(); i++) {
                                                            Model_MediaItem mem_item = new Model_MediaItem();
                                                            // The title joins the first and last name with a
                                                            // single space.
                                                            mem_item.setTitle(checkpassResModel.Result.MemberList.get(i).FirstName + " " + checkpassResModel.Result.MemberList.get(i).LastName);
                                                            // The initial is the first character of FirstName.
                                                            // An empty FirstName gives an empty initial.
                                                            String firstName = checkpassResModel.Result.MemberList.get(i).FirstName;
                                                            mem_item.setInitialText(firstName != null && !firstName.isEmpty() ? firstName.charAt(0) + "" : "");
                                                            mem_item.setDetailId(checkpassResModel.Result.MemberList.get(i).DetailId);
                                                            memberList.add(mem_item);

                                                        }

                                                        // Passing true appends the placeholder after the
                                                        // members and re-applies any saved member.
                                                        setupMemberSpinner(true);

                                                        AppUtils.logMessage(getClass().getSimpleName(), "<===== call search =====>");
                                                    }
                                                } else {
                                                    ToastHelper.getInstance().showToast(getActivity(),
                                                            getString(R.string.Password_is_invalid));
                                                }
                                            }
                                        } catch (Exception e) {
                                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {

                                }
                            });
                }
            });
            authTokenManager.refreshToken();

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Shows the loader, which DocumentTypesCallback hides on success or failure. Once a token is
     * refreshed, sends an empty type-of-document request.
     */
    public void fetchDocumentTypes() {
        LoaderManager.getInstance().show();
        final GetTypeofDocumentRequestModel requestModelTypeOfDoc = new GetTypeofDocumentRequestModel();

        AppUtils.logMessage("AdvanceSearchFragment", "Get Type of doc Req: " + ValueRegistry.getInstance().toJson(requestModelTypeOfDoc));
        AuthTokenManager tokenManager = new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
            ApiClient.create("")
                    .withAuthorization("")
                    .getFilterTypeOfDocument(authToken, requestModelTypeOfDoc)
                    .enqueue(new DocumentTypesCallback(this));
        });
        tokenManager.refreshToken();

    }

}
