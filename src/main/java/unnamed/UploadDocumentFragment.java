/*
 * Lets the user review picked files, uploads them under generated object keys, registers them with
 * the backend and then offers to link the new documents to ABHA addresses as care contexts. Save
 * leads to requestUploadToken, whose AwsTokenCallback stores upload credentials and calls
 * uploadAllFiles; that builds the keys and either starts UploadDocumentService (Android O and
 * later) or one S3UploadTask per file, and each completion reaches onFileUploaded, which calls
 * uploadDocuments. The selected local paths live in DriefCaseApplication.contactList and the
 * displayed items in walletCardList, kept index-aligned, while
 * DriefCaseApplication.identityLoadTriggerCount counts finished uploads. Steps that need a fresh
 * auth token set a pending flag and call AuthTokenManager.refreshToken, and onTokenReceived runs
 * whichever flags are set.
 */
package unnamed;

import com.google.gson.Gson;
import com.facebook.appevents.AppEventsLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.AddCareContextDocumentUploadRequest;
import apps.driefcase.com.model.CheckAddCareContextStatusRequest;
import apps.driefcase.com.model.ImageDetailModel;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.requestmodels.UploadDocumentRequestModel;
import apps.driefcase.com.responsemodels.UploadDocumentResponseModel;
import apps.driefcase.com.service.UploadDocumentService;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

public class UploadDocumentFragment extends Fragment implements UploadView, AuthCallback, UploadDocumentView, ProgressListener2 {

    /**
     * Set only when the foreground service is started; onCancelClicked checks it for null before
     * broadcasting the stop request, so a cancel before any service start sends nothing.
     */
    private Intent uploadServiceIntent;
    RecyclerView fileList;
    public Button retryButton, cancelButton;
    public ProgressBar progressBar;
    private RelativeLayout progressContainer;
    TextView currentUploadedText, totalText, addToEasyAccessText, saveText ;
    RelativeLayout easyAccessLayout;
    /**
     * Holds the most recently created per-file task from the pre-O path, since uploadFile assigns
     * a new task on each call; onCancelClicked cancels whatever this field holds.
     */
    S3UploadTask uploadTask;
    Context context;
    FileListAdapter fileAdapter;
    String userId = "";
    /**
     * Three parallel lists filled by uploadAllFiles, where index i of each describes the same
     * file: the full object key, the bare "uuid.ext" file name, and the size from
     * AppUtils.getFileSizeKb. uploadDocuments reads the names and sizes back by the same index,
     * casting each size to String.
     */
    ArrayList mArrayKeyName = new ArrayList<String>(), mArrayImageName = new ArrayList<String>(), mArrayFileSize = new ArrayList<>();
    /**
     * Toggled by the bookmark row, sent both in the service intent and in the document request,
     * and reset to false after a successful registration.
     */
    boolean addToEasyAccess;
    EditText tagsInput;
    /**
     * Receives this fragment as its view, so its results come back through onHealthDetailsLoaded,
     * onCareContextReferenceReceived, onAbhaAddressesLoaded and onCareContextAdded.
     */
    UploadDocumentApi presenter;
    ImageView starIcon;
    /**
     * The full-screen care-context dialog built by showCareContextDialog; it is dismissed by its
     * close button and by onCareContextAdded once the link request succeeds.
     */
    Dialog dialog;
    ConfirmDialog linkDocumentDialog;
    private RelativeLayout uploadLayout;
    private LinearLayout namesLayout;
    /**
     * Read from DriefCaseApplication.isHapticEnabled when health details load; when true,
     * documents are linked without the yes/no prompt of showLinkDocumentDialog.
     */
    boolean autoLinkEnabled;
    /**
     * ABHA address details for the user, replaced wholesale by onHealthDetailsLoaded. Its size
     * picks the link path: 0 skips linking, 1 links to that address directly, more than 1 asks the
     * user to choose one.
     */
    ArrayList healthIdDetails = new ArrayList<AbhaAddressDetails>();
    /**
     * Ids of the documents registered by the last upload, taken from the response's
     * DocumentIdList; when still null it is reloaded from DriefCaseApplication.getStringList
     * before building a link request.
     */
    String[] documentIds;
    CheckAddCareContextStatusRequest careContextStatusRequest;
    AddCareContextDocumentUploadRequest careContextUploadRequest;
    /**
     * Reference text returned by the presenter; it pre-fills the care-context dialog and becomes
     * the reference number of the link request.
     */
    String careContextHeader = "";
    String selectedHealthId = "";
    String careContextReferenceNo = "";
    private CleverTapAPI clevertapClient;
    private FirebaseAnalytics analytics;
    /**
     * Each flag marks a request waiting for a fresh token; onTokenReceived clears a flag just
     * before running its request, so each request runs once per setting.
     */
    boolean pendingDocumentLink, careContextUploadPending, careContextPending;
    /**
     * Starts at 1 and counts upload-credential requests; AwsTokenCallback raises it on each retry
     * and puts it back to 1 when it gives up.
     */
    private int retryCount = 1;
    /**
     * Set when the foreground service is started and never cleared here, so later uploadFile calls
     * on this fragment instance skip both the service start and the per-file task.
     */
    private boolean serviceStarted = false;

    /**
     * Static accessors through which AwsTokenCallback reads and writes the private retry counter
     * of the fragment it holds.
     */
    static int getRetryCount(UploadDocumentFragment fragment) {
        return fragment.retryCount;
    }

    static void setRetryCount(UploadDocumentFragment fragment, int count) {
        fragment.retryCount = count;
    }

    /**
     * Always returns true, so the caller treats the back press as handled even when no navigation
     * activity instance exists and nothing is shown.
     */
    public boolean onNavigateBack() {
        if(AppNavigationActivity.getInstance() != null)
            AppNavigationActivity.getInstance().showInitialFragment();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the fragment is opened with this argument set, the post-upload dialog is shown at
        // once; clearing the arguments afterwards keeps a later view recreation from showing it
        // again.
        if(getArguments() != null && getArguments().getBoolean("isCalledFromUploadDocService", false)) {
            showAccountAppearDialog();
            getArguments().clear();
        };
    }

