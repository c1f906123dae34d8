/*
 * Shows the documents of a search result as a selectable list and runs bulk actions on them:
 * easy-access marking, tagging, deleting, sharing and marking as error. The first rows come from a
 * JSON string returned by the application class's getFcmToken(), filtered into
 * DocumentListChildModel entries that the inner DocumentListAdapter binds. Each entry's checked
 * flag, mirrored in selectedDocuments, drives the bottom action panel and every bulk request.
 * Update, search, token and download calls first get an auth token through AuthTokenManager and
 * then enqueue a Retrofit request whose callback object holds this fragment; the share check goes
 * through CheckShareRequest instead. Opening a document either shows a cached copy from the app's
 * files directory or runs requestAwsToken, AwsTokenCallback, requestDocumentDownload,
 * DownloadCallback and DownloadFileService in turn, and the download results come back through
 * onResultReceived to start the PDF or image viewer.
 */
package unnamed;

import com.google.gson.Gson;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.DisplayImages;
import apps.driefcase.com.activity.EditDocDialogActivity;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.model.RequestSearchDocument;
import apps.driefcase.com.requestmodels.CheckDocumentShareRequestModel;
import apps.driefcase.com.requestmodels.DownloadDocumentRequestModel;
import apps.driefcase.com.requestmodels.EditDocRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.requestmodels.UpdateDocumentDetailsRequestModel;
import apps.driefcase.com.responsemodels.CheckDocumentSharerResponseModel;
import apps.driefcase.com.responsemodels.GetSearchDocumentMemberResponceModel;
import apps.driefcase.com.responsemodels.ResponseBaseModel;
import apps.driefcase.com.service.DownloadResultReceiver;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.os.Handler;
import apps.driefcase.com.responsemodels.DownloadDocumentResponseModel;
import apps.driefcase.com.service.DownloadFileService;

/**
 * Acts as its own click listener for the panel and toolbar views, and as the share-check, reset
 * and download-result callback target. The Retrofit callback classes at the end of the file and
 * CheckShareRequest receive this instance and call back into it.
 */
public class SearchResultFragment extends Fragment implements OnClickListener, ShareCheckCallback,
        ActivityNavigator, ResetCallback, DownloadResultReceiver.Listener {

    /**
     * Hands the back action to the host activity, so leaving this screen follows whatever the
     * activity does on back. The result is always true.
     */
    public boolean goBack() {
        getActivity().onBackPressed();
        return true;
    }

    private final Boolean initialFalseCopy;
    private final Boolean initialFalseCopy2;
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * These flags are static, so every instance of the fragment shares them and other classes can
     * set them. allSelected tracks the select-all toggle. shareInProgress is raised when the share
     * dialog opens and consumed in onResume. hasErrorInProcess is set and cleared within
     * markSelectedAsError. documentEdited is consumed in onResume to refresh the edited row.
     */
    public static boolean allSelected, shareInProgress, hasErrorInProcess, documentEdited;
    /**
     * Set to true by openDocument when a session listener is registered with the application
     * class, and to false otherwise.
     */
    public static boolean documentOpened = false;
    /**
     * Kept as a field because tagDocuments reads the entered tags from it after the dialog
     * confirms. It is replaced each time a tag dialog is shown.
     */
    private ActionPopup tagDialog;
    private RecyclerView documentRecycler;
    private DocumentListAdapter adapter;
    private MessageDialog messageDialog;
    /**
     * Static and read in onResume together with editedDocument. When both are non-null after an
     * edit, its date, doctor, lab and user id are copied into the edited row.
     */
    public static EditDocRequestModel editDocRequest;
    private TextView memberNameText;
    private TextView toggleIcon, easyAccessText;

    private Context context;
    /**
     * Local store holding per-document download secret keys and download status. openDocument and
     * onResultReceived read it to decide whether a cached file can be shown and to pass its key to
     * the PDF viewer.
     */
    private LocalDocumentStore appStorage;
    /**
     * Id of the document being opened. It must be set before requestAwsToken, because
     * AwsTokenCallback passes this field to requestDocumentDownload once the token arrives.
     */
    public String selectedDocumentId;
    /**
     * documents is the adapter's data source: each entry's checked flag marks selection, and a
     * null entry renders as a loading row. selectedDocuments holds id-only copies of the checked
     * entries, and most bulk actions rebuild it before testing for an empty selection.
     */
    private ArrayList documents, selectedDocuments;
    /**
     * Copy of documents taken at the end of setSelectionMode. openDocument searches it by id and
     * passes its size to setSearchResultCount.
     */
    private ArrayList documentsSnapshot;
    /**
     * easyAccessDocument is the row whose star was tapped; it is flipped locally once the server
     * confirms. editedDocument is the row whose edit icon was tapped; it is updated in onResume.
     */
    DocumentListChildModel easyAccessDocument, editedDocument;
    /**
     * Slide-up selection panel. Its visibility decides which way toggleHiddenPanel animates.
     */
    private View hiddenPanel;
    ResetCallback callback;
    TextView selectedCountText;
    private LinearLayout bottomPanel;
    ImageView easyAccessIcon, errorIcon, shareIcon, deleteIcon, tagIcon, selectAllIcon;
    private TextView modifySearchButton, cancelButton, newSearchButton, selectAllText;
    LinearLayout searchIconLayout;
    EditText searchEditText;
    /**
     * Raised by toggleEasyAccess so that parseUpdateResponse flips only the tapped row's
     * easy-access flag. It is lowered there after the flip.
     */
    boolean easyAccessPending;
    /**
     * All start as FALSE in the constructor. sharePending gates onShareCheckResponse, so a reply
     * is handled only after checkDocumentShare has run.
     */
    private Boolean easyAccessToggled, sharePending, tagsPending;
    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI cleverTapSdk;
    /**
     * Transparent, non-dimming progress dialog built once in initViews. DownloadCallback shows it,
     * and onResultReceived dismisses it when the file is ready.
     */
    private Dialog spinnerDialog;
    /**
     * Replaced for each download service start, so every DownloadFileService intent carries its
     * own receiver; all of them report to this fragment.
     */
    private DownloadResultReceiver downloadReceiver;
    /**
     * Set by DownloadCallback to the path count of the last link entry it processed.
     */
    int pendingCount;
    /**
     * Position of the row being opened. onDocumentDetailClicked saves it so the permission and
     * activity-result handlers can open that row after the user answers.
     */
    private int pendingPosition;
    private final Boolean initialFalse;
    /**
     * Set to true each time a PDF or image viewer activity is started from this screen.
     */
    public Boolean viewerOpened;
    /**
     * Comes from the mMemberId argument and falls back to the signed-in user id when absent. It is
     * passed to TaskScreen when sharing.
     */
    private String memberId, memberName;
    MarkErrorDialog textDialog;
    private int callFrom;
    private int currentPage;
    /**
     * Client used for the View Documents, Tag Documents and Easy Access events. It stays null
     * until the end of onCreateView, while cleverTapSdk is assigned earlier and serves the
     * search-button events.
     */
    private CleverTapAPI cleverTap;
    private int searchResultCount;
    private boolean hiddenPanelVisible;
    /**
     * selectedIndex picks the file opened from a cached folder and the entry read in
     * toggleEasyAccess. editIndex is the adapter position of the row being edited, read back in
     * onResume.
     */
    int documentIndex, imageIndex, selectedIndex, editIndex;

    /**
     * Every Boolean field starts as Boolean.FALSE, the page counter starts at 1, and memberId is
     * an empty string until initViews reads the arguments.
     */
    public SearchResultFragment() {
        Boolean initialValue = Boolean.FALSE;
        viewerOpened = initialValue;
        documentIndex = 0;
        imageIndex = 0;
        selectedIndex = 0;
        easyAccessToggled = initialValue;
        initialFalse = initialValue;
        tagsPending = initialFalse;
        initialFalseCopy = initialFalse;
        initialFalseCopy2 = initialFalseCopy;
        sharePending = initialFalseCopy2;
        cleverTap = null;
        currentPage = 1;
        callFrom = 0;
        hiddenPanelVisible = false;
        editIndex = 0;
        memberId = "";
    }

    /**
     * Sends the single-row easy-access change built by toggleEasyAccess. Of the values
     * AuthTokenManager supplies, only the token is used, and RefreshCallback handles the reply.
     */
    private void updateSingleDocumentRequest(UpdateDocumentDetailsRequestModel requestModel, String authToken, int status, String message) {
        ApiService apiService = ApiClient.getClient("").getApiService("");
        apiService.updateDocumentDetails(authToken, requestModel).enqueue(new RefreshCallback(this));
    }

    /**
     * Same update endpoint as the single-row variant, but the reply goes to ViewLoadCallback.
     * Called for the bulk easy-access update from updateEasyAccess.
     */
    private void updateDocumentsRequest(UpdateDocumentDetailsRequestModel requestModel, String authToken, int status, String message) {
        ApiService apiService = ApiClient.getClient("").getApiService("");
        apiService.updateDocumentDetails(authToken, requestModel).enqueue(new ViewLoadCallback(this));
    }


    /**
     * Reads the selection panel's current visibility, which toggleHiddenPanel sets together with
     * hiddenPanelVisible.
     */
    private boolean isPanelVisible() {
        return hiddenPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Switches every row between plain and checkbox mode and clears all checks, then refreshes the
     * snapshot. The first time it runs, while adapter is still null, it also creates the adapter
     * and attaches the swipe helper, so initViews relies on it to put the list on screen.
     */
    private void setSelectionMode(boolean selection) {


        // While selecting, the new, modify and cancel buttons are disabled; leaving selection mode
        // enables them again.
        if (selection) {
            newSearchButton.setEnabled(false);
            modifySearchButton.setEnabled(false);
            cancelButton.setEnabled(false);
        } else {
            newSearchButton.setEnabled(true);
            modifySearchButton.setEnabled(true);
            cancelButton.setEnabled(true);
        }

        if (adapter != null) {
            documents.add(null); // Add null item (loading indicator)
            // Inserting and then removing the null entry leaves documents unchanged; the net
            // effect is two change notifications before the full refresh below.
            adapter.notifyItemInserted(documents.size() - 1);

            int scrollPosition = documents.size();
            documents.remove(documents.size() - 1);
            adapter.notifyItemRemoved(documents.size());

            // Update items in the documents list
            for (int i = 0; i < documents.size(); i++) {
                ((DocumentListChildModel) documents.get(i)).setEditable(selection);
                ((DocumentListChildModel) documents.get(i)).setIsChecked(false);
            }

            // Notify the RecyclerView about the changes
            adapter.notifyDataSetChanged();
            // Clears the adapter's loading flag after the full refresh.
            adapter.stopLoading();
        } else {
            // No adapter yet: the same editable and unchecked state is set on each row before the
            // adapter is created, so the first bind already sees it.
            for (int i = 0; i < documents.size(); i++) {
                ((DocumentListChildModel) documents.get(i)).setEditable(selection);
                ((DocumentListChildModel) documents.get(i)).setIsChecked(false);
            }

            adapter = new DocumentListAdapter();
            documentRecycler.setAdapter(adapter);
            // The swipe helper is attached only here, once, when the adapter is first created.
            setupSwipeHelper();
            adapter.setLoadListener(new LoadListener() {
            });
        }

        // Update the snapshot of documents
        documentsSnapshot.clear();
        // The old snapshot is cleared and then replaced by a fresh copy. Because the field is
        // reassigned, any reference to the old list, for example one taken from getSnapshotList,
        // now sees it empty. Example: four rows give a snapshot of size 4.
        documentsSnapshot = new ArrayList(documents);

        AppUtils.logMessage(getClass().getSimpleName(), "loadData() SIZE = " + documentsSnapshot.size());
    }


    /**
     * Asks the server whether any checked document is shared before errors are marked.
     * CheckShareRequest posts the JSON and reports back through onShareCheckResponse, which
     * sharePending gates.
     */
    private void checkDocumentShare() {
        sharePending = true;

        CheckDocumentShareRequestModel requestModel = new CheckDocumentShareRequestModel();
        requestModel.setCommandType(AppConstants.apiCheckForDocumentShareKey);
        requestModel.UserId = DriefCaseApplication.getAppUserId();

        ArrayList<CheckDocumentShareRequestModel.DocumentWrapper> list = new ArrayList<>();

        // Only checked rows are sent, by document id. With nothing checked, the request carries an
        // empty list.
        for (int i = 0; i < documents.size(); i++) {
            if (((DocumentListChildModel) documents.get(i)).isChecked()) {
                CheckDocumentShareRequestModel.DocumentWrapper params = requestModel.new DocumentWrapper();
                params.DocumentId = ((DocumentListChildModel) documents.get(i)).getDocumentId();
                list.add(params);
            }
        }

        requestModel.DocumentList = list;

        CheckShareRequest requestHandler = new CheckShareRequest(this);
        requestHandler.execute(getActivity(), ValueRegistry.getInstance().toJson(requestModel));
    }


    /**
     * Sends operation id 4 for every checked document, with the text typed into the error dialog.
     * It runs from that dialog's confirm callback, so textDialog is already set.
     */
    private void markDocumentsAsError() {

        UpdateDocumentDetailsRequestModel requestModel = new UpdateDocumentDetailsRequestModel();
        requestModel.UserId = DriefCaseApplication.getAppUserId();
        requestModel.MemberId = DriefCaseApplication.getAppUserId();
        requestModel.OperationId = "4";
        requestModel.Tags = "";
        requestModel.ErrorText = textDialog.getErrorText();

        ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper> list = new ArrayList<>();

        for (int i = 0; i < documents.size(); i++) {
            if (((DocumentListChildModel) documents.get(i)).isChecked()) {
                UpdateDocumentDetailsRequestModel.DocumentWrapper params = requestModel.new DocumentWrapper();
                params.DocumentId = ((DocumentListChildModel) documents.get(i)).getDocumentId();
                list.add(params);
            }
        }

        requestModel.DocumentList = list;

        ProgressLoader.getInstance().show();

        // refreshToken gets a token and calls the lambda, which builds the Retrofit call from that
        // token and the request model captured here. Every update, search, token and download
        // request in this class follows this pattern.
        AuthTokenManager authHandler = new AuthTokenManager(getContext(), (authToken, status, message) -> markErrorRequest(requestModel, authToken, status, message));
        authHandler.refreshToken();
    }


    /**
     * Sends operation id 3, with empty tags and error text, for the checked rows. It is reached
     * only from the confirmation dialog in deleteSelectedDocuments, and RemoveDocumentsCallback
     * handles the reply.
     */
    private void deleteDocuments() {
        UpdateDocumentDetailsRequestModel requestModel = new UpdateDocumentDetailsRequestModel();
        requestModel.UserId = DriefCaseApplication.getAppUserId();
        requestModel.MemberId = DriefCaseApplication.getAppUserId();
        requestModel.OperationId = "3";
        requestModel.Tags = "";
        requestModel.ErrorText = "";

        ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper> list = new ArrayList<>();

        for (int i = 0; i < documents.size(); i++) {
            if (((DocumentListChildModel) documents.get(i)).isChecked()) {
                UpdateDocumentDetailsRequestModel.DocumentWrapper params = requestModel.new DocumentWrapper();
                params.DocumentId = ((DocumentListChildModel) documents.get(i)).getDocumentId();
                list.add(params);
            }
        }

        requestModel.DocumentList = list;

        ProgressLoader.getInstance().show();

        AuthTokenManager authHandler = new AuthTokenManager(getContext(), (authToken, status, message) -> deleteRequest(requestModel, authToken, status, message));
        authHandler.refreshToken();
    }


    /**
     * Sends operation id 2, with the tag dialog's cleaned text, for the checked rows. tagsPending
     * is raised before the request, and SimpleResponseCallback handles the reply.
     */
    private void tagDocuments() {
        tagsPending = true;

        UpdateDocumentDetailsRequestModel requestModel = new UpdateDocumentDetailsRequestModel();
        requestModel.UserId = DriefCaseApplication.getAppUserId();
        requestModel.MemberId = DriefCaseApplication.getAppUserId();
        requestModel.OperationId = "2";
        // tagDialog must be the dialog whose confirm triggered this call; both showTagDialog
        // variants assign it before showing.
        requestModel.Tags = tagDialog.cleanTagText();
        requestModel.ErrorText = "";

        ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper> list = new ArrayList<>();

        for (int i = 0; i < documents.size(); i++) {
            if (((DocumentListChildModel) documents.get(i)).isChecked()) {
                UpdateDocumentDetailsRequestModel.DocumentWrapper params = requestModel.new DocumentWrapper();
                params.DocumentId = ((DocumentListChildModel) documents.get(i)).getDocumentId();
                list.add(params);
            }
        }
        requestModel.DocumentList = list;

        ProgressLoader.getInstance().show();

        AuthTokenManager authHandler = new AuthTokenManager(getContext(), (authToken, status, message) -> tagRequest(requestModel, authToken, status, message));
        authHandler.refreshToken();
    }


    /**
     * Hides the action panel, empties selectedDocuments and unchecks every row, but does not
     * refresh the adapter, so callers such as the edit icon call notifyDataSetChanged afterwards.
     * documents can be null before the first result arrives, hence the check.
     */
    private void clearSelection() {
        bottomPanel.setVisibility(View.GONE);
        selectedDocuments.clear();

        if (documents != null) {
            for (int i = 0; i < documents.size(); i++) {
                DocumentListChildModel document = (DocumentListChildModel) documents.get(i);

                if (document.isChecked()) {
                    document.setIsChecked(false);
                }
            }
        }
    }


    /**
     * Builds a new MarkErrorDialog each time and keeps it in textDialog, because
     * markDocumentsAsError reads the error text from that field after confirm.
     */
    private void showErrorDialog() {
        DialogCallback confirmForError = new DialogCallback() {
            @Override
            public void onConfirm() {
                markDocumentsAsError();
            }

            @Override
            public void onCancel() {
            }
        };

        textDialog = new MarkErrorDialog(getActivity(), confirmForError, "");
        textDialog.show();
    }


    /**
     * Tag dialog for several selected documents; confirming runs tagDocuments on all checked rows.
     */
    private void showTagDialog() {
        DialogCallback confirmForTags = new DialogCallback() {
            @Override
            public void onConfirm() {
                tagDocuments();
            }

            @Override
            public void onCancel() {
            }
        };

        tagDialog = new ActionPopup(getActivity(), confirmForTags);
        tagDialog.show();
    }


    /**
     * Variant used when exactly one document is selected. The dialog gets that document's id, and
     * confirming still runs tagDocuments on the checked rows.
     */
    private void showTagDialogFor(String documentId) {
        DialogCallback confirmForTags = new DialogCallback() {
            @Override
            public void onConfirm() {
                tagDocuments();
            }

            @Override
            public void onCancel() {
            }
        };

        tagDialog = new ActionPopup(getActivity(), confirmForTags, documentId);
        tagDialog.show();
    }


    /**
     * Closing slides the panel down, whitens the toggle icon and leaves selection mode. Opening
     * slides it up, tints the icon green and enters selection mode. Both paths call
     * setSelectionMode, so every check is cleared either way.
     */
    private void toggleHiddenPanel() {
        Animation slideAnimation;

        if (isPanelVisible()) {
            slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
            toggleIcon.setTextColor(getResources().getColor(R.color.white));
            hiddenPanel.startAnimation(slideAnimation);
            hiddenPanel.setVisibility(View.GONE);
            hiddenPanelVisible = false;

            setSelectionMode(false);

        } else {
            slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
            toggleIcon.setTextColor(getResources().getColor(R.color.theme_green));

            hiddenPanel.startAnimation(slideAnimation);
            hiddenPanel.setVisibility(View.VISIBLE);
            hiddenPanelVisible = true;
            setSelectionMode(true);
        }
    }


    /**
     * Sends operation id 1 for all checked rows, or shows a toast when none is checked;
     * ViewLoadCallback handles the reply. Unlike toggleEasyAccess, this raises no
     * easyAccessPending, so parseUpdateResponse flips no row locally.
     */
    private void updateEasyAccess() {

        UpdateDocumentDetailsRequestModel requestModel = new UpdateDocumentDetailsRequestModel();
        requestModel.UserId = DriefCaseApplication.getAppUserId();
        requestModel.MemberId = DriefCaseApplication.getAppUserId();
        requestModel.OperationId = "1";
        requestModel.Tags = "";
        requestModel.ErrorText = "";

        ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper> list = new ArrayList<>();

        for (int i = 0; i < documents.size(); i++) {
            if (((DocumentListChildModel) documents.get(i)).isChecked()) {
                UpdateDocumentDetailsRequestModel.DocumentWrapper params = requestModel.new DocumentWrapper();
                params.DocumentId = ((DocumentListChildModel) documents.get(i)).getDocumentId();
                list.add(params);
            }
        }

        //Send request to API
        requestModel.DocumentList = list;
        if (list.size() > 0) {
            ProgressLoader.getInstance().show();

            AuthTokenManager authHandler = new AuthTokenManager(getContext(), (authToken, status, message) -> updateDocumentsRequest(requestModel, authToken, status, message));
            authHandler.refreshToken();

        } else {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }


    /**
     * Shown when the share check reports a shared document. Confirming the popup moves on to the
     * error-text dialog; cancelling ends the flow.
     */
    private void showPopupMessage(String message) {
        DialogCallback confirmForError = new DialogCallback() {
            @Override
            public void onConfirm() {
                showErrorDialog();
            }

            @Override
            public void onCancel() {
            }
        };

        new SharedDocumentAlert(getActivity(), confirmForError, message).show();
    }


    private void onBackClicked(View view) {
        goBack();
    }


    /**
     * Finds the views, wires the click listeners, reads the screen arguments and builds the first
     * list of rows. It must run after onCreateView assigns searchEditText and documentsSnapshot,
     * because it sets the search text and setSelectionMode clears the snapshot.
     */
    private void initViews(View container) {
        TextView title_icon1;

        title_icon1 = container.findViewById(R.id.activity_search_result_title_icon);
        title_icon1.setTypeface(DriefCaseApplication.getIconTypeface());

        ((RelativeLayout) container.findViewById(R.id.container3))
                .setBackgroundColor(AppConstants.getColorCompat(getContext(), R.color.theme_green));

        // The spinner dialog is created once here and reused for every download.
        spinnerDialog = new Dialog(getContext());
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinnerDialog.setContentView(R.layout.custom_spinnerdialog);
        spinnerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        spinnerDialog.setCancelable(true);

        selectedDocuments = new ArrayList();

        memberNameText = container.findViewById(R.id.titleMembername);
        toggleIcon = container.findViewById(R.id.title_icon2);
        toggleIcon.setTypeface(DriefCaseApplication.getIconTypeface());

        toggleIcon.setOnClickListener(this);

        selectAllText = container.findViewById(R.id.selectall);

        hiddenPanel = container.findViewById(R.id.hidden_panel);
        newSearchButton = container.findViewById(R.id.btnnewsearch);
        newSearchButton.setBackgroundColor(AppConstants.getColorCompat(getContext(), R.color.theme_green));
        modifySearchButton = container.findViewById(R.id.btnmodifysearch);
        cancelButton = container.findViewById(R.id.btncancel);

        ((RelativeLayout) container.findViewById(R.id.easyaccess_container)).setOnClickListener(this);

        documentRecycler = container.findViewById(R.id.listChilds_documents);
        documentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        easyAccessText = container.findViewById(R.id.stveasy_access);
        easyAccessText.setTypeface(DriefCaseApplication.getIconTypeface());
        bottomPanel = container.findViewById(R.id.panelLayout);

        TextView tagDocText = container.findViewById(R.id.stvtag);
        tagDocText.setTypeface(DriefCaseApplication.getIconTypeface());

        TextView deleteDocText = container.findViewById(R.id.stvdelete);
        deleteDocText.setTypeface(DriefCaseApplication.getIconTypeface());

        ((TextView) container.findViewById(R.id.unshare)).setText(getString(R.string.mark_as_error));
        TextView unshareDocText = container.findViewById(R.id.stvunshare);
        unshareDocText.setText(getString(R.string.icon_flag1));
        unshareDocText.setTextColor(AppConstants.getColorCompat(getContext(), R.color.red));
        unshareDocText.setTypeface(DriefCaseApplication.getIconTypeface());

        TextView shareText = container.findViewById(R.id.stvshare);
        shareText.setTypeface(DriefCaseApplication.getIconTypeface());

        TextView selectAllText = container.findViewById(R.id.stvselectall);
        selectAllText.setTypeface(DriefCaseApplication.getIconTypeface());

        ((RelativeLayout) container.findViewById(R.id.tag_container)).setOnClickListener(this);
        ((RelativeLayout) container.findViewById(R.id.delete_container)).setOnClickListener(this);
        ((RelativeLayout) container.findViewById(R.id.share_container)).setOnClickListener(this);
        ((RelativeLayout) container.findViewById(R.id.unshare_container)).setOnClickListener(this);
        ((RelativeLayout) container.findViewById(R.id.selectall_container)).setOnClickListener(this);
        newSearchButton.setOnClickListener(this);
        modifySearchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // These reads call getArguments() directly, so the fragment must be created with an
        // arguments Bundle; the null check at mMemberId does not cover them.
        String searchText = getArguments().getString("searchText", "");

        searchEditText.setText(searchText);

        Gson mapper = new Gson();

        String patientDetailsJSON = DriefCaseApplication
                .getFcmToken();

        if (getArguments() != null) {
            memberId = getArguments().getString("mMemberId");
        }
        // A missing mMemberId falls back to the signed-in user id; an empty string is kept as it
        // is.
        if (memberId == null) {
            memberId = DriefCaseApplication.getAppUserId();
        }
        memberName = getArguments().getString("MEMBERNAME");

        callFrom = getArguments().getInt("CallFrom", 0);

        boolean isOpenFromDashBoard = getArguments().getBoolean("isOpenFromDashBoard", false);

        memberNameText.setText(memberName);
        try {
            // The row data is the JSON string from the application's getFcmToken(), parsed as a
            // search-member response. Any exception in this block is only printed, and documents
            // keeps its previous value.
            GetSearchDocumentMemberResponceModel searchResponse = mapper.fromJson(patientDetailsJSON, GetSearchDocumentMemberResponceModel.class);

            LinearLayout linearLayout = container.findViewById(R.id.llBottomBtn);
            LinearLayout advanceSearchLayout = container.findViewById(R.id.llAdvanceSearch);
            TextView textView = container.findViewById(R.id.tvAdvanceSearch);

            // Opened from the dashboard, the bottom buttons are replaced by an advanced-search
            // link; otherwise the bottom buttons show and the link is hidden.
            if (isOpenFromDashBoard) {

                linearLayout.setVisibility(View.GONE);
                advanceSearchLayout.setVisibility(View.VISIBLE);

                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DriefCaseApplication.advancedSearchSelection = null;
                        // Reopen the advanced search screen with the current search text
                        Bundle bundle = new Bundle();
                        bundle.putString("searchText", searchEditText.getText().toString().trim());
                        Fragment fragment = new AdvanceSearchFragment();
                        fragment.setArguments(bundle);
                        AppNavigationActivity.getInstance().replaceFragment(fragment);
                    }
                });

            } else {

                advanceSearchLayout.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }

            // Parses the same JSON again into the class of the first result. If the first parse
            // gave null, getClass throws and the outer catch ends the setup.
            searchResponse = new Gson().fromJson(patientDetailsJSON, searchResponse.getClass());

            if (searchResponse.isError()) {
                ToastHelper.getInstance().show(getActivity(), searchResponse.getMessage());
            } else {
                try {
                    if (searchResponse.Result != null) {

                        // An empty result list creates no list and no adapter, so documents keeps
                        // its previous value.
                        if (!searchResponse.Result.MemberDocumentDetailsLists.isEmpty()) {

                            documents = new ArrayList();

                            for (int i = 0; i < searchResponse.Result.MemberDocumentDetailsLists.size(); i++) {

                                DocumentListChildModel documentListChildModel = new DocumentListChildModel();


                                documentListChildModel.setDocumentId(searchResponse.Result.MemberDocumentDetailsLists.get(i).DocumentId);
                                documentListChildModel.setPatientName(searchResponse.Result.MemberDocumentDetailsLists.get(i).PatientName);
                                documentListChildModel.setCTStatus(searchResponse.Result.MemberDocumentDetailsLists.get(i).CTStatus);
                                documentListChildModel.setIsEasyAccess(searchResponse.Result.MemberDocumentDetailsLists.get(i).IsEasyAccess);
                                documentListChildModel.setDate(searchResponse.Result.MemberDocumentDetailsLists.get(i).DocumentDate);
                                documentListChildModel.setTags(searchResponse.Result.MemberDocumentDetailsLists.get(i).Tags);
                                documentListChildModel.setDr_Name(searchResponse.Result.MemberDocumentDetailsLists.get(i).DoctorName);
                                documentListChildModel.setDocumentNumber(1);
                                documentListChildModel.setDocumentType(searchResponse.Result.MemberDocumentDetailsLists.get(i).DocumentType);
                                documentListChildModel.setLabName(searchResponse.Result.MemberDocumentDetailsLists.get(i).LabName);
                                documentListChildModel.setMemberId(searchResponse.Result.MemberDocumentDetailsLists.get(i).MemberId);
                                documentListChildModel.setDocumentLinkedWithCareContext(searchResponse.Result.MemberDocumentDetailsLists.get(i).IsDocumentLinkedWithCareContext);

                                // Rows with CTStatus 6 are dropped. For example, five results with
                                // one at status 6 give four rows.
                                if(searchResponse.Result.MemberDocumentDetailsLists.get(i).CTStatus!= 6) {
                                    documents.add(documentListChildModel);
                                }
                            }

                            AppUtils.logMessage(getClass().getSimpleName(), "init() before SIZE = " + documentsSnapshot.size());

                            // Placeholder entries are built here but never added to the list
                            if (documents.size() > 3) {
                                DocumentListChildModel refreshingSignalBean = new DocumentListChildModel();
                                refreshingSignalBean.setDocumentId("");
                                refreshingSignalBean.setPatientName("");
                                refreshingSignalBean.setCTStatus(3);
                                refreshingSignalBean.setIsEasyAccess(false);
                                refreshingSignalBean.setDate("");
                                refreshingSignalBean.setTags("");
                                refreshingSignalBean.setDr_Name("");
                                refreshingSignalBean.setDocumentNumber(1);
                                refreshingSignalBean.setDocumentType("");
                                refreshingSignalBean.setLabName("");
                                refreshingSignalBean.setIsDummyData(true);

                                refreshingSignalBean = new DocumentListChildModel();
                                refreshingSignalBean.setDocumentId("");
                                refreshingSignalBean.setPatientName("");
                                refreshingSignalBean.setCTStatus(3);
                                refreshingSignalBean.setIsEasyAccess(false);
                                refreshingSignalBean.setDate("");
                                refreshingSignalBean.setTags("");
                                refreshingSignalBean.setDr_Name("");
                                refreshingSignalBean.setDocumentNumber(1);
                                refreshingSignalBean.setDocumentType("");
                                refreshingSignalBean.setLabName("");
                                refreshingSignalBean.setIsDummyData(true);
                            }

                            AppUtils.logMessage(getClass().getSimpleName(), "init() after SIZE = " + documentsSnapshot.size());

                            // This setSelectionMode(false) call first creates the adapter and
                            // shows the rows in plain, unchecked mode.
                            if (documents.size() > 0) {
                                setSelectionMode(false);

                            }
                        }
                    } else {
                        // A null Result without an error flag shows the invalid-password message.
                        ToastHelper.getInstance().show(getActivity(), getString(R.string.Password_is_invalid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Download-link request for the document chosen in openDocument. DownloadCallback handles the
     * reply and starts the file service.
     */
    private void downloadDocumentRequest(DownloadDocumentRequestModel requestModel, String authToken, int status, String message) {
        ApiService apiService = ApiClient.getClient("").getApiService("");
        apiService.downloadDocument(authToken, requestModel).enqueue(new DownloadCallback(this));
    }

    /**
     * Stops with a toast when free space is too low, but the caller still goes on to openDocument.
     * Otherwise, while the application flag is unset, it deletes the .DRiefcase and .DriefCase
     * folders under the app's files directory, including cached downloads that openDocument looks
     * for, and then sets the flag.
     */
    private void prepareStorage() {
        if (!AppUtils.isFreeSpaceAvailable(getActivity())) {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Insufficient_space));
            return;
        }
        if (!DriefCaseApplication.isDeleted()) {
            String storagePath = getActivity().getFilesDir().getAbsolutePath();
            File oldStorage = new File(storagePath, ".DRiefcase");

            if (oldStorage.exists()) {
                deleteRecursively(oldStorage);
            }

            oldStorage = new File(storagePath, ".DriefCase");

            if (oldStorage.exists()) {
                deleteRecursively(oldStorage);
            }

            DriefCaseApplication.setDeleted(true);
        }
    }


    /**
     * Deletes a folder tree depth first and returns only whether the top-level delete succeeded;
     * results for children are ignored. When listFiles returns null it returns true without
     * deleting anything. For a missing target it returns the result of File.delete, which is
     * false.
     */
    public static boolean deleteRecursively(File targetDirectory) {
        if (targetDirectory.exists()) {
            File[] files = targetDirectory.listFiles();
            if (files == null) return true;

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        return (targetDirectory.delete());
    }


    /**
     * Fetches cloud credentials for the current user. AwsTokenCallback stores them and then starts
     * the download of selectedDocumentId.
     */
    private void awsTokenRequest(GetAWSTokenId requestModel, String authToken, int status, String message) {
        ApiService apiService = ApiClient.getClient("").getApiService("");
        apiService.getAwsOpenIdToken(authToken, requestModel).enqueue(new AwsTokenCallback(this));
    }


    /**
     * First step when opening a document that needs a download. Callers set selectedDocumentId
     * before calling it.
     */
    public void requestAwsToken() {
        GetAWSTokenId requestModel = new GetAWSTokenId();
        requestModel.UserId = DriefCaseApplication.getAppUserId();

        AuthTokenManager authHandler = new AuthTokenManager(getContext(), (authToken, status, message) -> awsTokenRequest(requestModel, authToken, status, message));
        authHandler.refreshToken();
    }


    /**
     * Update request for marking errors; ActionResponseCallback handles the reply.
     */
    private void markErrorRequest(UpdateDocumentDetailsRequestModel requestModel, String authToken, int status, String message) {
        ApiService apiService = ApiClient.getClient("").getApiService("");
        apiService.updateDocumentDetails(authToken, requestModel).enqueue(new ActionResponseCallback(this));
    }


    /**
     * Update request for deletion; RemoveDocumentsCallback handles the reply.
     */
    private void deleteRequest(UpdateDocumentDetailsRequestModel requestModel, String authToken, int status, String message) {
        ApiService apiService = ApiClient.getClient("").getApiService("");
        apiService.updateDocumentDetails(authToken, requestModel).enqueue(new RemoveDocumentsCallback(this));
    }


    /**
     * Update request for tagging; SimpleResponseCallback handles the reply.
     */
    private void tagRequest(UpdateDocumentDetailsRequestModel requestModel, String authToken, int status, String message) {
        ApiService apiService = ApiClient.getClient("").getApiService("");
        apiService.updateDocumentDetails(authToken, requestModel).enqueue(new SimpleResponseCallback(this));
    }


    /**
     * Sends the search text for the signed-in user; SearchResultCallback handles the reply.
     */
    private void searchRequest(RequestSearchDocument RequestSearchDocument,
                               String authToken, int status, String message) {
        ApiService apiService = ApiClient.getClient("").getApiService("");
        apiService
                .searchUserDocuments(authToken, RequestSearchDocument)
                .enqueue(new SearchResultCallback(this));
    }


    /*
     * This method starts fetching the document list as the output of the search query
     */
    public void searchDocuments() {
        ProgressLoader.getInstance().show();

        RequestSearchDocument requestModel = new RequestSearchDocument();
        requestModel.setUserId(DriefCaseApplication.getAppUserId());
        // The text is trimmed, and the search icon calls this method only when the trimmed text is
        // non-empty.
        requestModel.setSearchText(searchEditText.getText().toString().trim());

        AppUtils.logMessage("SearchResult", "Search document request: " + ValueRegistry.getInstance().toJson(requestModel));

        ProgressLoader.getInstance().show();

        AuthTokenManager authHandler = new AuthTokenManager(getContext(), (authToken, status, message) -> searchRequest(requestModel, authToken, status, message));
        authHandler.refreshToken();
    }


    // Select/Unselect all documents
    public void selectAllDocuments(boolean selectAll) {
        // Sets or clears the checked flag on every row. selectedDocuments is not touched here, but
        // checked rows add themselves back when they are rebound.
        for (int i = 0; i < documents.size(); i++) {
            ((DocumentListChildModel) documents.get(i)).setIsChecked(selectAll);
        }

        adapter.notifyDataSetChanged();
        adapter.stopLoading();
    }


    /**
     * Toggles one row's easy-access mark from its star. A one-entry selectedDocuments is built,
     * replacing any bulk selection, and the row is kept in easyAccessDocument so
     * parseUpdateResponse can flip it after a successful reply.
     */
    public void toggleEasyAccess(DocumentListChildModel listChildModel) {
        selectedDocuments = new ArrayList();
        DocumentListChildModel newChild = new DocumentListChildModel();
        newChild.setDocumentId(listChildModel.getDocumentId());
        selectedDocuments.add(newChild);

        if (selectedDocuments.size() > 0) {

            easyAccessDocument = listChildModel;

            easyAccessPending = true;

            UpdateDocumentDetailsRequestModel requestModel = new UpdateDocumentDetailsRequestModel();

            requestModel.UserId = DriefCaseApplication.getAppUserId();
            requestModel.MemberId = DriefCaseApplication.getAppUserId();
            // The current flag picks the operation: a row already in easy access sends 5, any
            // other row sends 1.
            requestModel.OperationId = listChildModel.getIsEasyAccess() ? "5" : "1";
            requestModel.Tags = "";
            requestModel.ErrorText = "";

            ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper> lArraylist = new ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper>();
            UpdateDocumentDetailsRequestModel.DocumentWrapper docList = requestModel.new DocumentWrapper();
            // Reads selectedDocuments at selectedIndex, which must be 0 here because the list has
            // one entry; the shown code only ever sets selectedIndex to 0.
            docList.DocumentId = ((DocumentListChildModel) selectedDocuments.get(selectedIndex)).getDocumentId();
            lArraylist.add(docList);
            AppUtils.logMessage(getClass().getSimpleName(), "lArraylist.size()--> " + lArraylist.size());

            //Send request to API
            requestModel.DocumentList = lArraylist;
            AppUtils.logMessage(getClass().getSimpleName(), "updateDocument Request: " + ValueRegistry.getInstance().toJson(requestModel));

            if (lArraylist.size() > 0) {
                ProgressLoader.getInstance().show();

                AuthTokenManager authHandler = new AuthTokenManager(getContext(), (authToken, status, message) -> updateSingleDocumentRequest(requestModel, authToken, status, message));
                authHandler.refreshToken();
            }
        } else {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }


    /**
     * Handles replies to update requests, reached through dispatchUpdateResponse from the callback
     * classes. An error reply is shown as a toast. An empty message changes nothing, so
     * easyAccessPending stays raised in that case.
     */
    private void parseUpdateResponse(String responseString) {
        try {
            ResponseBaseModel deleteDocumentsResponseModel = new ResponseBaseModel();

            deleteDocumentsResponseModel = new Gson().fromJson(responseString, ResponseBaseModel.class);

            AppUtils.logMessage(getClass().getSimpleName(), "updateDocument Response: " + ValueRegistry.getInstance().toJson(deleteDocumentsResponseModel));

            if (deleteDocumentsResponseModel.isError()) {
                ToastHelper.getInstance().show(getActivity(), deleteDocumentsResponseModel.getMessage());
            } else {
                if (!deleteDocumentsResponseModel.getMessage().isEmpty()) {

                    // Two server messages are matched by substring and replaced with localized
                    // bookmark texts; any other message is shown as received.
                    if (deleteDocumentsResponseModel.getMessage().contains("Document added to Easy Access")) {
                        showMessage(getActivity(), getString(R.string.Document_added_to_bookmarks));
                    } else if (deleteDocumentsResponseModel.getMessage().contains("Document removed from Easy Access")) {
                        showMessage(getActivity(), getString(R.string.Document_removed_from_bookmarks));
                    } else {
                        showMessage(getActivity(), deleteDocumentsResponseModel.getMessage());
                    }

                    // Flips the tapped row's stored flag and redraws all rows. After a bulk update
                    // easyAccessPending is false, so no row changes locally.
                    if (easyAccessPending) {
                        easyAccessPending = false;

                        easyAccessDocument.setIsEasyAccess(!easyAccessDocument.getIsEasyAccess());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());

        }
    }


    // Shows a message dialog.
    public void showMessage(Activity activity, String message) {
        // Both callbacks are empty, so the dialog only informs; the last dialog shown is kept in
        // messageDialog.
        DialogCallback confirmForDeletion = new DialogCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        };
        messageDialog = new MessageDialog(activity, message, confirmForDeletion);
        messageDialog.show();
    }


    /**
     * A swipe in either direction marks the row checked and shows the action panel, and onMove
     * returns false, so dragging reorders nothing. The row is not removed from documents;
     * notifyDataSetChanged rebinds every row.
     */
    public void setupSwipeHelper() {
        // Swiping an item marks it as selected
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped holder's adapter position indexes documents directly.
                final int position = viewHolder.getAbsoluteAdapterPosition();

                ((DocumentListChildModel) documents.get(position)).setIsChecked(true);
                AppUtils.logMessage(getClass().getSimpleName(), "<-- notifyDataSetChanged --> ");

                adapter.notifyDataSetChanged();

                bottomPanel.setVisibility(View.VISIBLE);
            }
        };
        AppUtils.logMessage(getClass().getSimpleName(), "set Swipe Listener");
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(documentRecycler);
    }


    /***
     * Tag module
     */
    public void tagSelectedDocuments() {
        // The analytics event is sent only when online. cleverTap must already be set, which
        // happens at the end of onCreateView.
        if (NetworkUtils.isConnected()) {
            cleverTap.pushEvent("Tag Documents");
        }
        // Rebuilds the selection from the checked flags. Exactly one checked row opens the
        // single-document tag dialog with its id; more open the general one.
        selectedDocuments = new ArrayList();

        for (int i = 0; i < documents.size(); i++) {

            if (((DocumentListChildModel) documents.get(i)).isChecked()) {

                DocumentListChildModel listChildModel = new DocumentListChildModel();
                listChildModel.setDocumentId(((DocumentListChildModel) documents.get(i)).getDocumentId());
                selectedDocuments.add(listChildModel);
            }
        }

        if (selectedDocuments.size() > 0) {
            if (selectedDocuments.size() == 1) {
                showTagDialogFor(((DocumentListChildModel) selectedDocuments.get(0)).getDocumentId());
            } else {
                showTagDialog();
            }

        } else {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }

    /**
     * Collects the id and CTStatus of each checked row and hands them, with memberId and this
     * fragment, to TaskScreen's share dialog. shareInProgress is raised so the next onResume
     * restores the panel and removes the '-dec' files of the shared documents.
     */
    public void shareSelectedDocuments() {

        selectedDocuments = new ArrayList();

        for (int i = 0; i < documents.size(); i++) {

            if (((DocumentListChildModel) documents.get(i)).isChecked()) {

                DocumentListChildModel listChildModel = new DocumentListChildModel();
                listChildModel.setDocumentId(((DocumentListChildModel) documents.get(i)).getDocumentId());
                listChildModel.setCTStatus(((DocumentListChildModel) documents.get(i)).getCTStatus());
                selectedDocuments.add(listChildModel);
            }
        }

        if (selectedDocuments.size() > 0) {

            shareInProgress = true;

            DialogCallback deleteForRemoval = new DialogCallback() {

                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            };

            TaskScreen taskScreen = new TaskScreen(getActivity(), deleteForRemoval,selectedDocuments,memberId,this);
            taskScreen.showShareDialog();



        } else {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }

    /**
     * Refuses when any checked row has CTStatus 3 or 4: it shows a toast and resets the flag.
     * Otherwise it starts the share check, whose reply chooses between the shared-document popup
     * and the error dialog. With nothing checked, only the selection toast appears.
     */
    public void markSelectedAsError() {

        selectedDocuments = new ArrayList();

        for (int i = 0; i < documents.size(); i++) {

            if (((DocumentListChildModel) documents.get(i)).isChecked()) {

                DocumentListChildModel listChildModel = new DocumentListChildModel();
                listChildModel.setDocumentId(((DocumentListChildModel) documents.get(i)).getDocumentId());

                if (((DocumentListChildModel) documents.get(i)).getCTStatus() == 3 || ((DocumentListChildModel) documents.get(i)).getCTStatus() == 4) {
                    hasErrorInProcess = true;
                }

                selectedDocuments.add(listChildModel);
            }
        }

        if (selectedDocuments.size() > 0) {

            if (hasErrorInProcess) {
                hasErrorInProcess = false;
                ToastHelper.getInstance().show(getActivity(), getString(R.string.canterrorinprocess));
            } else {
                checkDocumentShare();
            }


        } else {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }

    /**
     * No action is taken when sharing completes.
     */
    @Override
    public void onFilesShared() {
    }

    /**
     * Receives reports from DownloadFileService through downloadReceiver. A path containing 'pdf'
     * dismisses the spinner and opens the PDF viewer only for result code 13. Other paths wait
     * until ImageDownloadCount equals TotalFileCount, such as 3 of 3, and then open the image
     * viewer.
     */
    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        String documentId = resultData.getString("DocumentID");
        File downloadedFile = new File(resultData.getString("pdfFile"));
        int totalFileCount = resultData.getInt("TotalFileCount");
        int imageDownloadCount = resultData.getInt("ImageDownloadCount");

        // The PDF decision looks at the saved file path, not at the result code.
        if (downloadedFile.getPath().contains("pdf")) {
            try {
                if (spinnerDialog != null && spinnerDialog.isShowing()) {
                    spinnerDialog.dismiss();
                }
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }

            if (resultCode == 13) {
                cleverTap.pushEvent("View Documents");
                viewerOpened = true;
                try {
                    Intent intent = new Intent(getContext(), PdfViewerActivity.class);
                    intent.putExtra("pdfFilePath", downloadedFile.getPath());
                    // The secret key is looked up for the signed-in user and the document id
                    // carried in the report.
                    intent.putExtra("pdfSecretKey", appStorage.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId));
                    intent.putExtra("totalDocuments", documents.size());
                    startActivity(intent);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        } else if (totalFileCount == imageDownloadCount) {
            try {
                if (spinnerDialog != null && spinnerDialog.isShowing()) {
                    spinnerDialog.dismiss();
                }
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }

            try {
                cleverTap.pushEvent("View Documents");
                Intent intent = new Intent(getContext(), DisplayImages.class);
                intent.putExtra("DocumentID", documentId);
                intent.putExtra("Groupname", "Search Results");
                intent.putExtra("mMemberName", "");
                viewerOpened = true;
                startActivity(intent);
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }

            // Both indices are reset so the next open starts from the first file.
            selectedIndex = 0;
            imageIndex = 0;
        }
    }

    @Override
    public void onShareCheckResponse(String responseString) {
        // The flag is lowered before parsing, so a second or unexpected reply is ignored.
        if (sharePending) {
            sharePending = false;
            try {
                CheckDocumentSharerResponseModel requestModel = new CheckDocumentSharerResponseModel();

                requestModel = new Gson().fromJson(responseString, CheckDocumentSharerResponseModel.class);

                if (requestModel.isError()) {
                    ToastHelper.getInstance().show(getActivity(), requestModel.getMessage());
                    return;
                }

                if (requestModel.Result != null) {
                    // A shared document shows the server's popup text, whose confirm leads to the
                    // error dialog; an unshared one goes straight to the error dialog. A null
                    // Result does nothing.
                    if (requestModel.Result.IsShared) {
                        showPopupMessage(requestModel.Result.PopupMsg);

                    } else {
                        showErrorDialog();
                    }

                }

            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());

            }
        }
    }


    /*
     * Requests the download of a single document
     */
    void requestDocumentDownload(String documentId) {

        // Builds a one-document download request for the signed-in user. DocumentWrapper is an
        // inner class, so it needs an enclosing model instance, which is created here only for
        // that.
        ArrayList<DownloadDocumentRequestModel.DocumentWrapper> list = new ArrayList<>();

        DownloadDocumentRequestModel.DocumentWrapper documentWrapper = new DownloadDocumentRequestModel().new DocumentWrapper();

        documentWrapper.DocumentId = documentId;

        list.add(documentWrapper);

        DownloadDocumentRequestModel requestModel = new DownloadDocumentRequestModel();
        requestModel.UserId = DriefCaseApplication.getAppUserId();
        requestModel.DocumentList = list;

        ProgressLoader.getInstance().show();

        AuthTokenManager authHandler = new AuthTokenManager(getContext(), (authToken, status, message) -> downloadDocumentRequest(requestModel, authToken, status, message));
        authHandler.refreshToken();
    }


    /**
     * Entry point for a row tap: saves the position for the permission handlers, runs the storage
     * cleanup and then opens the document, even when prepareStorage stopped early on low space.
     */
    public void onDocumentDetailClicked(int position) {
        pendingPosition = position;
        prepareStorage();
        adapter.openDocument(position);
    }


    /***
     * deleteSelectedDocuments
     */
    public void deleteSelectedDocuments() {
        // Asks for confirmation before deleting. deleteDocuments rebuilds its list from the
        // checked flags, so this copy only decides whether to ask.
        selectedDocuments = new ArrayList();

        for (int i = 0; i < documents.size(); i++) {
            if (((DocumentListChildModel) documents.get(i)).isChecked()) {
                DocumentListChildModel listChildModel = new DocumentListChildModel();
                listChildModel.setDocumentId(((DocumentListChildModel) documents.get(i)).getDocumentId());
                selectedDocuments.add(listChildModel);
            }
        }

        if (selectedDocuments.size() > 0) {
            DialogCallback confirmForRemoval = new DialogCallback() {
                @Override
                public void onConfirm() {
                    deleteDocuments();
                }

                @Override
                public void onCancel() {
                }
            };

            new ConfirmDialog(getContext(), confirmForRemoval, getString(R.string.dialog_confirm_cancel_text)).show();

        } else {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }


    /**
     * openDocument sets this to the snapshot size before each open.
     */
    public void setSearchResultCount(int totalDocuments) {
        this.searchResultCount = totalDocuments;
    }

    public int getSearchResultCount() {
        return this.searchResultCount;
    }


    /**
     * An empty callback resets the selection controls the same way onResetRequested does.
     */
    @Override
    public void onEmptyCallback() {
        onResetRequested();
    }

    /**
     * These static accessors let the response callbacks reach private state from their own
     * classes.
     */
    static ArrayList getDocuments(SearchResultFragment fragment) {
        return fragment.documents;
    }

    static void setDocuments(SearchResultFragment fragment, ArrayList documents) {
        // The adapter reads this field directly, so a replaced list appears on the next adapter
        // notification.
        fragment.documents = documents;
    }

    static ArrayList getSelectedDocuments(SearchResultFragment fragment) {
        return fragment.selectedDocuments;
    }

    static ArrayList getSnapshotList(SearchResultFragment fragment) {
        // Returns the current snapshot object. setSelectionMode replaces it, so a reference held
        // from an earlier call can point to an emptied list.
        return fragment.documentsSnapshot;
    }

    static DocumentListAdapter getAdapter(SearchResultFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Returns the slide-up selection panel, not the bottom action bar.
     */
    static View getSelectionPanel(SearchResultFragment fragment) {
        return fragment.hiddenPanel;
    }

    static void applySelectionMode(SearchResultFragment fragment, boolean selection) {
        fragment.setSelectionMode(selection);
    }

    static void dispatchUpdateResponse(SearchResultFragment fragment, String responseString) {
        fragment.parseUpdateResponse(responseString);
    }

    static void triggerClearSelection(SearchResultFragment fragment) {
        fragment.clearSelection();
    }

    /**
     * Package-level alias for clearSelection.
     */
    void resetSelection() {
        clearSelection();
    }

    public ArrayList getDocumentsSnapshot() {
        return this.documentsSnapshot;
    }

    /**
     * Handles the return from the all-files-access settings screen on Android 11 and later. With
     * access granted it runs the same one-time folder cleanup as prepareStorage and opens the row
     * saved in pendingPosition; without it, a toast asks for permission. On older versions nothing
     * happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DocumentListFragment.STORAGE_PERMISSION_R) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    AppUtils.logMessage("DocumentListFragment", "requestCode : 2001");
                    if (!DriefCaseApplication.isDeleted()) {
                        String storagePath = getActivity().getFilesDir().getAbsolutePath();
                        File oldStorage = new File(storagePath, ".DRiefcase");

                        if (oldStorage.exists()) {
                            deleteRecursively(oldStorage);
                        }

                        oldStorage = new File(storagePath, ".DriefCase");

                        if (oldStorage.exists()) {
                            deleteRecursively(oldStorage);
                        }

                        DriefCaseApplication.setDeleted(true);
                    }

                    adapter.openDocument(pendingPosition);

                } else {
                    ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_grant_permission_to_proceed));
                }
            }
        }
    }


    /**
     * Routes clicks from the views registered with this listener in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // New search and modify search both finish the host activity with MESSAGE set to
            // 'new'; they differ only in the result code, 2 or 3.
            case R.id.btnnewsearch:
                Intent intent = new Intent();
                intent.putExtra("MESSAGE", "new");
                getActivity().setResult(2, intent);
                getActivity().finish();
                break;
            case R.id.btncancel:
                goBack();
                break;
            case R.id.btnmodifysearch:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("MESSAGE", "new");
                getActivity().setResult(3, resultIntent);
                getActivity().finish();

                break;

            // Needs at least one checked row. Each tap flips easyAccessToggled and the star glyph,
            // and both paths send the same bulk update through updateEasyAccess.
            case R.id.easyaccess_container:
                if (NetworkUtils.isConnected()) {
                    cleverTap.pushEvent("Easy Access");
                }
                selectedDocuments = new ArrayList();

                for (int i = 0; i < documents.size(); i++) {

                    if (((DocumentListChildModel) documents.get(i)).isChecked()) {

                        DocumentListChildModel listChildModel = new DocumentListChildModel();
                        listChildModel.setDocumentId(((DocumentListChildModel) documents.get(i)).getDocumentId());
                        selectedDocuments.add(listChildModel);
                    }
                }

                if (selectedDocuments.size() > 0) {
                    if (!easyAccessToggled) {
                        easyAccessToggled = true;
                        easyAccessText.setText(getString(R.string.icon_star));
                        updateEasyAccess();
                    } else {
                        easyAccessToggled = false;
                        easyAccessText.setText(getString(R.string.icon_starAcc));
                        updateEasyAccess();
                    }
                } else {
                    ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
                }
                break;

            case R.id.tag_container:
                tagSelectedDocuments();
                break;

            case R.id.delete_container:
                deleteSelectedDocuments();
                break;

            case R.id.share_container:
                shareSelectedDocuments();
                break;

            case R.id.unshare_container:
                markSelectedAsError();
                break;
            // When select-all was on, everything is unselected first and the label reads
            // select-all again. toggleHiddenPanel then clears any remaining checks through
            // setSelectionMode.
            case R.id.title_icon2:

                if (allSelected) {
                    allSelected = false;
                    selectAllText.setText(getString(R.string.select_all));

                    selectAllDocuments(allSelected);
                }

                toggleHiddenPanel();
                break;

            // Flips allSelected, swaps the label between unselect-all and select-all, and applies
            // the state to every row.
            case R.id.selectall_container:
                if (!allSelected) {
                    allSelected = true;
                    selectAllText.setText(getString(R.string.unselect_all));
                    selectAllDocuments(allSelected);

                } else {
                    allSelected = false;
                    selectAllText.setText(getString(R.string.select_all));
                    selectAllDocuments(allSelected);
                }
                break;

        }

    }

    /**
     * Result of the runtime permission request with code 2. When the first permission is granted,
     * it runs the one-time folder cleanup and opens the saved row; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!DriefCaseApplication.isDeleted()) {
                    String storagePath = getContext().getFilesDir().getAbsolutePath();
                    File oldStorage = new File(storagePath, ".DRiefcase");

                    if (oldStorage.exists()) {
                        deleteRecursively(oldStorage);
                    }

                    oldStorage = new File(storagePath, ".DriefCase");

                    if (oldStorage.exists()) {
                        deleteRecursively(oldStorage);
                    }

                    DriefCaseApplication.setDeleted(true);
                }
                adapter.openDocument(pendingPosition);
            }
        }
    }

    @Override
    public void onResume() {
        // Keeps the soft keyboard hidden whenever the screen resumes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            super.onResume();
        // Runs once after the share dialog. The flag is lowered; while documents are still
        // selected, the panel and count come back and each selected document's folder is scanned.
        if (shareInProgress) {
            shareInProgress = false;
            if (selectedDocuments.size() > 0) {
                bottomPanel.setVisibility(View.VISIBLE);

                selectedCountText.setText("" + selectedDocuments.size());
                for (int i = 0; i < selectedDocuments.size(); i++) {

                    String storagePath = getContext().getFilesDir().getAbsolutePath();
                    File localDirectory = new File(storagePath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + ((DocumentListChildModel) selectedDocuments.get(i)).getDocumentId());
                    File[] files = localDirectory.listFiles();
                    if (localDirectory.exists()) {
                        for (int j = 0; j < files.length; j++) {
                            // Files whose names contain '-dec' are deleted and the document's
                            // other files stay. listFiles is used only after the folder is known
                            // to exist.
                            if (files[j].getName().contains("-dec")) {
                                files[j].delete();
                            }
                        }
                    }
                    // Called once per selected document. Each call clears all checks and refreshes
                    // the list, so the rows appear unchecked while the panel and count stay
                    // visible.
                    setSelectionMode(false);
                }
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    adapter.stopLoading();
                }

            }
        }

        AppUtils.logMessage(getClass().getSimpleName(), "isDocuemntEdited===> " + documentEdited);

        // Applies an edit made in EditDocDialogActivity to the row saved by the edit icon, without
        // a new search, and redraws only the row at editIndex.
        if (documentEdited) {
            documentEdited = false;

            AppUtils.logMessage(getClass().getSimpleName(), "documentListChildModel===> " + editedDocument);
            AppUtils.logMessage(getClass().getSimpleName(), "editDocRequestModel===> " + editDocRequest);
            AppUtils.logMessage(getClass().getSimpleName(), "editDocRequestModel===> " + EditDocDialogActivity.documentTypeName);

            if (editedDocument != null && editDocRequest != null) {
                editedDocument.setMemberId(editDocRequest.UserId);
                editedDocument.setDate(editDocRequest.DocumentDate);
                // The doctor name is stored with a 'Dr. ' prefix, and the lab name goes into the
                // hospital name field.
                editedDocument.setDr_Name("Dr. " + editDocRequest.DoctorName);
                editedDocument.setHospital_Name(editDocRequest.LabName);
                editedDocument.setDocumentType(EditDocDialogActivity.documentTypeName);

                AppUtils.logMessage(getClass().getSimpleName(), "<=== notifyItemChanged iEditDocumentIndex ===> " + editIndex);

                adapter.notifyItemChanged(editIndex);
            }
        }
    }


    /**
     * Inflates the layout, registers this fragment with the application class, wires the top
     * toolbar and icon row, and then calls initViews. The toolbar views and documentsSnapshot are
     * set up before initViews because it uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        super.onCreate(savedInstance);
        DriefCaseApplication.setHostContext(getContext());

        View rootView = inflater.inflate(R.layout.activity_search_result, container, false);
        context = getContext();
        ViewGroup viewGroup = rootView.findViewById(R.id.parent);

        callback = this;

        AppConstants.applyFontRecursively(viewGroup);

        appStorage = DriefCaseApplication.getAppStorage();

        // Registers this fragment as the application's session listener; openDocument checks
        // whether such a listener exists.
        DriefCaseApplication.setSessionListener(this);

        // Created here before initViews, whose call to setSelectionMode clears it.
        documentsSnapshot = new ArrayList();
        selectedCountText = rootView.findViewById(R.id.tvSelectedDocumentCount);
        easyAccessIcon = rootView.findViewById(R.id.icEasyAccess);
        errorIcon = rootView.findViewById(R.id.icError);
        shareIcon = rootView.findViewById(R.id.icShare);
        deleteIcon = rootView.findViewById(R.id.icDelete);
        tagIcon = rootView.findViewById(R.id.icTag);
        selectAllIcon = rootView.findViewById(R.id.icSelectAll);

        // Assigned before initViews, which fills it from the searchText argument.
        searchEditText = rootView.findViewById(R.id.et_Search);
        searchIconLayout = rootView.findViewById(R.id.ll_SearchIcon);

        LinearLayout searchClickLayout = rootView.findViewById(R.id.searchLayout);
        TextView newSearchBtn = rootView.findViewById(R.id.tv_NewSearch);
        TextView modifySearchBtn = rootView.findViewById(R.id.tv_ModifySearch);
        TextView cancelSearchBtn = rootView.findViewById(R.id.tv_cancel);
        ImageView backBtn = rootView.findViewById(R.id.backBtn);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        cleverTapSdk = CleverTapAPI.getDefaultInstance(getContext());

        // Back goes through the host activity, while the toolbar cancel button clears the saved
        // advanced-search selection and pops the fragment back stack.
        backBtn.setOnClickListener((view) -> onBackClicked(view));

        newSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();
                firebaseAnalytics.logEvent("search_document_new_search_button_click", params);

                cleverTapSdk.pushEvent("Search Document New Search Button Click");
                // New search clears the saved advanced-search selection before opening a blank
                // advanced search; modify search opens it without clearing.
                DriefCaseApplication.advancedSearchSelection = null;
                {
                    AppNavigationActivity.getInstance().replaceFragment(new AdvanceSearchFragment());
                }
            }
        });
        modifySearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();
                firebaseAnalytics.logEvent("search_document_modify_search_clicked", params);

                cleverTapSdk.pushEvent("Search Document Modify Search Clicked");

                {
                    AppNavigationActivity.getInstance().replaceFragment(new AdvanceSearchFragment());


                }
            }
        });
        cancelSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();
                firebaseAnalytics.logEvent("search_document_cancel_button_clicked", params);

                cleverTapSdk.pushEvent("Search Document Cancel Button Clicked");

                DriefCaseApplication.advancedSearchSelection = null;

                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        searchIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A search with blank text is ignored.
                if (!searchEditText.getText().toString().trim().isEmpty()) {
                    searchDocuments();
                }
            }
        });

        selectAllIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection list is emptied first. Rows bound while checked add themselves
                // back, and the count shows documents.size() for select-all.
                if (selectedDocuments != null) {
                    selectedDocuments.clear();
                }
                if (!allSelected) {
                    allSelected = true;
                    selectAllDocuments(allSelected);
                    selectedCountText.setText("" + documents.size());
                } else {
                    allSelected = false;
                    selectAllDocuments(allSelected);
                    selectedCountText.setText("");
                    bottomPanel.setVisibility(View.GONE);
                    if (selectedDocuments != null) {
                        selectedDocuments.clear();
                    }
                }
            }
        });

        easyAccessIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Appends checked rows to the current selectedDocuments without clearing it. Only
                // its emptiness matters here, because updateEasyAccess rebuilds its own list from
                // the checked flags.
                for (int i = 0; i < documents.size(); i++) {

                    if (((DocumentListChildModel) documents.get(i)).isChecked()) {

                        DocumentListChildModel listChildModel = new DocumentListChildModel();
                        listChildModel.setDocumentId(((DocumentListChildModel) documents.get(i)).getDocumentId());
                        selectedDocuments.add(listChildModel);
                    }
                }

                if (selectedDocuments.size() > 0) {

                    updateEasyAccess();
                } else {
                    ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
                }
            }
        });
        tagIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tagSelectedDocuments();
            }
        });

        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedDocuments();
            }
        });

        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSelectedDocuments();
            }
        });

        errorIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                markSelectedAsError();
            }
        });

        AppUtils.logMessage("SearchResult", "tvSelectedDocument: " + selectedCountText);

        initViews(rootView);
        try {
            // The analytics client is created in a try block; a failure is only logged and leaves
            // cleverTap null.
            this.cleverTap = CleverTapAPI.getDefaultInstance(this.context);
            this.cleverTap.enablePersonalization();

        } catch (Exception e) {
            AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());

        }
        return rootView;
    }

    /**
     * Clears the count text and hides the action panel; the rows' checked flags stay as they are.
     */
    public void onResetRequested() {
        selectedCountText.setText("");
        bottomPanel.setVisibility(View.GONE);
        if (selectedDocuments != null) {
            selectedDocuments.clear();
        }
    }


    /**
     * Binds documents to rows. It reads the fragment's fields directly, so any change to documents
     * shows on the next notification. Null entries become loading rows and all others become
     * document rows.
     */
    class DocumentListAdapter extends RecyclerView.Adapter {

        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder.
         */
        private final int TYPE_DOCUMENT = 0, TYPE_LOADING = 1;
        private boolean isLoading;
        private final int loadThreshold = 5;
        private LoadListener loadListener;

        public DocumentListAdapter() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentRecycler.getLayoutManager();
        }

        /**
         * Caches the row's views once per holder so binding does not search the layout again.
         */
        class DocumentViewHolder extends RecyclerView.ViewHolder {

            TextView iconText, doctorNameText, hospitalNameText, reportNameText, dateText;
            CheckBox checkBox;
            View divider;
            LinearLayout checkBoxLayout, dateLayout, documentDetailLayout;
            TextView avatarText;
            ImageView starIcon, editIcon, flagIcon, linkIcon;
            LinearLayout starLayout;

            public DocumentViewHolder(View view) {
                super(view);

                iconText = view.findViewById(R.id.icon);
                doctorNameText = view.findViewById(R.id.doctor_name);
                hospitalNameText = view.findViewById(R.id.hospital_name);
                reportNameText = view.findViewById(R.id.report_name);
                divider = view.findViewById(R.id.divider);
                checkBox = view.findViewById(R.id.serach_checkbox);
                iconText.setTypeface(DriefCaseApplication.getIconTypeface());
                dateText = view.findViewById(R.id.date);
                checkBoxLayout = view.findViewById(R.id.chechbox_layout);
                dateLayout = view.findViewById(R.id.datelayout);

                try {
                    documentDetailLayout = view.findViewById(R.id.llDocumentDetail);
                    avatarText = view.findViewById(R.id.icon1);
                    starIcon = view.findViewById(R.id.iconStar);
                    starLayout = view.findViewById(R.id.llStar);
                    editIcon = view.findViewById(R.id.iconEdit);
                    flagIcon = view.findViewById(R.id.iconRedFlag);
                    linkIcon = view.findViewById(R.id.iconLink);

                } catch (Exception e) {

                }

            }
        }

        /**
         * Row shown for a null entry; its progress bar is made indeterminate on bind.
         */
        class LoadingViewHolder extends RecyclerView.ViewHolder {

            public ProgressBar progressBar;

            public LoadingViewHolder(View view) {
                super(view);
                progressBar = view.findViewById(R.id.progressBar1);
            }
        }

        public void stopLoading() {
            isLoading = false;
        }

        public void setLoadListener(LoadListener loadListener) {
            this.loadListener = loadListener;
        }

        /**
         * Opens the document at position. It first stores a default title: the doctor name, else
         * the date, else 'Document'. Rows with a CTStatus other than 1 or 2 always download. Rows
         * at status 1 or 2 use the cached folder when it exists, has a secret key and has a
         * download status of 13.
         */
        public void openDocument(int position) {
            DocumentListChildModel documentListChildModel = (DocumentListChildModel) documents.get(position);
            String documentType = "Document";

            if (documentListChildModel != null) {
                if (documentListChildModel.getDr_Name() != null && !documentListChildModel.getDr_Name().trim().isEmpty())
                    documentType = documentListChildModel.getDr_Name();
                else if (documentListChildModel.getDate() != null && !documentListChildModel.getDate().trim().isEmpty())
                    documentType = documentListChildModel.getDate();

                DriefCaseApplication.setDefaultDocumentType(documentType);
            }

            // With a session listener registered, the download flags shared with the other list
            // screens are reset, and the analytics and data requesters are cleared before opening.
            if (DriefCaseApplication.getSessionListener() != null) {
                documentOpened = true;
                SharedWithMeFragment.storageChecked = false;
                DocumentListFragment.downloadPending = false;
                DriefCaseApplication.setAnalyticsListener(null);
                DriefCaseApplication.setDataRequester(null);
                DocumentListFragment.downloadPending = false;
            } else {
                documentOpened = false;
            }

            AppUtils.logMessage("SearchResultActivity", "onDocumentClicked NEW ARRAY LIST = " + documentsSnapshot.size());

            // Searches the snapshot for the tapped row's id. On a match, the navigator gets the
            // position in documents, not the snapshot index i.
            for (int i = 0; i < documentsSnapshot.size(); i++) {

                AppUtils.logMessage("SearchResultActivity", "onDocumentClicked ID index :" + ((DocumentListChildModel) documentsSnapshot.get(i)).getDocumentId() + " = " + ((DocumentListChildModel) documents.get(position)).getDocumentId());

                if (((DocumentListChildModel) documentsSnapshot.get(i)).getDocumentId().trim().equalsIgnoreCase(((DocumentListChildModel) documents.get(position)).getDocumentId())) {
                    DocumentNavigator.setCurrentIndex(position);
                    AppUtils.logMessage("SearchResultActivity", " onDocumentClicked INDEX = " + DocumentNavigator.getCurrentIndex());
                    break;
                }
            }

            AppUtils.logMessage("SearchResultActivity", "onDocumentClicked Size = " + documentsSnapshot.size());

            setSearchResultCount(documentsSnapshot.size());


            if (((DocumentListChildModel) documents.get(position)).getCTStatus() != 1 && ((DocumentListChildModel) documents.get(position)).getCTStatus() != 2) {

                selectedDocumentId = ((DocumentListChildModel) documents.get(position)).getDocumentId();

                requestAwsToken();
            } else {
                selectedDocumentId = ((DocumentListChildModel) documents.get(position)).getDocumentId();

                String storagePath = getContext().getFilesDir().getAbsolutePath();
                File localDirectory = new File(storagePath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + ((DocumentListChildModel) documents.get(position)).getDocumentId());

                if (localDirectory.exists()) {
                    if (!(appStorage.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), ((DocumentListChildModel) documents.get(position)).getDocumentId()) == null) && (!appStorage.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), ((DocumentListChildModel) documents.get(position)).getDocumentId()).isEmpty())) {
                        File[] files = localDirectory.listFiles();

                        if (appStorage.getDownloadStatus(((DocumentListChildModel) documents.get(position)).getDocumentId(), DriefCaseApplication.getAppUserId()) == 13) {
                            // Only the first file's path decides between PDF and images. For a
                            // PDF, status 1 opens the file at selectedIndex in the PDF viewer.
                            if (files[0].getAbsolutePath().contains("pdf")) {
                                if (((DocumentListChildModel) documents.get(position)).getCTStatus() == 1) {
                                    cleverTap.pushEvent("View Documents");
                                    viewerOpened = true;
                                    Intent i = new Intent(getContext(), PdfViewerActivity.class);
                                    i.putExtra("pdfFilePath", files[selectedIndex].getAbsolutePath());
                                    i.putExtra("pdfSecretKey", appStorage.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), selectedDocumentId));
                                    i.putExtra("totalDocuments", documents.size());
                                    startActivity(i);
                                } else {
                                    // A cached PDF on a row that is not at status 1 is dropped:
                                    // the store entry and the folder's files are deleted. A new
                                    // download then starts when online; offline, a network toast
                                    // is shown.
                                    appStorage.deleteDownloadDoc(((DocumentListChildModel) documents.get(position)).getDocumentId(), DriefCaseApplication.getAppUserId());

                                    if (localDirectory.isDirectory()) {
                                        String[] children = localDirectory.list();

                                        for (int j = 0; j < children.length; j++) {
                                            new File(localDirectory, children[j]).delete();
                                        }
                                        localDirectory.delete();
                                    }

                                    if (NetworkUtils.isConnected()) {
                                        selectedDocumentId = ((DocumentListChildModel) documents.get(position)).getDocumentId();

                                        requestAwsToken();
                                    } else {
                                        ToastHelper.getInstance().show(getActivity(), getString(R.string.alert_network_error));
                                    }
                                }
                            } else {
                                // For image files, only status 2 opens the cached images; any
                                // other status clears the cache and downloads again the same way.
                                if (((DocumentListChildModel) documents.get(position)).getCTStatus() == 2) {
                                    cleverTap.pushEvent("View Documents");
                                    Intent i = new Intent(getContext(), DisplayImages.class);
                                    i.putExtra("DocumentID", selectedDocumentId);
                                    i.putExtra("DocumentName", documentType);
                                    i.putExtra("Groupname", "Search Results");
                                    i.putExtra("mMemberName", "");
                                    viewerOpened = true;
                                    startActivity(i);
                                } else {
                                    appStorage.deleteDownloadDoc(((DocumentListChildModel) documents.get(position)).getDocumentId(), DriefCaseApplication.getAppUserId());

                                    if (localDirectory.isDirectory()) {
                                        String[] children = localDirectory.list();

                                        for (int j = 0; j < children.length; j++) {
                                            new File(localDirectory, children[j]).delete();
                                        }
                                        localDirectory.delete();
                                    }

                                    if (NetworkUtils.isConnected()) {
                                        selectedDocumentId = ((DocumentListChildModel) documents.get(position)).getDocumentId();

                                        requestAwsToken();
                                    } else {
                                        ToastHelper.getInstance().show(getActivity(), getString(R.string.alert_network_error));
                                    }
                                }
                            }
                        } else {
                            // A download status other than 13 counts as incomplete, so the
                            // document is downloaded again when online.
                            if (NetworkUtils.isConnected()) {


                                selectedDocumentId = ((DocumentListChildModel) documents.get(position)).getDocumentId();

                                requestAwsToken();
                            } else {
                                ToastHelper.getInstance().show(getActivity(), getString(R.string.alert_network_error));
                            }
                        }
                    } else {
                        // A missing or empty secret key also forces a new download.
                        if (NetworkUtils.isConnected()) {


                            selectedDocumentId = ((DocumentListChildModel) documents.get(position)).getDocumentId();

                            requestAwsToken();
                        } else {
                            ToastHelper.getInstance().show(getActivity(), getString(R.string.alert_network_error));
                        }
                    }
                } else {
                    // No cached folder: go straight to the token request.
                    selectedDocumentId = ((DocumentListChildModel) documents.get(position)).getDocumentId();

                    requestAwsToken();
                }
            }
        }

        /**
         * A null list has no rows; this covers the time before the first result arrives.
         */
        @Override
        public int getItemCount() {
            if (documents == null) {
                return 0;
            } else if (documents != null) {
                return documents.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (documents.get(position) == null) {
                return TYPE_LOADING;
            } else {
                return TYPE_DOCUMENT;
            }
        }

        /**
         * Binds one row. Holders are recycled, so every visible property is set on each path:
         * listeners, icons, texts and the checked state.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof DocumentViewHolder) {
                DocumentViewHolder documentViewHolder = (DocumentViewHolder) viewHolder;

                DocumentListChildModel documentListChildModel = (DocumentListChildModel) documents.get(position);
                // Stores the position in the model so the edit icon can read it back as editIndex.
                documentListChildModel.setIndex(position);
                // Cleared first because the doctor line set below is skipped when the text already
                // contains 'Uploaded'; otherwise a recycled holder would keep the previous row's
                // text.
                documentViewHolder.doctorNameText.setText("");

                if (documentListChildModel.isDocumentLinkedWithCareContext()) {
                    documentViewHolder.linkIcon.setVisibility(View.VISIBLE);
                } else {
                    documentViewHolder.linkIcon.setVisibility(View.GONE);
                }

                // Editable rows show the checkbox and left-align the date; other rows hide the
                // checkbox and right-align the date.
                if (documentListChildModel.isEditable()) {
                    documentViewHolder.checkBoxLayout.setVisibility(View.VISIBLE);
                    documentViewHolder.dateText.setGravity(Gravity.LEFT);
                    documentViewHolder.dateText.setPadding(0, 0, 0, 0);
                } else {
                    documentViewHolder.checkBoxLayout.setVisibility(View.GONE);
                    documentViewHolder.dateText.setGravity(Gravity.RIGHT);
                }

                // The detail, edit and avatar click listeners are attached only to real rows, and
                // only when the detail layout exists; placeholder rows get none.
                if (documentViewHolder.documentDetailLayout != null && !((DocumentListChildModel) documents.get(position)).isDummyData()) {
                    documentViewHolder.documentDetailLayout.setTag(position + "");
                    documentViewHolder.documentDetailLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position comes from the tag set at bind time, stored as a
                            // string.
                            int position = Integer.parseInt(v.getTag().toString());

                            onDocumentDetailClicked(position);
                        }
                    });

                    documentViewHolder.editIcon.setVisibility(View.VISIBLE);
                    documentViewHolder.editIcon.setTag(documents.get(position));
                    documentViewHolder.editIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Editing clears every selection first and redraws the list, then
                            // keeps the row and its index for onResume.
                            clearSelection();
                            notifyDataSetChanged();

                            DocumentListChildModel bean = (DocumentListChildModel) v.getTag();
                            editedDocument = bean;
                            editIndex = bean.getIndex();

                            AppUtils.logMessage(getClass().getSimpleName(), "bean.getUserId()--> " + bean.getMemberId());

                            Intent intent = new Intent(getContext(), EditDocDialogActivity.class);
                            intent.putExtra("PatientId", bean.getMemberId());
                            intent.putExtra("DocumentDate", bean.getDate());
                            intent.putExtra("DoctorName", bean.getDr_Name());
                            intent.putExtra("LabName", bean.getLabName());
                            intent.putExtra("DocumentType", bean.getDocumentType());
                            intent.putExtra("DocumentID", bean.getDocumentId());
                            intent.putExtra("isDocumentLinked", bean.isDocumentLinkedWithCareContext());

                            getActivity().startActivity(intent);
                        }
                    });

                    documentViewHolder.avatarText.setTag(documents.get(position));
                    documentViewHolder.avatarText.setBackground(getResources().getDrawable(R.drawable.circle_with_border));
                    documentViewHolder.avatarText.setTextColor(getResources().getColor(R.color.theme_blue));
                    documentViewHolder.avatarText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the avatar toggles the row. Checking adds an id copy to
                            // selectedDocuments and shows the panel with the count. Unchecking
                            // removes the first copy with the same trimmed id, compared ignoring
                            // case, and hides the panel when none are left. Example: with three
                            // selected, unchecking one shows 2.
                            TextView iconChecked = (TextView) v;
                            DocumentListChildModel documentListChildModel = (DocumentListChildModel) v.getTag();

                            if (!documentListChildModel.isChecked()) {
                                documentListChildModel.setIsChecked(true);
                                iconChecked.setBackground(getResources().getDrawable(R.drawable.blue_circle));
                                iconChecked.setTextColor(getResources().getColor(R.color.white));

                                DocumentListChildModel listChildModel = new DocumentListChildModel();
                                listChildModel.setDocumentId(documentListChildModel.getDocumentId());
                                selectedDocuments.add(listChildModel);
                                bottomPanel.setVisibility(View.VISIBLE);
                                selectedCountText.setText("" + selectedDocuments.size());
                            } else {
                                documentListChildModel.setIsChecked(false);

                                iconChecked.setBackground(getResources().getDrawable(R.drawable.circle_with_border));
                                iconChecked.setTextColor(getResources().getColor(R.color.theme_blue));

                                for (int i = 0; i < selectedDocuments.size(); i++) {
                                    if (((DocumentListChildModel) selectedDocuments.get(i)).getDocumentId() != null) {
                                        if (((DocumentListChildModel) selectedDocuments.get(i)).getDocumentId().trim().equalsIgnoreCase(documentListChildModel.getDocumentId().trim())) {
                                            selectedDocuments.remove(i);
                                            break;

                                        }
                                    }
                                }

                                if (selectedDocuments.isEmpty()) {
                                    bottomPanel.setVisibility(View.GONE);
                                    selectedCountText.setText("");
                                } else {
                                    selectedCountText.setText("" + selectedDocuments.size());
                                }
                            }

                        }
                    });

                    // The bookmark icon follows the row's easy-access flag: blue when set, grey
                    // otherwise.
                    if (documents.get(position) != null) {
                        if (((DocumentListChildModel) documents.get(position)).getIsEasyAccess()) {
                            documentViewHolder.starIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_blue_bookmark));
                        } else {
                            documentViewHolder.starIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_grey));
                        }
                    } else {
                        documentViewHolder.starIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_grey));
                    }

                }

                // Placeholder rows hide the star, avatar and star area but keep their space,
                // because they use INVISIBLE rather than GONE.
                if (((DocumentListChildModel) documents.get(position)).isDummyData()) {
                    documentViewHolder.starIcon.setVisibility(View.INVISIBLE);
                    documentViewHolder.avatarText.setVisibility(View.INVISIBLE);
                    documentViewHolder.starLayout.setVisibility(View.INVISIBLE);
                } else {
                    documentViewHolder.starIcon.setVisibility(View.VISIBLE);
                    documentViewHolder.avatarText.setVisibility(View.VISIBLE);
                    documentViewHolder.starLayout.setVisibility(View.VISIBLE);

                    documentViewHolder.starLayout.setTag(documents.get(position));
                    // The star area sends its row to toggleEasyAccess.
                    documentViewHolder.starLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DocumentListChildModel documentListChildModel = (DocumentListChildModel) v.getTag();
                            toggleEasyAccess(documentListChildModel);
                        }
                    });

                    // The doctor name must be non-null here, since getDr_Name().trim() runs before
                    // any null check.
                    if (!((DocumentListChildModel) documents.get(position)).getDr_Name().trim().isEmpty()) {
                        // A doctor name containing '_' is read as an upload record. The part
                        // before the first '_' is parsed as dd/MM/yyyy and shown as 'dd MMM yyyy'
                        // after the uploaded-on label and as dd-MMM-yyyy in the date field. The
                        // date block near the end of the bind then overwrites that date field. A
                        // parse failure is only logged.
                        if (((DocumentListChildModel) documents.get(position)).getDr_Name().trim().contains("_")) {
                            String[] dateParts = null;

                            final Pattern pat = Pattern.compile("[_]");
                            dateParts = pat.split((((DocumentListChildModel) documents.get(position)).getDr_Name().trim()));

                            try {
                                DateFormat formatStr = new SimpleDateFormat("dd MMM yyyy");
                                DateFormat parseFormat = new SimpleDateFormat("dd/MM/yyyy");
                                DateFormat dateFieldFormat = new SimpleDateFormat("dd-MMM-yyyy");

                                Date dateTemp = parseFormat.parse(dateParts[0]);
                                String date;

                                System.out.println();

                                date = parseFormat.format(dateTemp);
                                date = getString(R.string.uploaded_on_colon) + formatStr.format(dateTemp);
                                documentViewHolder.doctorNameText.setText(date);
                                documentViewHolder.dateText.setText(dateFieldFormat.format(dateTemp));
                            } catch (Exception ex) {
                                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                            }
                        }
                        AppUtils.logMessage(getClass().getSimpleName(), "Dr_Name: " + ((DocumentListChildModel) documents.get(position)).getDr_Name() + " | CTStatus: " + ((DocumentListChildModel) documents.get(position)).getCTStatus());

                        String[] str = null;

                        final Pattern pat = Pattern.compile("[ ]");
                        str = pat.split(((DocumentListChildModel) documents.get(position)).getDr_Name().trim());

                        String letter = "";

                        if (str.length > 0) {
                            // Initial taken from the second word, else from the first
                            try {
                                letter += str[1].charAt(0);
                            } catch (Exception e) {
                                try {
                                    letter += str[0].charAt(0);
                                } catch (Exception e1) {
                                }
                            }


                            // Example: 'City Lab' gives 'L' from the second word. A one-word 'Lab'
                            // throws on str[1] and falls back to 'L'. A name whose chosen
                            // character is not a letter, such as 'Dr 5', shows 'N'.
                            if (letter.length() == 1 && Character.isLetter(letter.charAt(0))) {
                                documentViewHolder.avatarText.setText(letter.toUpperCase());
                            } else {
                                documentViewHolder.avatarText.setText("N");
                            }

                            // Avatar text is blue on even positions and green on odd ones; a
                            // checked row turns it white below.
                            if (position % 2 == 0) {
                                documentViewHolder.avatarText.setTextColor(getResources().getColor(R.color.theme_blue));
                            } else {
                                documentViewHolder.avatarText.setTextColor(getResources().getColor(R.color.theme_green));
                            }

                            // A checked row adds itself to selectedDocuments when its id is not
                            // already there, by exact match, so rebinding after select-all refills
                            // the list. The count shows documents.size() while select-all is on.
                            if (((DocumentListChildModel) documents.get(position)).isChecked()) {
                                DocumentListChildModel tempObject = new DocumentListChildModel();
                                tempObject.setIsChecked(true);
                                tempObject.setDocumentId(((DocumentListChildModel) documents.get(position)).getDocumentId());

                                boolean isNewDocument = true;

                                for (int i = 0; i < selectedDocuments.size(); i++) {
                                    if (((DocumentListChildModel) selectedDocuments.get(i)).getDocumentId().equals(tempObject.getDocumentId())) {
                                        isNewDocument = false;
                                        break;
                                    }
                                }

                                if (isNewDocument) {
                                    selectedDocuments.add(tempObject);
                                }
                                if (allSelected) {
                                    selectedCountText.setText("" + documents.size());
                                } else {
                                    selectedCountText.setText("" + selectedDocuments.size());
                                }

                                bottomPanel.setVisibility(View.VISIBLE);

                                documentViewHolder.avatarText.setBackground(getResources().getDrawable(R.drawable.blue_circle));
                                documentViewHolder.avatarText.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                // An unchecked row hides the panel only when no selection remains.
                                if (selectedDocuments.isEmpty()) {
                                    bottomPanel.setVisibility(View.GONE);
                                }

                                documentViewHolder.avatarText.setBackground(getResources().getDrawable(R.drawable.circle_with_border));
                            }

                        }
                    }

                }

                //Updating value in select checkbox
                (documentViewHolder.checkBox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // The checkbox tag is the row position. It is set before setChecked at the
                        // end of the bind, so the listener writes to the right row when setChecked
                        // fires it.
                        int getPosition = (Integer) buttonView.getTag();

                        ((DocumentListChildModel) documents.get(getPosition)).setIsChecked(buttonView.isChecked());

                    }
                });

                // The flag is hidden first and shown again only for status 2. Easy-access rows get
                // the blue star glyph, and only their status 2 and 3 hide the edit icon. Other
                // rows choose glyph and colour by CTStatus 1 to 4; any other status leaves the
                // icon text as the recycled holder had it.
                documentViewHolder.flagIcon.setVisibility(View.GONE);
                if (documentListChildModel.getIsEasyAccess()) {
                    documentViewHolder.iconText.setText(getResources().getString(R.string.icon_star));
                    documentViewHolder.iconText.setTextColor(AppConstants.getColorCompat(getContext(), R.color.theme_blue));
                    if (documentListChildModel.getCTStatus() == 2) {
                        documentViewHolder.editIcon.setVisibility(View.GONE);
                        documentViewHolder.flagIcon.setVisibility(View.VISIBLE);
                    } else if (documentListChildModel.getCTStatus() == 3) {
                        documentViewHolder.editIcon.setVisibility(View.GONE);
                    }
                } else {
                    switch (documentListChildModel.getCTStatus()) {
                        case 1:
                            documentViewHolder.iconText.setText(getString(R.string.icon_check));
                            documentViewHolder.iconText.setTextColor(AppConstants.getColorCompat(getContext(), R.color.theme_blue));
                            break;
                        case 2:
                            documentViewHolder.editIcon.setVisibility(View.GONE);
                            documentViewHolder.flagIcon.setVisibility(View.VISIBLE);
                            documentViewHolder.iconText.setText(getString(R.string.icon_flag1));
                            documentViewHolder.iconText.setTextColor(AppConstants.getColorCompat(getContext(), R.color.red));
                            break;
                        case 3:
                            documentViewHolder.iconText.setText(getString(R.string.icon_process1));
                            documentViewHolder.iconText.setTextColor(AppConstants.getColorCompat(getContext(), R.color.theme_grey));
                            documentViewHolder.editIcon.setVisibility(View.GONE);
                            break;
                        case 4:
                            documentViewHolder.iconText.setText(getString(R.string.icon_process1));
                            documentViewHolder.iconText.setTextColor(AppConstants.getColorCompat(getContext(), R.color.theme_grey));
                            break;
                    }
                }

                String doctorName = ((DocumentListChildModel) documents.get(position)).getDr_Name();

                // Long doctor names are cut to 22 characters plus '...'. A 30-character name shows
                // as 25 characters, and a name of exactly 22 also gets the dots.
                if (doctorName.length() >= 22) {
                    doctorName = doctorName.substring(0, 22) + "...";
                }
                (documentViewHolder.checkBox).setTag(position);
                // Keeps the uploaded-on text set by the date branch.
                if (!documentViewHolder.doctorNameText.getText().toString().contains("Uploaded"))
                    documentViewHolder.doctorNameText.setText(doctorName);
                documentViewHolder.hospitalNameText
                        .setText(((DocumentListChildModel) documents.get(position)).getLabName());
                documentViewHolder.reportNameText.setText(documentListChildModel.getDocumentType());

                try {
                    // Status 1 and 2 rows show the stored date as it is. Other rows show an empty
                    // date for 'NA', in any case, and the stored date otherwise.
                    if ((documentListChildModel.getCTStatus() == 1 || documentListChildModel.getCTStatus() == 2)) {
                        documentViewHolder.dateText.setText(documentListChildModel.getDate());
                    } else {
                        if (documentListChildModel.getDate().equalsIgnoreCase("NA"))
                            documentViewHolder.dateText.setText("");
                        else{
                            documentViewHolder.dateText.setText(documentListChildModel.getDate());
                        }
                    }

                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                }
                // Applied last, after the listener and tag are in place.
                documentViewHolder.checkBox.setChecked(((DocumentListChildModel) documents.get(position)).isChecked());

            } else if (viewHolder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        /**
         * Inflates the document row layout, with the app font applied to its views, for
         * TYPE_DOCUMENT, or the loading layout for TYPE_LOADING.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_DOCUMENT) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                View itemView = layoutInflater.inflate(R.layout.doc_search_result_layout, parent, false);
                ViewGroup viewGroup = itemView.findViewById(R.id.parent);
                AppConstants.applyFontRecursively(viewGroup);
                return new DocumentViewHolder(itemView);
            } else if (viewType == TYPE_LOADING) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                View view = layoutInflater.inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }

            return null;
        }
    }

    /**
     * Handles the cloud-credential reply. It stores the identity id, region, endpoint and token in
     * the application class and then downloads selectedDocumentId. A failed call shows a network
     * toast while the fragment is still attached; an unsuccessful or empty response does nothing.
     */
    class AwsTokenCallback implements Callback {
        final SearchResultFragment fragment;

        AwsTokenCallback(SearchResultFragment searchResultFragment) {
            this.fragment = searchResultFragment;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (this.fragment.getActivity() != null) {
                ToastHelper.getInstance().show(this.fragment.getActivity(), this.fragment.getString(R.string.alert_network_error));
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            GetAWSTokenResponseModel awsTokenResponse;
            if (response.isSuccessful() && response.body() != null) {
                try {
                    new GetAWSTokenResponseModel();
                    awsTokenResponse = new Gson().fromJson((String)response.body(), GetAWSTokenResponseModel.class);
                    if (awsTokenResponse.isError()) {
                        ToastHelper.getInstance().show(this.fragment.getActivity(), awsTokenResponse.getMessage());
                        return;
                    } else if (awsTokenResponse.Result != null) {
                        DriefCaseApplication.setIdentityId(awsTokenResponse.Result.CognitoIdentityId);
                        DriefCaseApplication.lastPassId = awsTokenResponse.Result.AwsCognitoRegion;
                        DriefCaseApplication.lastPassSerial = awsTokenResponse.Result.AwsS3Endpoint;
                        DriefCaseApplication.setAuthToken(awsTokenResponse.Result.CognitoToken);
                        // The download starts only after all four credential values are stored.
                        this.fragment.requestDocumentDownload(this.fragment.selectedDocumentId);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                    return;
                }
            }
        }
    }

    /**
     * Handles the download-link reply. It hides the progress loader on success and failure alike,
     * shows the spinner, and starts one DownloadFileService per file, each with its own receiver
     * pointing back to this fragment.
     */
    class DownloadCallback implements Callback {
        final SearchResultFragment fragment;

        DownloadCallback(SearchResultFragment searchResultFragment) {
            this.fragment = searchResultFragment;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            ProgressLoader.getInstance().hide();
        }

        @Override
        public void onResponse(Call call, Response response) {
            ProgressLoader.getInstance().hide();
            if (response.isSuccessful() && response.body() != null) {
                try {
                    new DownloadDocumentResponseModel();
                    DownloadDocumentResponseModel downloadDocumentResponseModel = new Gson().fromJson((String)response.body(), DownloadDocumentResponseModel.class);
                    if (downloadDocumentResponseModel.isError()) {
                        ToastHelper.getInstance().show(this.fragment.getActivity(), downloadDocumentResponseModel.getMessage());
                        return;
                    }
                    try {
                        // Shows the spinner only when it exists and is not already showing.
                        if (!(this.fragment.spinnerDialog == null || this.fragment.spinnerDialog.isShowing())) {
                            this.fragment.spinnerDialog.show();
                        }
                    } catch (Exception e) {
                        AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                    }
                    // A null Result shows the invalid toast; an empty link list does nothing more.
                    if (downloadDocumentResponseModel.Result == null) {
                        ToastHelper.getInstance().show(this.fragment.getActivity(), this.fragment.getString(R.string.Invalid));
                        return;
                    } else if (downloadDocumentResponseModel.Result.documentDownloadLinkList.size() > 0) {
                        // When the first path of the first link contains 'pdf', only that file is
                        // requested, with TotalFileCount set to the path count and
                        // TotalFileDownloadCount set to 1, and the method returns.
                        if (downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.get(0).contains("pdf")) {
                            this.fragment.downloadReceiver = new DownloadResultReceiver(new Handler());
                            this.fragment.downloadReceiver.setListener(this.fragment);
                            Intent intent = new Intent(Intent.ACTION_SYNC, null, this.fragment.getContext(), DownloadFileService.class);
                            intent.putExtra("DocumentPath", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.get(0));
                            intent.putExtra("receiver", this.fragment.downloadReceiver);
                            intent.putExtra("DocumentID", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentId);
                            intent.putExtra("BucketName", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).BucketName);
                            intent.putExtra("TotalFileCount", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                            intent.putExtra("TotalFileDownloadCount", 1);
                            this.fragment.getActivity().startService(intent);
                            return;
                        }
                        // Otherwise each path of each link gets its own service start. index_count
                        // runs across all links, while TotalFileCount always uses the first link's
                        // path count. Example: links with 3 and 2 paths start five services
                        // numbered 0 to 4, each told the total is 3, and pendingCount ends at 2.
                        this.fragment.selectedIndex = 0;
                        int index_count = 0;
                        for (int i = 0; i < downloadDocumentResponseModel.Result.documentDownloadLinkList.size(); i++) {
                            int j = 0;
                            // j holds the next index and index the current one. Each pass uses
                            // index and sets j to index + 1, and the update copies j back, so
                            // paths 0 to size - 1 are each visited once.
                            for (int index = 0; j < downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).DocumentPath.size(); index = j) {
                                this.fragment.downloadReceiver = new DownloadResultReceiver(new Handler());
                                this.fragment.downloadReceiver.setListener(this.fragment);
                                Intent intent = new Intent(Intent.ACTION_SYNC, null, this.fragment.getContext(), DownloadFileService.class);
                                intent.putExtra("DocumentPath", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).DocumentPath.get(index));
                                intent.putExtra("receiver", this.fragment.downloadReceiver);
                                intent.putExtra("DocumentID", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).DocumentId);
                                intent.putExtra("BucketName", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).BucketName);
                                intent.putExtra("TotalFileCount", downloadDocumentResponseModel.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                                intent.putExtra("TotalFileDownloadCount", index_count);
                                index_count++;
                                this.fragment.getActivity().startService(intent);
                                j = index + 1;
                            }
                            this.fragment.pendingCount = downloadDocumentResponseModel.Result.documentDownloadLinkList.get(i).DocumentPath.size();
                        }
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }
        }
    }
}