    /**
     * Uploads one file before Android O, or hands the whole batch to UploadDocumentService from O
     * on. localPaths are the device paths, filepath the generated object keys and fileSize their
     * sizes; a null filePath only shows a toast, while the empty string passed on the O path is
     * non-null and passes the check.
     */
    private void uploadFile(String filePath, String filename, ArrayList localPaths, ArrayList filepath, ArrayList fileSize) {

        if(filePath != null) {
            // Marks an upload as running; onResume hides the progress container only while this is
            // false, and onFileUploaded, onUploadError, onUploadCancelled and a successful
            // registration set it back.
            DriefCaseApplication.isRefreshing = true;
            // Hides the loader shown by onSaveClicked before the token request.
            ProgressLoader.getInstance().hide();
            AppUtils.logMessage(getClass().getSimpleName(),"set Total Size: DriefCaseApplication.alSelectedFileList.size(): "+ DriefCaseApplication.contactList.size());
            int pageCount = DriefCaseApplication.contactList.size();
            AppUtils.logMessage(getClass().getSimpleName(),"mProgressBar"+progressBar);
            // The bar counts whole files, not bytes: with 3 selected paths the maximum is 3 and
            // the total text reads "3", and onFileUploaded advances the bar by one per finished
            // file.
            progressBar.setMax(pageCount);
            AppUtils.logMessage(getClass().getSimpleName(),"Uploading file: DriefCaseApplication.mMultiFilePath.size(): "+ DriefCaseApplication.contactList.size());
            totalText.setText("" + DriefCaseApplication.contactList.size());
            AppUtils.logMessage(getClass().getSimpleName(),"Send file to upload...");
            DriefCaseApplication.setUserVerified(true);

            // From Android O the files are uploaded by a foreground service
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !serviceStarted) {
                // Set before the service starts, so a second call from the same fragment cannot
                // start another service for the same batch.
                serviceStarted = true;
                DriefCaseApplication.setSearchEnabled(true);
                DriefCaseApplication.setTermsAccepted(false);
                uploadServiceIntent = new Intent(context, UploadDocumentService.class);
                // This extra, named mArrayKeyName, carries the filepath argument, which
                // uploadAllFiles fills with the generated object keys. The local paths (localPaths)
                // are passed through setModelList instead.
                uploadServiceIntent.putExtra("mArrayKeyName", filepath);
                uploadServiceIntent.putExtra("mArrayImageNameList", mArrayImageName);
                uploadServiceIntent.putExtra("isAddToEasyAccess", addToEasyAccess);
                uploadServiceIntent.putExtra("tags", tagsInput.getText().toString().trim());
                DriefCaseApplication.setModelList(localPaths);
                // Registers this fragment with DriefCaseApplication; as a ProgressListener2 its
                // onUploadComplete(true) branch posts onFileUploaded to the host activity's UI
                // thread.
                DriefCaseApplication.setConnectionHelper(this);
                context.startForegroundService(uploadServiceIntent);
                DriefCaseApplication.setUserVerified(false);
                // The user is sent back to the start screen while the service uploads, and the
                // return keeps the per-file task below from running too.
                AppNavigationActivity.getInstance().showInitialFragment();
                return;
            }

            if(!serviceStarted) {
                // Before O each call creates its own task for one file, named by the object key,
                // with this fragment as listener for the completion, error and cancel callbacks.
                uploadTask = new S3UploadTask(filename, new File(filePath), this, context);
                uploadTask.execute();
            }
        }
        else
        {
            // Reached only on a null path, which uploadAllFiles never passes itself, so this
            // guards direct callers.
            Toast.makeText(getContext(), "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
            return;
        }

    };

    /**
     * Shown after a successful registration and when opened with the service argument. It may
     * start the link flow itself and then always ends with both buttons opening
     * DocumentListFragment for the current user.
     */
    private void showAccountAppearDialog() {
        // Auto-link with exactly one address needs no choice: the flag makes onTokenReceived call
        // getCareContextRefNumber, and onCareContextReferenceReceived then builds and sends the
        // link request for that single address.
        if(autoLinkEnabled && healthIdDetails.size() == 1) {
            pendingDocumentLink = true;
            new AuthTokenManager(getContext(), this).refreshToken();
        }

        // Built from string resources plus the stored first and last name and the processing-days
        // text; for family-member logins the whole text is replaced below.
        String popUpText =  getString(R.string.uploaded_doc_may_appear_in) + " " +
                DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName() +
                getString(R.string.s_account_for) + " " + DriefCaseApplication.getDocProcessingDaysInfo() + " " +
                getString(R.string.before_they_get_processed);

        if(DriefCaseApplication.isFamilyMemberLogin()) {
            popUpText = getString(R.string.uploaded_doc_note_for_member);
        }

        ActionPrompt prompt = new ActionPrompt(getContext(),
                popUpText,
                new DialogCallback() {
                    @Override
                    public void onNegativeClick() {
                        // Both buttons run the same steps: without auto-link and with at least one
                        // address the user is asked whether to link, with auto-link and several
                        // addresses the reference number is fetched so the user can pick one, and
                        // with no addresses nothing is linked.
                        if(!autoLinkEnabled && !healthIdDetails.isEmpty()) {
                            showLinkDocumentDialog();
                        }
                        else if(autoLinkEnabled && healthIdDetails.size() > 1) {
                            pendingDocumentLink = true;
                            new AuthTokenManager(getContext(), UploadDocumentFragment.this).refreshToken();
                        }
                        // The bundle tells DocumentListFragment whose documents to show and that
                        // the easy-access filter is off.
                        Bundle bundle = new Bundle();
                        bundle.putString("UserId", DriefCaseApplication.getAppUserId() );
                        bundle.putString("UserName", DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName() );
                        bundle.putBoolean("isEasyAccess", false);
                        Fragment fragment = new DocumentListFragment();
                        fragment.setArguments(bundle);
                        if(AppNavigationActivity.getInstance() != null)
                            AppNavigationActivity.getInstance().replaceFragment(fragment);
                    }

                    @Override
                    public void onPositiveClick() {
                        // Same branches and navigation as onNegativeClick, so either button
                        // continues the flow identically.
                        if(!autoLinkEnabled && !healthIdDetails.isEmpty()) {
                            showLinkDocumentDialog();
                        }
                        else if(autoLinkEnabled && healthIdDetails.size() > 1) {
                            pendingDocumentLink = true;
                            new AuthTokenManager(getContext(), UploadDocumentFragment.this).refreshToken();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("UserId", DriefCaseApplication.getAppUserId() );
                        bundle.putString("UserName", DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName() );
                        bundle.putBoolean("isEasyAccess", false);
                        Fragment fragment = new DocumentListFragment();
                        fragment.setArguments(bundle);
                        if(AppNavigationActivity.getInstance() != null)
                            AppNavigationActivity.getInstance().replaceFragment(fragment);
                    }
                }
        );
        // Not cancelable, so the dialog closes only through a button and the navigation to the
        // document list always follows.
        prompt.setCancelable(false);
        prompt.show();
    }

    /**
     * Returns true when the name holds anything other than ASCII letters and spaces; "ab cd"
     * passes, "ab-cd" fails, and the empty string passes because the pattern allows zero
     * characters.
     */
    private boolean isInvalidNameWithSpaces(String name) {
        String nameRegex = "^[a-zA-Z ]*$";
        return !name.matches(nameRegex);
    }

    /**
     * Like isInvalidNameWithSpaces but without spaces, so "ab cd" is invalid; the empty string
     * still passes, which lets an empty last name through onSubmitNamesClicked.
     */
    private boolean isInvalidNameLetters(String name) {
        String nameRegex = "^[a-zA-Z]*$";
        return !name.matches(nameRegex);
    }

    /**
     * Inflates the layout, binds the views and click handlers, and ends by setting
     * initialLoadPending and refreshing the token so onTokenReceived loads the health id list once
     * the token arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_image_layout, container, false);
        // onUploadComplete(true) later casts this stored context to an Activity to reach the UI
        // thread, so the fragment must be attached when this runs.
        DriefCaseApplication.setHostContext(getContext());
        AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        context = getContext();
        presenter = new UploadDocumentApiImpl(getContext(), this);
        userId = DriefCaseApplication.getAppUserId();
        tagsInput = view.findViewById(R.id.etTags);
        easyAccessLayout = view.findViewById(R.id.rlEasyAccess);
        starIcon = view.findViewById(R.id.icStar);
        addToEasyAccessText = view.findViewById(R.id.tvAddToEasyAccess);
        saveText = view.findViewById(R.id.tvSave);
        uploadLayout = view.findViewById(R.id.uploadDocumentLayout);
        namesLayout = view.findViewById(R.id.provideNamesLayout);
        Button btnSubmitNames = view.findViewById(R.id.btnSubmitNames);
        final EditText etFirstName = view.findViewById(R.id.etFirstName);
        final EditText etMiddleName = view.findViewById(R.id.etMiddleName);
        final EditText etLastName = view.findViewById(R.id.etLastName);
        fileList = view.findViewById(R.id.rvFileList);
        progressBar = view.findViewById(R.id.progressBar);
        currentUploadedText = view.findViewById(R.id.currentUploaded);
        totalText = view.findViewById(R.id.total);
        progressContainer = view.findViewById(R.id.progressContainer);
        // The progress container starts hidden and is hidden again by each completion, error and
        // cancel path.
        progressContainer.setVisibility(View.GONE);
        cancelButton = view.findViewById(R.id.buttoncancel);
        cancelButton.setText(getString(R.string.cancel));
        retryButton = view.findViewById(R.id.buttonretry);
        retryButton.setVisibility(View.INVISIBLE);
        ImageView back = view.findViewById(R.id.backBtn);
        // Clears any running-upload mark left from an earlier screen, so onResume hides the
        // progress container.
        DriefCaseApplication.isRefreshing = false;

        analytics = FirebaseAnalytics.getInstance(context);
        clevertapClient = CleverTapAPI.getDefaultInstance(context);

        back.setOnClickListener(this::onBackClicked);
        easyAccessLayout.setOnClickListener(this::onBookmarkClicked);

        // The adapter shows walletCardList, while the upload reads paths from contactList;
        // onDeleteImage removes the same index from both so the two stay aligned.
        fileAdapter = new FileListAdapter(context, DriefCaseApplication.walletCardList, this, false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        fileList.setLayoutManager(layoutManager);
        fileList.setAdapter(fileAdapter);

        // Touch gestures on the grid are handled by ItemTouchHelperCallback, which works on the
        // same adapter and its list.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(fileAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(fileList);

        saveText.setOnClickListener(this::onSaveClicked);

        try {
            // A failure while attaching the listener is only logged, leaving the submit button
            // without a handler.
            btnSubmitNames.setOnClickListener(v -> onSubmitNamesClicked(etFirstName, etMiddleName, etLastName, v));
        }
        catch (Exception e)
        {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

        cancelButton.setOnClickListener(this::onCancelClicked);
        retryButton.setOnClickListener(this::onRetryClicked);
        // Consumed once by onTokenReceived, which then asks the presenter for the health id list.
        initialLoadPending = true;
        new AuthTokenManager(getContext(), this).refreshToken();
        return view;
    }

    /**
     * Falls back to starting AppNavigationActivity when no activity instance is registered.
     */
    private void onBackClicked(View v) {
        if(AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        }
        else {
            Intent i = new Intent(context, AppNavigationActivity.class);
            startActivity(i);
        }

    }

    /**
     * Analytics events are sent before the toggle, so every tap is counted whichever state it
     * switches to; the colour and icon reflect the new value.
     */
    private void onBookmarkClicked(View v) {
        Bundle evt = new Bundle();
        analytics.logEvent("upload_document_add_to_bookmark_clicked", evt);
        clevertapClient.pushEvent("Upload Document Add To Bookmark Clicked");
        if(addToEasyAccess) {
            addToEasyAccess = false;
            addToEasyAccessText.setTextColor(context.getResources().getColor(R.color.gray));
            starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bookmark_grey));
        }
        else
        {
            addToEasyAccess = true;
            addToEasyAccessText.setTextColor(context.getResources().getColor(R.color.theme_blue));
            starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_blue_bookmark));
        }
    }

    /**
     * Refuses an empty selection, asks for the user's names when they are missing, and otherwise
     * starts the upload by requesting upload credentials when the network is connected.
     */
    private void onSaveClicked(View v) {
        if (DriefCaseApplication.contactList.isEmpty()) {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.please_select_atleast_one_document_to_upload) );
            return;
        }

        Bundle evt = new Bundle();
        analytics.logEvent("upload_document_save_button_clicked", evt);
        clevertapClient.pushEvent("Upload Document Save Button Clicked");

        // The user's names are asked for before the first upload
        if (DriefCaseApplication.getFirstName() == null || DriefCaseApplication.isWalletReady()) {
           uploadLayout.setVisibility(View.GONE);
           namesLayout.setVisibility(View.VISIBLE);
        } else if (DriefCaseApplication.getFirstName().isEmpty() || DriefCaseApplication.isWalletReady()) {
           uploadLayout.setVisibility(View.GONE);
           namesLayout.setVisibility(View.VISIBLE);
        } else {
            if (NetworkUtils.isConnected()) {
                if (!DriefCaseApplication.contactList.isEmpty()){
                    // The loader shown here is hidden by uploadFile once uploading starts, or by
                    // AwsTokenCallback.onFailure.
                    ProgressLoader.getInstance().show();
                    requestUploadToken();
                }
            } else {
                ToastHelper.getInstance().showMessage(getActivity(), getString(R.string.alert_network_error));
            }
        }
    }

    /**
     * Adapts the token callback's signature; only the token is used.
     */
    private void updateProfileWithToken(UpdateProfileRequestModel updateProfileRequestModel, String token, int errorCode, String errorMessage) {
        updateUserProfile(token, updateProfileRequestModel);
    }

    /**
     * Checks run in order and stop at the first failure: first name required and limited to
     * letters and spaces, middle name letters only when given, last name letters only. The trimmed
     * values go into the request, which is sent once a fresh token arrives.
     */
    private void onSubmitNamesClicked(EditText etFirstName, EditText etMiddleName, EditText etLastName, View v) {
        if (etFirstName.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.Please_enter_First_Name) );
            return;
        }

        if (isInvalidNameWithSpaces(etFirstName.getText().toString().trim())) {
            ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.Please_enter_valid_first_name) );
            return;
        }

        if (isInvalidNameLetters(etMiddleName.getText().toString().trim()) && !etMiddleName.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.Please_enter_valid_middle_name) );
            return;
        }

        if (isInvalidNameLetters(etLastName.getText().toString().trim())) {
            ToastHelper.getInstance().showMessage((Activity) context, getString(R.string.Please_enter_valid_last_name) );
            return;
        }

        final UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
        updateProfileRequestModel.setFirstName(etFirstName.getText().toString().trim());
        updateProfileRequestModel.setMiddlename(etMiddleName.getText().toString().trim());
        updateProfileRequestModel.setLastName(etLastName.getText().toString().trim());
        updateProfileRequestModel.setUserId(DriefCaseApplication.getAppUserId());
        // The lambda keeps the request model so updateProfileWithToken can pass it on with the
        // token.
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> updateProfileWithToken(updateProfileRequestModel, token, errorCode, errorMessage)).refreshToken();
    }

    /**
     * Sends the name update with the token and a tag made of the stored mobile number and the
     * current day and month. On success it switches back to the upload layout and stores the new
     * names in DriefCaseApplication.
     */
    private void updateUserProfile(String token, UpdateProfileRequestModel updateProfileRequestModel) {
        ProgressLoader.getInstance().show();
        String tag = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        CmApiFactory.getClient("https://cm.service.example/")
                .getApi("")
                .updateUserProfile(token, tag, updateProfileRequestModel).enqueue(new Callback<String>() {

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ProgressLoader.getInstance().hide();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        DateUtils.formatNow("HH:mm:ss");
                        ProgressLoader.getInstance().hide();
                        AppUtils.logMessage("AbhaAddressListActivity", "updateUserProfile Resp Code: " + response.code());
                        AppUtils.logMessage("AbhaAddressListActivity", "updateUserProfile Resp: " + response.body());
                        // Anything other than a successful response with a body falls through to
                        // the network-error toast at the end.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // The test works on the serialized object: a JSONObject.NULL value
                                // is written as null, so a body with "error":null passes, and only
                                // then is the message compared, ignoring case.
                                if (jsonObject.toString().contains("\"error\":null")) {
                                    if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("Profile updated successfully")) {
                                        namesLayout.setVisibility(View.GONE);
                                        uploadLayout.setVisibility(View.VISIBLE);
                                        DriefCaseApplication.setFirstName(updateProfileRequestModel.getFirstName());
                                        DriefCaseApplication.setLastName(updateProfileRequestModel.getLastName());
                                        // The display name joins first, middle and last with
                                        // single spaces and trims only the ends, so an empty
                                        // middle name leaves two spaces inside, as in "A  B".
                                        DriefCaseApplication.setUserDisplayName((updateProfileRequestModel.getFirstName() + " " + updateProfileRequestModel.getMiddlename() + " " + updateProfileRequestModel.getLastName()).trim());
                                        DriefCaseApplication.setUserId(updateProfileRequestModel.getUserId());
                                        DriefCaseApplication.setNamePending(false);
                                        DriefCaseApplication.setProfileUpdated(true);
                                        // The email is stored only when present, non-empty and not
                                        // the literal text "null".
                                        if (jsonObject.has("dfcEmail") && !jsonObject.getString("dfcEmail").isEmpty() && !jsonObject.getString("dfcEmail").equalsIgnoreCase("null")) {
                                            DriefCaseApplication.putStringPref(AppConstants.KEY_DFC_EMAIL, jsonObject.getString("dfcEmail"));
                                            return;
                                        }
                                    }
                                } else {
                                    // getJSONObject throws when "error" is missing or not an
                                    // object; the catch below then only logs it.
                                    JSONObject error = jsonObject.getJSONObject("error");
                                    if (error.has("message")) {
                                        ToastHelper.getInstance().showMessage((Activity) UploadDocumentFragment.this.context, error.getString("message"));
                                    }
                                }
                                // Returns for every parsed body, so the network-error toast is
                                // shown only for failed or empty responses.
                                return;
                            } catch (JSONException e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                return;
                            }
                        }
                        ToastHelper.getInstance().showMessage((Activity) UploadDocumentFragment.this.context, UploadDocumentFragment.this.context.getResources().getString(R.string.alert_network_error));
                    }
                });
    }

    /**
     * Cancels the per-file task, resets the finished-file count and hides the progress view. On O
     * and later with the service started it also broadcasts "StopUploading" locally for the
     * service.
     */
    private void onCancelClicked(View v) {
        if(uploadTask != null) {
            uploadTask.cancel(true);
        }
        DriefCaseApplication.identityLoadTriggerCount = 0;
        currentUploadedText.setText("0");
        progressContainer.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && serviceStarted && uploadServiceIntent != null) {
            Intent stopIntent = new Intent("StopUploading");
            LocalBroadcastManager.getInstance(context).sendBroadcast(stopIntent);
            DriefCaseApplication.setTermsAccepted(true);
            DriefCaseApplication.setBadgeCount("100");
        }
    }

    /**
     * Runs uploadAllFiles with the credentials already stored by AwsTokenCallback rather than
     * requesting new ones.
     */
    private void onRetryClicked(View v) {
        uploadAllFiles();
    }

    /**
     * Counts one finished upload, updates the progress display and then registers the documents:
     * from Android O the service reports once for all files; before O each file reports, and the
     * documents are registered once the last one has.
     * The shown count is capped at the list size: for example, pageCount 5 with 3 files shows 3.
     */
    private void onFileUploaded() {
        DriefCaseApplication.identityLoadTriggerCount++;
        AppUtils.logMessage(getClass().getSimpleName(), "Uploaded  Successfully");
        AppUtils.logMessage(getClass().getSimpleName(), "alSelectedFileList.size(): " + DriefCaseApplication.walletCardList.size());
        AppUtils.logMessage(getClass().getSimpleName(), "mImageCount: " + DriefCaseApplication.identityLoadTriggerCount);
        try {
            // Failures of the app-events logger are caught and logged, so they never stop the
            // progress update or the document registration.
            AppEventsLogger.newLogger(context).logEvent("SubmitApplication");
        } catch (Exception e) {
            AppUtils.logMessage(getClass().getSimpleName(), "FB AppEventsLogger: EVENT_NAME_SUBMIT_APPLICATION Error:" + e.getMessage());
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        progressBar.setProgress(DriefCaseApplication.identityLoadTriggerCount);
        int uploadedCount = DriefCaseApplication.identityLoadTriggerCount > DriefCaseApplication.walletCardList.size()
                ? DriefCaseApplication.walletCardList.size() : DriefCaseApplication.identityLoadTriggerCount;
        currentUploadedText.setText(String.valueOf(uploadedCount));
        progressContainer.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || DriefCaseApplication.identityLoadTriggerCount >= DriefCaseApplication.contactList.size()) {
            // The counter is reset before registering, so the next batch starts counting from
            // zero.
            DriefCaseApplication.identityLoadTriggerCount = 0;
            DriefCaseApplication.isRefreshing = false;
            uploadDocuments(userId, mArrayImageName, getContext(), addToEasyAccess);
        }
    }

    /**
     * Set by onCreateView; see onTokenReceived.
     */
    boolean initialLoadPending;

    // Runs the request that was waiting for a fresh token
    @Override
    public void onTokenReceived(String authToken, int errorCode, String errorMessage) {
         if(pendingDocumentLink) {
            pendingDocumentLink = false;
            presenter.getCareContextRefNumber();
        }
        else if(healthIdSelectPending) {
            healthIdSelectPending = false;
            presenter.getUserHealthIdList();
        }
        else if(careContextPending) {
            careContextPending = false;
            presenter.checkAddCareContextStatus(careContextStatusRequest);
        }

        if(careContextUploadPending) {
            careContextUploadPending = false;
            presenter.addCareContext(careContextUploadRequest);
        }

        if(initialLoadPending) {
            initialLoadPending = false;
            presenter.getHealthIdList();
        }

    }

    @Override
    public void onHealthDetailsLoaded(ArrayList linkedHealthDetails) {
        autoLinkEnabled = DriefCaseApplication.isHapticEnabled();
        healthIdDetails = linkedHealthDetails;
    }

    @Override
    public void onUploadError(Exception e) {
        progressContainer.setVisibility(View.GONE);
        DriefCaseApplication.isRefreshing = false;
        retryButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        DriefCaseApplication.identityLoadTriggerCount = 0;
        currentUploadedText.setText("0");
        progressBar.setProgress(0);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadCancelled(boolean yes) {
        progressContainer.setVisibility(View.GONE);
        DriefCaseApplication.isRefreshing = false;
        retryButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        DriefCaseApplication.identityLoadTriggerCount = 0;
        currentUploadedText.setText("0");
        progressBar.setProgress(0);
    }

    @Override
    public void onUploadProgress(long total, long current) {

    }

    @Override
    public void onCareContextAdded() {
        if(dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onUploadComplete(boolean fromBackground) {
        if(fromBackground) {
            Activity hostActivity = (Activity) DriefCaseApplication.getHostContext();
            hostActivity.runOnUiThread(() -> onFileUploaded());
        } else {
            onFileUploaded();
        }
    }

    @Override
    public void onImageClicked(ImageDetailModel model) {

    }

    @Override
    public void onDeleteImage(ImageDetailModel model) {
        ConfirmDialog dialog = new ConfirmDialog(getContext(),
                new DialogCallback() {
                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPositiveClick() {
                        AppUtils.logMessage("UploadFilesFragment", "Delete Position: " + model.getIndex());
                        if(!DriefCaseApplication.walletCardList.isEmpty()) {
                            DriefCaseApplication.walletCardList.remove(model.getIndex());
                            DriefCaseApplication.contactList.remove(model.getIndex());
                        }
                        File f = new File(model.getPath());
                        if (f.exists()) {
                            f.delete();
                        }

                        AppUtils.logMessage("UploadFilesFragment", "Delete: DriefCaseApplication.alSelectedFileList.size(): "+ DriefCaseApplication.walletCardList.size());

                        fileAdapter.notifyDataSetChanged();

                    }
                },
                getString(R.string.dialog_confirm_cancel_text));
        dialog.show();
    }

    /**
     * Set by onCareContextReferenceReceived when several addresses exist; onTokenReceived then
     * asks for the address list.
     */
    boolean healthIdSelectPending;

    /**
     * Sends the user id for upload credentials once a fresh auth token arrives; AwsTokenCallback
     * stores the result and starts uploadAllFiles, or retries this method.
     */
    public void requestUploadToken() {
        GetAWSTokenId model = new GetAWSTokenId();
        model.UserId = DriefCaseApplication.getAppUserId();
        AppUtils.logMessage("UploadFilesFragment", "TokenPoolId Request" + ValueRegistry.getInstance().toJson(model));
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> uploadWithCognito(model, token, errorCode, errorMessage)).refreshToken();
    }

    /**
     * Only the token is used; the error code and message from the token manager are not checked
     * before the request is sent.
     */
    private void uploadWithCognito(GetAWSTokenId model, String token, int errorCode, String errorMessage) {
        ApiClient.getClient("")
                .getApi("")
                .getAwsOpenIdToken(token, model).enqueue(new AwsTokenCallback(this));
    }

    /**
     * Builds a full-screen dialog where the user picks one address and confirms the reference
     * text, then sends the link request for all documents of the last upload. Nothing is shown
     * when documentIds is still null after the fallback.
     */
    public void showCareContextDialog(String[] healthIds) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_link_care_context);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);
        ViewGroup root = dialog.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(root);
        TextView tvCount = dialog.findViewById(R.id.documentCount);
        if(documentIds == null) {
            documentIds = DriefCaseApplication.getStringList();
        }

        if(documentIds != null) {
            // The count follows the array length: 3 ids read "3 Documents" and 1 id reads "1
            // Document".
            tvCount.setText(documentIds.length + " Documents");
            if (documentIds.length == 1) {
                tvCount.setText("1 Document");
            }

            // The first entry is the "select" hint
            String[] healthIdList = new String[healthIds.length + 1];
            healthIdList[0] = context.getString(R.string.select_abha_address);
            // Example: addresses {"p","q"} give {hint,"p","q"}, so spinner position 1 maps to "p".
            int i = 0;
            for(String s : healthIds) {
                i++;
                healthIdList[i] = s;
            }
            Spinner spinnerHealthId = dialog.findViewById(R.id.spinnerHealthId);
            TextView tvCareContext = dialog.findViewById(R.id.tvCareContext);
            Button tvSave = dialog.findViewById(R.id.tv_save);
            Button tvClose = dialog.findViewById(R.id.tvclose);
            tvCareContext.setText(careContextHeader);
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, healthIdList) {

                        // Both overrides set the medium typeface, so the closed spinner and its
                        // dropdown rows use the same font.
                        @Override
                        public View getDropDownView(int position, View convertView,
                                                    ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                            return view;
                        }

                        @Override
                        public View getView(int position, View convertView,
                                            android.view.ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                            return view;
                        }
                    };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerHealthId.setAdapter(adapter);

            spinnerHealthId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Position 0 stores the hint text itself, which the save check rejects.
                    selectedHealthId = healthIdList[pos];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            tvClose.setOnClickListener(this::onDismissDialogClicked);

            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rejects no choice or the hint entry first, then an empty reference text;
                    // only after both pass is the request built.
                    if(selectedHealthId == null || selectedHealthId.trim().isEmpty() || selectedHealthId.equals(getString(R.string.select_abha_address))) {
                        ToastHelper.getInstance().showMessage(getActivity(),getString(R.string.Please_select_ABHA_address) );
                    } else if (tvCareContext.getText().toString().trim().isEmpty()) {
                        ToastHelper.getInstance().showMessage(getActivity(),getString(R.string.Please_enter_Document_Header) );
                    } else {
                        careContextReferenceNo = tvCareContext.getText().toString().trim();
                        AppUtils.logMessage("DocumentListFragment", "SelectedHealthId: "+ selectedHealthId);

                        // The display name gets the current time so each care context is labelled
                        // uniquely per second.
                        String now = DateUtils.formatNow("MM-dd-yyyyHH-mm-ss a");
                        careContextUploadRequest = new AddCareContextDocumentUploadRequest();
                        careContextUploadRequest.setUserId(DriefCaseApplication.getAppUserId());
                        careContextUploadRequest.setPHRID(selectedHealthId);
                        careContextUploadRequest.setCareContextReferenceNo(careContextReferenceNo);
                        careContextUploadRequest.setCareContextDisplay("Document-CareContext-" + now);
                        careContextUploadRequest.setIsLinked("false");
                        careContextUploadRequest.setIsUserUpload("true");
                        careContextUploadRequest.setDocumentList(documentIds);
                        // onTokenReceived sends the request through the presenter, and
                        // onCareContextAdded closes this dialog on success.
                        careContextUploadPending = true;
                        new AuthTokenManager(getContext(), UploadDocumentFragment.this).refreshToken();
                    }
                }
            });

            // Copies the window's attributes and widens both sizes to the whole screen.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            dialog.show();
        }
    }

    /**
     * Called only from the dialog's close button, so dialog has been set by then.
     */
    private void onDismissDialogClicked(View v) {
        dialog.dismiss();
    }

    /**
     * Builds an object key and a file name for each selected local path, then uploads. The
     * extension is found with contains, ignoring case, and tested in the order png, jpg, jpeg,
     * pdf, so the first match anywhere in the path decides the type. Example: for userId "42" a
     * PDF gets a key like "42/<uuid>.pdf" and the name "<uuid>.pdf".
     */
    public void uploadAllFiles() {

        AppUtils.logMessage(getClass().getSimpleName(),"File Size: " + DriefCaseApplication.contactList.size());

        if (NetworkUtils.isConnected()) {
            // The key, name and size lists are new on every run, so a retry uploads under fresh UUIDs.
            mArrayKeyName = new ArrayList<String>();
            mArrayImageName = new ArrayList<String>();
            mArrayFileSize = new ArrayList<>();
            // Each branch below builds a key prefixed by the parent id for family-member logins or
            // by userId otherwise, so all of an account's files share one folder.
            for (int i = 0; i < DriefCaseApplication.contactList.size(); i++) {

                if(((String) DriefCaseApplication.contactList.get(i)).toLowerCase().contains(".png"))
                {
                    String uuid = UUID.randomUUID().toString();
                    String imagePath = "";
                    if (DriefCaseApplication.isFamilyMemberLogin()) {
                        imagePath = DriefCaseApplication.getParentId() + "/" + uuid + ".png";
                    }
                    else {
                        imagePath = userId + "/" + uuid + ".png";
                    }
                    mArrayKeyName.add(imagePath);
                    mArrayImageName.add(uuid+".png");
                    mArrayFileSize.add(AppUtils.getFileSizeKb(new File(((String) DriefCaseApplication.contactList.get(i)))) );
                }
                else if(((String) DriefCaseApplication.contactList.get(i)).toLowerCase().contains(".jpg")){
                    String uuid = UUID.randomUUID().toString();
                    String imagePath = "";
                    if (DriefCaseApplication.isFamilyMemberLogin()) {
                        imagePath = DriefCaseApplication.getParentId() + "/" + uuid + ".jpg";
                    }
                    else {
                        imagePath = userId + "/" + uuid + ".jpg";
                    }
                    mArrayKeyName.add(imagePath);
                    mArrayImageName.add(uuid+".jpg");
                    mArrayFileSize.add(AppUtils.getFileSizeKb(new File(((String) DriefCaseApplication.contactList.get(i)))));
                }
                else if(((String) DriefCaseApplication.contactList.get(i)).toLowerCase().contains(".jpeg")){
                    String uuid = UUID.randomUUID().toString();
                    String imagePath = "";
                    if (DriefCaseApplication.isFamilyMemberLogin()) {
                        imagePath = DriefCaseApplication.getParentId() + "/" + uuid + ".jpeg";
                    }
                    else {
                        imagePath = userId + "/" + uuid + ".jpeg";
                    }
                    mArrayKeyName.add(imagePath);
                    mArrayImageName.add(uuid+".jpeg");
                    mArrayFileSize.add(AppUtils.getFileSizeKb(new File(((String) DriefCaseApplication.contactList.get(i)))));
                }
                else if(((String) DriefCaseApplication.contactList.get(i)).toLowerCase().contains(".pdf")){
                    String uuid = UUID.randomUUID().toString();
                    String imagePath = "";
                    if (DriefCaseApplication.isFamilyMemberLogin()) {
                        imagePath = DriefCaseApplication.getParentId() + "/" + uuid + ".pdf";
                    }
                    else {
                        imagePath = userId + "/" + uuid + ".pdf";
                    }
                    mArrayKeyName.add(imagePath);
                    mArrayImageName.add(uuid+".pdf");
                    mArrayFileSize.add(AppUtils.getFileSizeKb(new File(((String) DriefCaseApplication.contactList.get(i)))));
                }

                AppUtils.logMessage(getClass().getSimpleName(),"multi file path: " + ((String) DriefCaseApplication.contactList.get(i)));
                // Reads the key by the loop index, which relies on every path having matched one
                // of the four extensions and added exactly one key.
                AppUtils.logMessage(getClass().getSimpleName(),"mArrayKeyName: " + mArrayKeyName.get(i));

                // Before O each file is uploaded inside the loop as soon as its key exists; from O
                // on a single call after the loop hands the whole batch to the service.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    uploadFile(((String) DriefCaseApplication.contactList.get(i)), (String) mArrayKeyName.get(i), DriefCaseApplication.contactList, mArrayKeyName, mArrayFileSize);
                }
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // The empty path only has to be non-null for uploadFile's check; the service
                // receives the lists, not a single file.
                uploadFile("", "", DriefCaseApplication.contactList, mArrayKeyName, mArrayFileSize);
            }
        } else {
            ToastHelper.getInstance().showMessage(getActivity(),getString(R.string.alert_network_error));
        }
    }

    /**
     * Registers the uploaded files with the backend, one entry per file name with a 1-based order
     * and its size. On success it stores the new document ids, clears the selection and form, and
     * shows the post-upload dialog.
     */
    public void uploadDocuments(String userId, ArrayList marrayimage, Context context, boolean addToEasyAccess) {
        UploadDocumentRequestModel model = new UploadDocumentRequestModel();
        if(DriefCaseApplication.isFamilyMemberLogin()) {
            model.UserId = DriefCaseApplication.getParentId();
        }
        else {
            model.UserId = userId;
        }
        AppUtils.logMessage(getClass().getSimpleName(),"marrayimage"+marrayimage.size());
        AppUtils.logMessage(getClass().getSimpleName(),"path size"+DriefCaseApplication.contactList.size());
        ArrayList<UploadDocumentRequestModel.DocumentsWrapper> docList = new ArrayList<>();

        for (int i = 0; i < marrayimage.size(); i++) {
            // DocumentsWrapper is an inner class, so each entry needs an outer
            // UploadDocumentRequestModel instance to be created from.
            UploadDocumentRequestModel.DocumentsWrapper documentsWrapper = new UploadDocumentRequestModel().new  DocumentsWrapper();
            documentsWrapper.DocumentName = (String) marrayimage.get(i);
            documentsWrapper.DocumentOrder = (i + 1);
            try {
                String fileSize = (String) mArrayFileSize.get(i);
                // The size string is parsed and truncated: "12.9" becomes 12. A missing or
                // unparsable size is only logged, leaving the entry's default FileSize.
                int size = (int) Double.parseDouble(fileSize);
                documentsWrapper.FileSize = size;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            docList.add(documentsWrapper);
        }
        model.DocumentList = docList;
        model.Tags = tagsInput.getText().toString().trim();
        model.IsEasyAccess = addToEasyAccess;
        model.IsSinglePage = false;

        // The tag analytics event is sent only when the user typed tags.
        String tags = tagsInput.getText().toString().trim();
        if(!tags.isEmpty() ) {

            Bundle evt = new Bundle();
            evt.putString("tag", tags);
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("tag", tags);
            analytics.logEvent("upload_document_tags_entered", evt);
            clevertapClient.pushEvent("Upload Document Tags Entered", properties);
        }

        AppUtils.logMessage("Upload Document Request", ValueRegistry.getInstance().toJson(model));
        ProgressLoader.getInstance().show();
        // The mobile number, daily tag and request time are captured before the request so the log
        // line written in either callback matches this call.
        String userPrefix = DriefCaseApplication.mobileNumber;
        String tag = DriefCaseApplication.mobileNumber +'_'+ DateUtils.formatNow("ddMM");
        String requestedTime = DateUtils.formatNow("HH:mm:ss");
        new AuthTokenManager(this.context, new AuthCallback() {
            @Override
            public final void onTokenReceived(String accessToken, int errorCode, String errorMessage) {
                ApiClient.getClient("")
                        .getApi("")
                        .uploadDocument(accessToken, AppUtils.buildLogStreamName(), model).enqueue(new Callback<String>() {

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                ProgressLoader.getInstance().hide();
                                if(t instanceof SocketTimeoutException) {
                                    // Only timeouts are logged; other failures just hide the
                                    // loader.
                                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", userPrefix, "portalapp/upload_document", new Gson().toJson(model), requestedTime, "", "", ""), tag);
                                }
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                String respondTime = DateUtils.formatNow("HH:mm:ss");
                                AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userPrefix, "portalapp/upload_document", new Gson().toJson(model), requestedTime, String.valueOf(response.code()), response.body(), respondTime), tag);
                                ProgressLoader.getInstance().hide();
                                if (response.isSuccessful()) {
                                    AppUtils.logMessage(getClass().getSimpleName(),"Upload multiple Doc Res" + response.body());
                                    if (response.body() != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body());
                                            // A body with IsError true shows the server message;
                                            // with IsError false it is parsed into the response
                                            // model, a null Result shows the invalid message, and
                                            // a non-null DocumentId leads to the success steps
                                            // below.
                                            if (jsonObject.has("IsError")) {
                                                if (jsonObject.getBoolean("IsError")) {

                                                    if (jsonObject.has("Message")) {
                                                        ToastHelper.getInstance().showMessage((Activity) UploadDocumentFragment.this.context, jsonObject.getString("Message"));
                                                    }

                                                } else
                                                {
                                                    AppUtils.logMessage(getClass().getSimpleName(),"<--- 1 --->");

                                                    UploadDocumentResponseModel resp = new UploadDocumentResponseModel();
                                                    resp = new Gson().fromJson((String) response.body(), UploadDocumentResponseModel.class);
                                                    AppUtils.logMessage(getClass().getSimpleName(),"<--- 2 --->"+"+response.isError(): " + resp.isError());
                                                    AppUtils.logMessage(getClass().getSimpleName(),"<--- 3 --->response.Result: " + resp.Result);

                                                    if (resp.Result == null) {
                                                        ToastHelper.getInstance().showMessage(getActivity(), getString(R.string.Invalid));
                                                        return;
                                                    }

                                                    AppUtils.logMessage(getClass().getSimpleName(),"<--- 4 --->: " + resp.Result.DocumentId);

                                                    if (resp.Result.DocumentId != null) {
                                                        DriefCaseApplication.setTermsAccepted(true);
                                                        AppUtils.logMessage(getClass().getSimpleName(),"<--- 5 --->");

                                                        Map<String, String> parmas = new HashMap();
                                                        parmas.put("emailid", DriefCaseApplication.getLoginEmail());
                                                        AppUtils.logMessage(getClass().getSimpleName(),"<--- 6 --->");
                                                        AppUtils.logMessage(getClass().getSimpleName(),"<--- 7 --->");


                                                        DriefCaseApplication.isRefreshing = false;
                                                        AppUtils.logMessage(getClass().getSimpleName(),"Resp: DriefCaseApplication.ISUPLOAD: " + DriefCaseApplication.isRefreshing);

                                                        // documentIds is replaced only by a non-empty id
                                                        // list; otherwise the previous value is stored
                                                        // again.
                                                        if(resp.Result.DocumentIdList != null)
                                                            if(resp.Result.DocumentIdList.size() > 0) {
                                                                documentIds = new String[resp.Result.DocumentIdList.size()];
                                                                for(int i = 0; i < resp.Result.DocumentIdList.size(); i++) {
                                                                    documentIds[i] = resp.Result.DocumentIdList.get(i).getDocumentID();
                                                                }
                                                            }
                                                        DriefCaseApplication.setStringList(documentIds);

                                                        Bundle evt = new Bundle();
                                                        analytics.logEvent("doc_appear_in_main_account_modal_closed", evt);
                                                        clevertapClient.pushEvent("Doc Appear In Main Account Modal Closed");

                                                        // Clears the name and key lists, both shared
                                                        // selection lists, the counters, the bookmark state
                                                        // and the tags, and empties the upload folder, so
                                                        // the screen is ready for a new batch.
                                                        marrayimage.clear();
                                                        mArrayKeyName.clear();
                                                        DriefCaseApplication.contactList.clear();
                                                        DriefCaseApplication.walletCardList.clear();
                                                        UploadDocumentFragment.this.addToEasyAccess = false;
                                                        addToEasyAccessText.setTextColor(UploadDocumentFragment.this.context.getResources().getColor(R.color.gray));
                                                        starIcon.setImageDrawable(UploadDocumentFragment.this.context.getResources().getDrawable(R.drawable.ic_bookmark_grey));
                                                        totalText.setText("0");
                                                        currentUploadedText.setText("0");
                                                        progressBar.setProgress(0);
                                                        AppUtils.clearUploadFolder(getContext());
                                                        tagsInput.setText("");
                                                        UploadDocumentFragment.this.addToEasyAccess = false;
                                                        addToEasyAccessText.setTextColor(UploadDocumentFragment.this.context.getResources().getColor(R.color.gray));
                                                        starIcon.setImageDrawable(UploadDocumentFragment.this.context.getResources().getDrawable(R.drawable.ic_bookmark_grey));
                                                        fileAdapter.notifyDataSetChanged();

                                                        // Runs after the reset, starting the optional link
                                                        // flow with the ids stored above.
                                                        showAccountAppearDialog();
                                                    }

                                                }
                                            }
                                        }
                                        catch (Exception e) {
                                            AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                                        }
                                    }
                                }
                            }
                        });
            }
        }).refreshToken();
    }

    /**
     * Asks whether to link the new documents; yes sets pendingDocumentLink so the next token
     * fetches the care-context reference, and no only dismisses the prompt.
     */
    public void showLinkDocumentDialog() {

        String message = context.getString(R.string.Do_you_want_DRiefcase_to_link_this_document);
        linkDocumentDialog = new ConfirmDialog(getContext(), new DialogCallback() {
            @Override
            public void onNegativeClick() {
                if(linkDocumentDialog != null) {

                    Bundle evt = new Bundle();
                    analytics.logEvent("link_document_modal_no_clicked", evt);
                    clevertapClient.pushEvent("Link Document Modal No Clicked");

                    linkDocumentDialog.dismiss();
                }
            }

            @Override
            public void onPositiveClick() {
                Bundle evt = new Bundle();
                analytics.logEvent("link_document_modal_yes_clicked", evt);
                clevertapClient.pushEvent("Link Document Modal Yes Clicked");

                pendingDocumentLink = true;
                new AuthTokenManager(getContext(), UploadDocumentFragment.this).refreshToken();
            }
        }, "Link Document", message, "Yes", "No");
        linkDocumentDialog.setCancelable(true);
        linkDocumentDialog.show();
    }

    @Override
    public void onAbhaAddressesLoaded(String[] healthdIds) {
        if(healthdIds.length > 0) {
            showCareContextDialog(healthdIds);
        }
        else {
            String message = "ABHA Address is not available. Create ABHA Address and link document to ABHA Address from My Document Tab.Do you want to create ABHA Address?";
            ActionPrompt prompt = new ActionPrompt(getContext(),
                    message,
                    new DialogCallback() {
                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onPositiveClick() {
                            AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
                        }
                    }
            );
            prompt.setButtonText(getString(R.string.ok));
            prompt.show();
        }
    }

    @Override
    public void onCareContextReferenceReceived(String careContextHeader) {
        this.careContextHeader = careContextHeader;
        AppUtils.logMessage("DocumentListFragment", "healthDetailIdList.size(): " + healthIdDetails.size());

        // With a single ABHA address the document is linked without asking
        if(healthIdDetails.size() == 1) {
            try {
                selectedHealthId = ((AbhaAddressDetails) healthIdDetails.get(0)).getAbhaAddress();
                careContextReferenceNo = this.careContextHeader.trim();
                AppUtils.logMessage("DocumentListFragment", "SelectedHealthId: "+ selectedHealthId);

                String now = DateUtils.formatNow("MM-dd-yyyyHH-mm-ss a");
                careContextUploadRequest = new AddCareContextDocumentUploadRequest();
                careContextUploadRequest.setUserId(DriefCaseApplication.getAppUserId());
                careContextUploadRequest.setPHRID(selectedHealthId);
                careContextUploadRequest.setCareContextReferenceNo(careContextReferenceNo);
                careContextUploadRequest.setCareContextDisplay("Document-CareContext-" + now);
                careContextUploadRequest.setIsLinked("false");
                careContextUploadRequest.setIsUserUpload("true");
                // Falls back to the ids stored with DriefCaseApplication.setStringList when the
                // field is still empty.
                if(documentIds == null) {
                    documentIds = DriefCaseApplication.getStringList();
                }
                careContextUploadRequest.setDocumentList(documentIds);
                careContextUploadPending = true;
                new AuthTokenManager(getContext(), UploadDocumentFragment.this).refreshToken();
                // Tells the user at once which address the documents will be linked to, while the
                // request is still waiting for its token.
                String toastText = context.getString(R.string.The_document_will_be_linked_to_ABHA) + " '" + selectedHealthId + "' " + getString(R.string.after_processing);
                ToastHelper.getInstance().showMessage((Activity) context, toastText);
            }
            catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
        else if(healthIdDetails.size() > 0) {
            healthIdSelectPending = true;
            new AuthTokenManager(getContext(), UploadDocumentFragment.this).refreshToken();
        }

    }

    @Override
    public ArrayList getHealthDetails() {
        return healthIdDetails;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logMessage(getClass().getSimpleName(),"onActivityResult: REQUEST_CODE_CROP_IMAGE: 3");
        // Handles only request code 3 with data; a missing or empty "image-path" extra returns
        // early, and an exception while checking is logged before the path is read again.
        if (requestCode == 3 && data != null) {
            AppUtils.logMessage(getClass().getSimpleName(),"data==> "+data);
            String cropImagePath = null;
            try {
                if(data.getStringExtra("image-path") == null)
                    return;

                if(data.getStringExtra("image-path").isEmpty())
                    return;
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
            cropImagePath = data.getStringExtra("image-path");
            AppUtils.logMessage(getClass().getSimpleName(),"onActivityResult: REQUEST_CODE_CROP_IMAGE cropImagePath: "+cropImagePath);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        if(!DriefCaseApplication.isRefreshing) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 1 is handled here: a grant returns silently and a denial shows a short
        // toast; other codes go to the superclass.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the upload-credential response, storing the identity, token, region, endpoint and
     * bucket in shared state. It starts uploadAllFiles when an endpoint was stored, and otherwise
     * retries requestUploadToken.
     */
    class AwsTokenCallback implements Callback {
        final UploadDocumentFragment fragment;

        AwsTokenCallback(UploadDocumentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFailure(Call call, Throwable throwable) {
            // Hides the loader shown by onSaveClicked and reports a network error.
            ProgressLoader.getInstance().hide();
            ToastHelper.getInstance().showMessage((Activity) fragment.context, fragment.context.getString(R.string.alert_network_error));
        }

        @Override
        public void onResponse(Call call, Response response) {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    try {

                        GetAWSTokenResponseModel resp = new GetAWSTokenResponseModel();
                        resp = new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);
                        // A server-flagged error shows its message; a body that fails to parse is
                        // only logged in the catch below.
                        if (!resp.isError()) {
                            if (resp.Result != null) {
                                DriefCaseApplication.setIdentityId(resp.Result.CognitoIdentityId);
                                DriefCaseApplication.setAuthToken(resp.Result.CognitoToken);
                                DriefCaseApplication.lastPassId = resp.Result.AwsCognitoRegion;
                                DriefCaseApplication.lastPassSerial = resp.Result.AwsS3Endpoint;
                                AppConstants.dataDirName = resp.Result.AwsBucket;

                                // The getter reads the endpoint just stored from AwsS3Endpoint, so
                                // a null endpoint in the response leads to the retry branch.
                                if (DriefCaseApplication.getLastPassSerial() != null) {
                                    fragment.uploadAllFiles();
                                } else {
                                    // Requests the token again, up to three attempts
                                    if(UploadDocumentFragment.getRetryCount(fragment) < 3) {
                                        UploadDocumentFragment.setRetryCount(fragment, UploadDocumentFragment.getRetryCount(fragment) + 1);
                                        fragment.requestUploadToken();
                                    }
                                    else {
                                        UploadDocumentFragment.setRetryCount(fragment, 1);
                                        ToastHelper.getInstance().showMessage((Activity) fragment.context, fragment.context.getString(R.string.unable_to_upload_document_please_try_later));
                                    }
                                }
                            }
                        } else {
                            ToastHelper.getInstance().showMessage(fragment.getActivity(), resp.getMessage());
                        }

                    } catch (Exception e) {
                        AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                    }
                }
            }
        }
    }
}
