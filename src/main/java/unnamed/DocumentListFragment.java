/*
 * Shows one member's documents in a RecyclerView with an All Records tab and a Bookmarks tab,
 * loading them first from the local store and then syncing with the server. DocumentListLoadTask
 * reads the store off the UI thread, sorts the rows into documentList, rebuilds the adapter and,
 * after a plain local load, requests the server list. Server replies go to handleMemberDocDetails,
 * handleMemberDocsResponse or handleSharedMeResponse, which start ManipulateDocListTask,
 * MemberDocsToAccessTask or MergeDocListTask to write the store and reload. Opening a document
 * uses a local copy only when a secret key is stored and the download status is 13. Otherwise it
 * gets AWS credentials and download links, runs DownloadFileService, and onResultReceived starts a
 * viewer. Row selection lives in each model's checked flag and feeds the tag, delete, share and
 * care-context actions, while shared fields such as requestType, selectedDocs, pendingModel and
 * the pending flags tie each request to its later callback.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.DisplayImages;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.model.AddCareContextRequest;
import apps.driefcase.com.model.CheckAddCareContextStatusRequest;
import apps.driefcase.com.model.DocumentIdModel;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.requestmodels.DownloadDocumentRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.requestmodels.GetMemberDocumentDetailsRequestModel;
import apps.driefcase.com.requestmodels.RequestBaseModel;
import apps.driefcase.com.requestmodels.RequestGetDocumentName;
import apps.driefcase.com.requestmodels.UpdateDocumentDetailsRequestModel;
import apps.driefcase.com.responsemodels.CheckDocumentSharerResponseModel;
import apps.driefcase.com.responsemodels.DownloadDocumentResponseModel;
import apps.driefcase.com.responsemodels.GetMemberDocDetailsResponseModel;
import apps.driefcase.com.responsemodels.LoginResponseModel;
import apps.driefcase.com.responsemodels.ResponseBaseModel;
import apps.driefcase.com.service.DownloadFileService;
import apps.driefcase.com.service.DownloadResultReceiver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for displaying document list.
 */
public class DocumentListFragment extends Fragment implements HealthDetailListener, DocumentActionListener, AuthCallback, CareContextListener, DocumentDownloadListener, ActivityNavigator, DownloadResultReceiver.Listener {

    /**
     * Set by openDocument: true when a fragment is registered as the application's data requester,
     * false otherwise. Being static, the value is shared by every instance of this fragment.
     */
    public static boolean downloadPending = false;
    /**
     * Raised through setResumeRefreshPending and lowered by openDocument. onResume consumes it:
     * when it is true and the search box is empty, the flag is reset and the list is fetched again
     * from the server, or the bookmarked list in easy-access mode.
     */
    static boolean resumeRefreshPending;
    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Request code matched in onRequestPermissionsResult; when the first result is granted,
     * checkStorageAndLoad continues the pending share or open, otherwise resetDownloadFlag drops
     * the share request.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 2001;
    /**
     * Request code matched in onActivityResult, and only on API level R or newer, where all-files
     * access is read from Environment.isExternalStorageManager rather than from a permission
     * result.
     */
    public static final int STORAGE_PERMISSION_R = 2002;

    /**
     * isEasyAccessMode comes from the isEasyAccess argument and switches loading, title and
     * refreshes to the bookmarked list. isEasyAccessToggle is set by onBookmarkClicked and
     * consumed by handleTagResponse. The four pending flags are read by onTokenReceived, which
     * serves the first one set, in declaration order, and clears it.
     */
    boolean isEasyAccessMode = false, isEasyAccessToggle = false, isDeleteMode = false,
            pendingDocumentSubmit, pendingHealthIdFetch, pendingAddCareContext, pendingCareContextStatus;
    /**
     * documentCount is set by handleDownloadResponse to the first link's path count on the image
     * branch; documentDownloadCount is reset to zero once onResultReceived opens the image viewer.
     */
    int documentCount = 0;
    int documentDownloadCount = 0;
    /**
     * Created in onCreateView with this fragment passed as its listener, so health ids and
     * care-context results arrive through this fragment's callback methods.
     */
    HealthDetailApi careContextApi;
    /**
     * Local document store taken from the application in onCreateView; it is read and written both
     * on the UI thread and inside the doInBackground methods of the tasks below.
     */
    private LocalDocumentStore documentDb;
    /**
     * Built by the link dialog's save button and sent from onTokenReceived once
     * pendingAddCareContext is seen; it lives in a field because the token arrives in a later
     * callback.
     */
    AddCareContextRequest addCareContextRequest;
    /**
     * Built in onCareContextAdded from the returned request id and display text; onTokenReceived
     * resends it when pendingCareContextStatus is set, and onCareContextStatusSuccess reads its
     * ids to mark rows as linked.
     */
    CheckAddCareContextStatusRequest checkCareContextRequest;

    /**
     * Its text drives the adapter filter; clearing it reloads the whole list from the local store,
     * and onResume refreshes only while it is empty.
     */
    EditText etSearch;
    LinearLayout progressBarLayout;
    private LinearLayout filterLayout;
    private LinearLayout panelLayout;
    private LinearLayout linkToPhrLayout;
    RecyclerView recyclerView;
    ImageView icShare, icTag, icDelete, closeTooltip;
    TextView tvSelectedDocumentCount, tooltipText;

    /**
     * Taken from getContext in onCreateView and used for intents, dialogs and service starts;
     * several toasts cast it to Activity, so the fragment is expected to be hosted by an Activity.
     */
    Context context;

    /**
     * Set by onShareClicked. checkStorageAndLoad uses it to choose between the share or delete
     * work and reopening pendingModel; resetDownloadFlag and onResume lower it again.
     */
    private boolean downloadRequested = false;
    /**
     * Set only through setDeleteMode; while true, processSelectedDocs and checkStorageAndLoad
     * delete the "-dec" files of selectedDocs instead of opening the share dialog.
     */
    private boolean deleteRequested = false;
    /**
     * fetchDocumentList stores 1 for a request that carries the stored last-updated date and 2 for
     * status "3"; onResponse branches on 4 to 7, and the response callbacks read it through
     * getRequestType.
     */
    private int requestType;

    private TabLayout tabs;

    /**
     * Document targeted by the latest onSelectDocument or bookmark toggle; checkStorageAndLoad
     * reopens it, and handleTagResponse and handleUnshareResponse update it and redraw its row by
     * getIndex.
     */
    DocumentListChildModel pendingModel;
    private String memberId;
    /**
     * Written just before fetchAwsToken so AwsTokenCallback knows which document to request once
     * the AWS credentials are stored.
     */
    private String documentIdToDownload;

    /**
     * Full-screen link dialog built by openLinkCareContextDialog; a new one replaces any still
     * showing, and the add and status callbacks dismiss it.
     */
    Dialog careContextDialog;
    /**
     * Header text delivered through onCareContextReceived and prefilled in the next link dialog;
     * the dialog's save button refuses an empty header.
     */
    String careContextText = "";
    /**
     * healthId follows the spinner selection in the link dialog and referenceNumber holds the
     * trimmed header saved there; onCareContextAdded copies both into the status request.
     */
    String healthId = "";
    String referenceNumber = "";
    /**
     * Id wrappers for the checked rows, rebuilt by onLinkClicked and emptied again as soon as a
     * checked row has a type outside documentTypes.
     */
    ArrayList<DocumentIdModel> careContextDocs = new ArrayList<>();
    /**
     * Row count of the navigation snapshot, set together with allDocuments when a document is
     * opened or its secondary action runs.
     */
    private int selectedCount;
    /**
     * Snapshot of the rows the adapter displays, taken when a document is opened and after each
     * local load, and returned by getAllDocuments; setAllDocuments stores the given reference as
     * it is.
     */
    private ArrayList<DocumentListChildModel> allDocuments;
    /**
     * myDocuments, inProcessDocs and failedDocs are filled from the local store by
     * DocumentListLoadTask; filteredEasyAccessDocs is the bookmarked subset of myDocuments that
     * the search filter uses on the bookmarks tab.
     */
    private ArrayList<DocumentListChildModel> myDocuments;
    private ArrayList<DocumentListChildModel> filteredEasyAccessDocs;
    private ArrayList<DocumentListChildModel> sharedDocs;
    private ArrayList<DocumentListChildModel> inProcessDocs;
    private ArrayList<DocumentListChildModel> failedDocs;
    /**
     * Master list shown on the All Records tab: dated rows newest first, then undated rows, then
     * any placeholder rows. Each model's checked flag holds the selection that the tag, delete,
     * share and link actions read.
     */
    private ArrayList<DocumentListChildModel> documentList;
    /**
     * Working subset rebuilt by each action from the checked rows of documentList, or a single row
     * for a bookmark toggle; processSelectedDocs and checkStorageAndLoad read it later for the
     * "-dec" cleanup.
     */
    private ArrayList<DocumentListChildModel> selectedDocs;
    /**
     * True while the bookmarks tab is shown; the search watcher and DocumentListLoadTask use it to
     * choose between the bookmarked rows and the full list.
     */
    private boolean isEasyAccessTab = false;
    /**
     * Elapsed-realtime value of the last accepted link tap, compared against the next tap to
     * ignore those within 1.5 seconds.
     */
    private long lastClickTime = 0L;
    /**
     * Bookmarked rows of documentList, rebuilt whenever tab position 1 is selected, scrolled to
     * rest, reloaded or refreshed after a tag reply.
     */
    private ArrayList<DocumentListChildModel> bookmarkDocs;
    private LinearLayout adViewParent;
    private String memberName;
    LinearLayout tooltipLayout;

    /**
     * Model whose open is in progress; onDocumentOpened compares against it by reference, and it
     * is set back to null when a viewer starts or the fetch fails.
     */
    private DocumentListChildModel selectedModel;
    /**
     * Receiver put into the DownloadFileService intent; handleDownloadResponse creates a new one
     * for each service start, and each reports to onResultReceived.
     */
    private DownloadResultReceiver downloadReceiver;
    /**
     * The ItemTouchHelper currently attached, kept so that setupSwipeActions can detach it before
     * attaching a new one.
     */
    private ItemTouchHelper swipeHelper;

    private FirebaseAnalytics firebaseAnalytics;
    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Set in onDestroy; DocumentListLoadTask then skips the server fetch that normally follows a
     * local load.
     */
    boolean isDestroyed;
    /**
     * Upper-case document types that may be linked to a care context; initDocumentTypes fills it
     * and onLinkClicked compares each checked row's type, upper-cased in Locale.ROOT, against it.
     */
    ArrayList<String> documentTypes = new ArrayList<>();
    private DocumentsListAdapter documentAdapter;
    /**
     * Last dialog built by showErrorDialog.
     */
    private MessageDialog errorDialogHelper;
    /**
     * Tag dialog built by showTagDialog or showTagDialogFor; their confirm callbacks read the tag
     * text back from this field.
     */
    private ActionPopup tagDialog;
    private MarkErrorDialog markErrorDialog;
    private String adUnitId;
    /**
     * Keeps loadBannerAd from adding a second AdView when the list turns out empty more than once.
     */
    private boolean adLoaded = false;
    RelativeLayout saveProgressLayout;
    Button saveButton;
    /**
     * Both fields come from CleverTapAPI.getDefaultInstance. clevertapEvents is used without a
     * null check, while clevertapApi starts null and every use checks it, so events sent through
     * it are skipped if its setup in onCreateView threw.
     */
    private com.clevertap.android.sdk.CleverTapAPI clevertapEvents;
    private com.clevertap.android.sdk.CleverTapAPI clevertapApi = null;

    /**
     * Click handler for delete action.
     *
     * @param view Source view.
     */
    private void onDeleteClicked(View view) {
        confirmDelete();
    }

    /**
     * Shows a banner in place of the list; callers invoke it only when documentList is empty. The
     * in-app ad configuration is scanned for the first enabled entry of the empty-locker banner
     * type, and with no match nothing changes. A match hides the list, shows the ad container and,
     * on the first call only, adds a medium-rectangle AdView for the configured unit id and loads
     * it.
     */
    private void loadBannerAd() {
        try {
            boolean adFound = false;
            // With no ad configuration adFound stays false and the list keeps its current
            // visibility.
            if (DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray adArray = DriefCaseApplication.getInAppAdConfigs();
                for (int itr = 0; itr < adArray.length(); itr++) {
                    JSONObject adObj = adArray.getJSONObject(itr);
                    // The type comparison ignores case; an absent key makes getString or
                    // getBoolean throw JSONException, which the outer catch logs without changing
                    // any view.
                    if (adObj.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.locker.empty.locker") &&
                            adObj.getBoolean("is_enabled") == true) {
                        adFound = true;
                        adUnitId = adObj.getString("ad_unit_id");
                        break;
                    }
                }
            }

            if (adFound) {
                try {
                    swipeRefresh.setVisibility(View.GONE);
                    adViewParent.setVisibility(View.VISIBLE);

                    if (!adLoaded) {
                        adLoaded = true;
                        AdView adViews = new AdView(context);
                        adViews.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        adViews.setAdUnitId(adUnitId);
                        adViewParent.addView(adViews);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adViews.loadAd(adRequest);
                        // A failed load hides the ad container and shows the list again, so an
                        // empty list does not leave a blank area; opening the ad keeps the ad
                        // container in front.
                        adViews.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                AppUtils.logMessage("DocumentListFragment", "onAdFailedToLoad: " + loadAdError.getMessage());
                                adViewParent.setVisibility(View.GONE);
                                swipeRefresh.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                swipeRefresh.setVisibility(View.GONE);
                                adViewParent.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while building the AdView restores the list and hides the ad
                    // container.
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    adViewParent.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Click handler for tag action.
     *
     * @param view Source view.
     */
    private void onTagClicked(View view) {
        // Collects the checked rows: one row opens the tag dialog for that document id, several
        // open the general tag dialog, none shows a toast. Either dialog confirms through
        // updateDocumentDetails with operation "2", which gathers the checked rows again from
        // documentList.
        selectedDocs = new ArrayList<>();
        for (int k = 0; k < documentList.size(); k++) {
            if (documentList.get(k).isChecked()) {
                selectedDocs.add(documentList.get(k));
            }
        }
        if (selectedDocs.size() > 0) {
            if (selectedDocs.size() == 1) {
                showTagDialogFor(selectedDocs.get(0).getDocumentId());
            } else {
                showTagDialog();
            }
        } else {
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }

    /**
     * Click handler for filter button.
     *
     * @param view Source view.
     */
    private void onFilterClicked(View view) {
        // Clearing the bookmarks-tab flag makes the search watcher filter against myDocuments the
        // next time the text changes.
        isEasyAccessTab = false;
        firebaseAnalytics.logEvent("advance_search_document_filter_clicked", new Bundle());
        clevertapEvents.pushEvent("Advance Search Document Filter Clicked");
        // The previous advanced search selection is dropped and the trimmed search text passed as
        // searchText, so the advanced search screen starts from the current query.
        DriefCaseApplication.advancedSearchSelection = null;
        Bundle b = new Bundle();
        b.putString("searchText", etSearch.getText().toString().trim());
        Fragment fragment = new AdvanceSearchFragment();
        fragment.setArguments(b);
        // Without a live navigation activity the fragment cannot be swapped in, so that activity
        // is started instead and the advanced search screen is not opened.
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().loadFragment(fragment);
        } else {
            context.startActivity(new Intent(context, AppNavigationActivity.class));
        }
    }

    /**
     * Click handler for upload button.
     *
     * @param view Source view.
     */
    private void onUploadClicked(View view) {
        // The upload screen belongs to the navigation activity; without an instance an error toast
        // is shown and the activity started again.
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().openUploadScreen();
        } else {
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.something_went_wrong));
            context.startActivity(new Intent(context, AppNavigationActivity.class));
        }
    }

    /**
     * Click handler for share button.
     *
     * @param view Source view.
     */
    private void onShareClicked(View view) {
        // The flag marks a share request; setDeleteMode(false) then collects the checked rows and
        // opens the share dialog, or shows a toast when none is checked.
        downloadRequested = true;
        setDeleteMode(Boolean.FALSE);
    }

    /**
     * Click handler for back button.
     *
     * @param view Source view.
     */
    private void onBackClicked(View view) {
        // Back handling is delegated to the navigation activity; without an instance that activity
        // is started again.
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().onBackNavigation();
        } else {
            startActivity(new Intent(context, AppNavigationActivity.class));
        }
    }

    /**
     * Click handler for link with care context button.
     *
     * @param view Source view.
     */
    private void onLinkClicked(View view) {
        // Ignore repeated taps within 1.5 seconds
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Both lists are rebuilt on every tap. One checked row with a type outside documentTypes
        // aborts the whole link with a toast, even if the others pass; for example checked
        // PRESCRIPTIONS and OP CONSULTATION rows pass, but adding a row of any other type blocks
        // all of them.
        careContextDocs = new ArrayList<>();
        selectedDocs = new ArrayList<>();
        boolean isValidDocument = true;
        for (int x = 0; x < documentList.size(); x++) {
            if (documentList.get(x).isChecked()) {
                AppUtils.logMessage("DocumentListFragment", "getDocumentType(): "+documentList.get(x).getDocumentType().toUpperCase());
                if (!documentTypes.contains(documentList.get(x).getDocumentType().toUpperCase(Locale.ROOT))) {
                    isValidDocument = false;
                    careContextDocs = new ArrayList<>();
                    break;
                }
                selectedDocs.add(documentList.get(x));
                DocumentIdModel docobj = new DocumentIdModel();
                docobj.setDocumentID(documentList.get(x).getDocumentId());
                careContextDocs.add(docobj);
            }
        }
        AppUtils.logMessage("DocumentListFragment", "isValidDocument: "+isValidDocument);
        if (!isValidDocument) {
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Only_health_documents_can_be_linked));
            return;
        }

        if (!selectedDocs.isEmpty()) {
            // The true flag, the document ids and memberId go to the health API; this fragment was
            // passed as the API's listener, and its onHealthIdsReceived opens the link dialog with
            // the ids it receives.
            careContextApi.getUserHealthIdList(true, careContextDocs, memberId);
        } else {
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }

    /**
     * Click handler for pull-to-refresh.
     */
    private void onRefreshRequested() {
        // setText("") runs the search watcher, whose afterTextChanged starts a load task for empty
        // text; the explicit task here reloads from the local store as well, and onPostExecute
        // stops the refresh spinner and then syncs with the server.
        etSearch.setText("");
        new DocumentListLoadTask(false).execute("");
    }

    public void showErrorDialog(Activity context, String sError) {
        // Both callbacks are empty, so the dialog only informs the user.
        errorDialogHelper = new MessageDialog(context, sError, new DialogCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });
        errorDialogHelper.showDialog();
    }

    /**
     * While the application's migration flag is unset, three folders with differently cased names
     * under the files directory are deleted, including the .DRiefcase folder that downloads are
     * later written to, and then the flag is set. Afterwards it resumes whatever waited for
     * storage access: a share or delete request when downloadRequested is set, otherwise reopening
     * pendingModel.
     */
    private void checkStorageAndLoad() {
        if (!DriefCaseApplication.isMigrated()) {
            String filesAbsolutePath = getActivity().getFilesDir().getAbsolutePath();
            File oldFile = new File(filesAbsolutePath, ".DRiefcase");
            if (oldFile.exists()) {
                deleteRecursively(oldFile);
            }
            oldFile = new File(filesAbsolutePath, ".DriefCase");
            if (oldFile.exists()) {
                deleteRecursively(oldFile);
            }
            oldFile = new File(filesAbsolutePath, ".Driefcase");
            if (oldFile.exists()) {
                deleteRecursively(oldFile);
            }
            DriefCaseApplication.setMigrated(true);
        }

        // With deleteRequested false the checked rows are collected and the share dialog opened;
        // with it true each selected document's "-dec" files are deleted from that document's
        // folder.
        if (downloadRequested) {
            if (!deleteRequested) {
                selectedDocs = new ArrayList<>();
                for (int i = 0; i < documentList.size(); i++) {
                    if (documentList.get(i).isChecked()) {
                        selectedDocs.add(documentList.get(i));
                    }
                }
                if (selectedDocs.size() > 0) {
                    showShareDocumentsDialog();
                } else {
                    ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_select_atleast_one_document));
                }
            } else {
                for (int i = 0; i < selectedDocs.size(); i++) {
                    String filesAbsolutePath = getActivity().getFilesDir().getAbsolutePath();
                    File file = new File(filesAbsolutePath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + selectedDocs.get(i).getDocumentId());
                    File[] files = file.listFiles();
                    if (file.exists()) {
                        for (int j = 0; j < files.length; j++) {
                            if (files[j].getName().contains("-dec")) {
                                files[j].delete();
                            }
                        }
                    }
                }
            }
        } else {
            // On the call from initDocuments pendingModel is still null unless a row was chosen
            // earlier; after a permission grant this reopens the document chosen through
            // onSelectDocument.
            if (pendingModel != null) {
                openDocument(pendingModel);
            }
        }
    }

    /**
     * Clear download/delete request flags.
     */
    private void resetDownloadFlag() {
        // Only the share request is dropped; deleteRequested keeps its value.
        if (downloadRequested) {
            downloadRequested = false;
        }
    }

    /**
     * Deletes depth first: subfolders are emptied through recursion, plain files deleted, then the
     * folder itself. When listFiles returns null, as it does for a plain file or an unreadable
     * folder, it returns true without deleting anything. The result reflects only the final delete
     * of the given folder, nested results are ignored, and a path that does not exist returns
     * false.
     */
    public static boolean deleteRecursively(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (null == files) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        return (directory.delete());
    }

    /**
     * Asks the user to confirm deleting the selected documents.
     */
    private void confirmDelete() {
        // Confirming sends operation "3" for the checked rows through updateDocumentDetails; the
        // rows change only after the server reply and a later reload, so notifyDataSetChanged here
        // just redraws the current rows.
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                updateDocumentDetails("3", "", "");
                documentAdapter.notifyDataSetChanged();
            }
        };

        String message = getString(R.string.are_you_sure_you_want_to_delete);

        ConfirmDialog dlg = new ConfirmDialog(context, callback, message);
        dlg.setTitle(getString(R.string.delete));
        dlg.setPositiveButtonText(getString(R.string.delete));
        dlg.showDialog();
    }

    /**
     * Click handler for the tooltip close button.
     *
     * @param view Source view.
     */
    private void onTooltipCloseClicked(View view) {
        tooltipLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the in-process tooltip at most once per calendar day and only while inProcessDocs has
     * rows. The stored string is compared with today's date formatted as dd/MM/yyyy in Locale.US;
     * when they differ the tooltip is brought to the front and today's string stored, so later
     * calls that day do nothing.
     */
    public void showTooltipIfNeeded() {
        String new_date = DriefCaseApplication.readPrefString("tooltipDate");
        final DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Date date = new Date();
        AppUtils.logMessage("tooltip date", new_date);
        if (inProcessDocs != null && inProcessDocs.size() > 0) {
            if (!new_date.equals(df.format(date))) {
                tooltipLayout.setVisibility(View.VISIBLE);
                tooltipLayout.bringToFront();
                DriefCaseApplication.putStringPref("tooltipDate", df.format(date));
            }
        }
    }

    /**
     * Clear selection from all documents and update the UI.
     */
    public void clearSelection() {
        // Unchecks every row of documentList; bookmarkDocs holds the same model objects, so
        // bookmark rows clear too, and updateSelectionPanel then hides the action panel.
        if (documentList != null) {
            for (int i = 0; i < documentList.size(); i++) {
                if (documentList.get(i).isChecked()) {
                    documentList.get(i).setIsChecked(false);
                }
            }
        }
        updateSelectionPanel();
    }

    @Override
    public void onDocumentOpened(DocumentListChildModel selectedDocument) {
        // Tapping the model that is already selected does nothing. selectedModel is cleared where
        // a viewer is started or the document cannot be fetched; until then further taps on that
        // item are ignored.
        if(selectedModel != selectedDocument) {
            // The loader shown here is hidden by onResultReceived, by AwsTokenCallback.onFailure,
            // or by the offline and low-space branches of openDocument.
            selectedModel = selectedDocument;
            LoaderManager.getInstance().showLoader();

            // A copy of the adapter's displayed rows becomes the navigation snapshot, with the
            // tapped row's getIndex as the navigator's current position and the row count as
            // selectedCount.
            allDocuments = new ArrayList<>();
            allDocuments.addAll(documentAdapter.getDisplayedDocuments());

            final int pos = selectedDocument.getIndex();
            DocumentNavigator.setCurrentIndex(pos);
            setSelectedCount(allDocuments.size());
            setAllDocuments(allDocuments);

            openDocument(selectedDocument);
        }
    }

    /**
     * Retrieves AWS access tokens via {@link AuthTokenManager}.
     */
    public void fetchAwsToken() {
        // Works only online: after AuthTokenManager supplies a fresh bearer token, a token request
        // carrying the app user id is sent. AwsTokenCallback then stores the returned credentials
        // and calls downloadDocument with documentIdToDownload, so that field must be set before
        // this call.
        if (NetworkUtils.isConnected()) {
            GetAWSTokenId token = new GetAWSTokenId();
            token.UserId = DriefCaseApplication.getAppUserId();
            // The lambda forwards to a private method through self; the status code and message
            // are passed along but not used there.
            DocumentListFragment self = this;
            new AuthTokenManager(context, (authToken, statusCode, message) -> {
                self.fetchAwsTokenCall(token, authToken, statusCode, message);
            }
            ).refreshToken();
        } else {
            ToastHelper.getInstance().showToast((Activity) context, getString(R.string.alert_network_error));
        }
    }

    /**
     * Requests download links for one document. DocumentList holds a single wrapper with the given
     * id, and UserId is memberId, so links are asked for on behalf of the member whose list is
     * shown. The first request object exists only to construct the non-static inner
     * DocumentWrapper, which Java cannot create without an enclosing instance.
     */
    void downloadDocument(String identify) {
        DownloadDocumentRequestModel downloadDocRequest = new DownloadDocumentRequestModel();
        ArrayList<DownloadDocumentRequestModel.DocumentWrapper> docWrapperList = new ArrayList<DownloadDocumentRequestModel.DocumentWrapper>();
        DownloadDocumentRequestModel.DocumentWrapper docWrapper = downloadDocRequest.new DocumentWrapper();
        docWrapper.DocumentId = identify;
        docWrapperList.add(docWrapper);

        DownloadDocumentRequestModel downloadMultipleReq = new DownloadDocumentRequestModel();
        downloadMultipleReq.UserId = memberId;
        downloadMultipleReq.DocumentList = docWrapperList;
        AppUtils.logMessage("download Document Req", ValueRegistry.getInstance().toJson(downloadMultipleReq));
        DocumentListFragment self = this;
        new AuthTokenManager(getContext(), (authToken, statusCode, message) -> {
                    self.downloadDocumentCall(downloadMultipleReq, authToken, statusCode, message);
                }
        ).refreshToken();
    }

    /**
     * Stores the delete flag and runs processSelectedDocs, which either deletes the "-dec" files
     * of selectedDocs or opens the share dialog for the checked rows.
     */
    public void setDeleteMode(Boolean isDelete) {
        deleteRequested = isDelete;
        processSelectedDocs();
    }

    @Override
    public void onActionCancelled() {

    }

    /**
     * Shows the loader and, once a fresh bearer token arrives, asks the server for the document's
     * name; DocumentNameCallback handles the reply.
     */
    public void fetchDocumentName(String documentId) {
        RequestGetDocumentName downloadReq = new RequestGetDocumentName();
        downloadReq.DocumentId = documentId;
        AppUtils.logMessage("Get DocumentName Request", ValueRegistry.getInstance().toJson(downloadReq));
        LoaderManager.getInstance().showLoader();
        DocumentListFragment self = this;
        new AuthTokenManager(context, (authToken, statusCode, message) -> {
                    self.getDocumentNameCall(downloadReq, authToken, statusCode, message);
                }
        ).refreshToken();
    }

    /**
     * Sets two yes/no analytics user properties and matching CleverTap profile flags from the size
     * of documentList: above 1 both are yes, exactly 1 only the first, 0 both no. The size counts
     * every row, including the two placeholder rows DocumentListLoadTask appends once more than
     * three rows load, so four documents give a size of six.
     */
    public void logUploadStats() {
        Map<String, Object> uploadTags = new HashMap<String, Object>();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserId(DriefCaseApplication.getAppUserId());
        if(documentList.size() > 1) {

            uploadTags.put("Uploaded a Document", true);
            uploadTags.put("Uploaded Many Documents", true);

            firebaseAnalytics.setUserProperty("uploaded_a_document", "Yes");
            firebaseAnalytics.setUserProperty("uploaded_many_documents", "Yes");

        } else if(documentList.size() == 1) {

            uploadTags.put("Uploaded a Document", true);
            uploadTags.put("Uploaded Many Documents", false);

            firebaseAnalytics.setUserProperty("uploaded_a_document", "Yes");
            firebaseAnalytics.setUserProperty("uploaded_many_documents", "No");

        } else {

            uploadTags.put("Uploaded a Document", false);
            uploadTags.put("Uploaded Many Documents", false);

            firebaseAnalytics.setUserProperty("uploaded_a_document", "No");
            firebaseAnalytics.setUserProperty("uploaded_many_documents", "No");
        }

        clevertapApi.pushProfile(uploadTags);
    }

    /**
     * Parses the download-link reply and starts DownloadFileService. If the first path of the
     * first link contains "pdf", exactly one service starts for that path, with TotalFileCount set
     * to the first link's path count and TotalFileDownloadCount 1. Otherwise one service starts
     * per path across all links, each with its own receiver and a running count from 0; a first
     * link with three image paths starts three services counted 0, 1 and 2 with a total of 3.
     */
    public void handleDownloadResponse(String response) {
        AppUtils.logMessage("DownloadmultipleDoc Res", response);
        try {
            DownloadDocumentResponseModel downloadDocReponseMdl = new DownloadDocumentResponseModel();
            downloadDocReponseMdl = new Gson().fromJson(response, DownloadDocumentResponseModel.class);
            // An error reply only stops the loader.
            if (downloadDocReponseMdl.isError()) {
                // Stop progress loader
                LoaderManager.getInstance().hideLoader();
                return;
            }

            if (downloadDocReponseMdl.Result != null) {

                // Free space is checked before anything starts; when it is low only a toast is
                // shown.
                if (AppUtils.isFreeSpaceAvailable(getContext())) {
                    // An empty link list starts nothing.
                    if (!downloadDocReponseMdl.Result.documentDownloadLinkList.isEmpty()) {
                        if (downloadDocReponseMdl.Result.documentDownloadLinkList.get(0).DocumentPath.get(0).contains("pdf")) {
                            downloadReceiver = new DownloadResultReceiver(new Handler());
                            downloadReceiver.setListener(DocumentListFragment.this);
                            Intent intent = new Intent(Intent.ACTION_SYNC, null, context, DownloadFileService.class);
                            intent.putExtra("DocumentPath", downloadDocReponseMdl.Result.documentDownloadLinkList.get(0).DocumentPath.get(0));
                            intent.putExtra("receiver", downloadReceiver);
                            intent.putExtra("DocumentID", downloadDocReponseMdl.Result.documentDownloadLinkList.get(0).DocumentId);
                            intent.putExtra("BucketName", downloadDocReponseMdl.Result.documentDownloadLinkList.get(0).BucketName);
                            intent.putExtra("TotalFileCount", downloadDocReponseMdl.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                            intent.putExtra("TotalFileDownloadCount", 1);
                            context.startService(intent);
                            LoaderManager.getInstance().showLoader();
                        } else {
                            int TotalFileCount = 0;
                            for (int i = 0; i < downloadDocReponseMdl.Result.documentDownloadLinkList.size(); i++) {
                                for (int j = 0; j < downloadDocReponseMdl.Result.documentDownloadLinkList.get(i).DocumentPath.size(); j++) {
                                    downloadReceiver = new DownloadResultReceiver(new Handler());
                                    downloadReceiver.setListener(DocumentListFragment.this);
                                    Intent intent = new Intent(Intent.ACTION_SYNC, null, context, DownloadFileService.class);
                                    intent.putExtra("DocumentPath", downloadDocReponseMdl.Result.documentDownloadLinkList.get(i).DocumentPath.get(j));
                                    intent.putExtra("receiver", downloadReceiver);
                                    intent.putExtra("DocumentID", downloadDocReponseMdl.Result.documentDownloadLinkList.get(i).DocumentId);
                                    intent.putExtra("BucketName", downloadDocReponseMdl.Result.documentDownloadLinkList.get(i).BucketName);
                                    // The total always comes from the first link, while the
                                    // running count spans every link.
                                    intent.putExtra("TotalFileCount", downloadDocReponseMdl.Result.documentDownloadLinkList.get(0).DocumentPath.size());
                                    intent.putExtra("TotalFileDownloadCount",TotalFileCount);
                                    TotalFileCount++;
                                    context.startService(intent);
                                }
                            }
                            // Records the first link's path count once all services are started.
                            documentCount = downloadDocReponseMdl.Result.documentDownloadLinkList.get(0).DocumentPath.size();
                            LoaderManager.getInstance().showLoader();
                        }
                    }
                } else {
                    ToastHelper.getInstance().showToast(getActivity(), "Storage Space Running Out!");
                }
            } else {
                ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Invalid));
            }
        } catch (Exception ex) {
            // Parse or index failures, such as a link with no paths, are logged and the loader is
            // hidden.
            AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
            // Stop progress loader
            LoaderManager.getInstance().hideLoader();
        }
    }

    /**
     * Returns the row count of the latest navigation snapshot.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Receives each DownloadFileService result, with pos as the result code, and hides the loader
     * every time. For a PDF path only result 13 starts the PDF viewer with the stored secret key.
     * For images the viewer opens only when the reported ImageDownloadCount equals TotalFileCount;
     * with a total of 3, results reporting 1 or 2 only hide the loader.
     */
    @Override
    public void onResultReceived(int pos, Bundle bundle) {
        String DocumentID = bundle.getString("DocumentID");
        File pdfPath = new File((bundle.getString("pdfFile")));
        int TotalFileCount = bundle.getInt("TotalFileCount");
        int ImageDownloadCount = bundle.getInt("ImageDownloadCount");

        // Stop progress loader
        LoaderManager.getInstance().hideLoader();

        // The branch depends only on whether the pdfFile path contains "pdf".
        if (pdfPath.getPath().contains("pdf")) {

            if (pos == 13) {

                selectedModel = null;

                if (clevertapApi != null)
                    clevertapApi.pushEvent("View Documents");

                Intent intent = new Intent(context, PdfViewerActivity.class);
                intent.putExtra("pdfFilePath", pdfPath.getPath());
                intent.putExtra("pdfSecretKey", documentDb.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), DocumentID));
                // totalDocuments counts inProcessDocs plus myDocuments, leaving out failed rows
                // and placeholders.
                intent.putExtra("totalDocuments", inProcessDocs.size() + myDocuments.size());
                context.startActivity(intent);
            }

        } else {

            AppUtils.logMessage("TotalCount", " " + TotalFileCount + " Download Count " + ImageDownloadCount);
            if (TotalFileCount == ImageDownloadCount) {
                documentDb.clearDocumentStatus(DocumentID);
                // Storing pos as the download status lets openDocument reuse the local copy next
                // time, since it opens locally only when that status is 13.
                documentDb.updateDownloadStatus(DocumentID, DriefCaseApplication.getAppUserId(), pos);
                if(clevertapApi != null)
                    clevertapApi.pushEvent("View Documents");

                selectedModel = null;

                Intent intent = new Intent(context, DisplayImages.class);
                intent.putExtra("DocumentID", DocumentID);
                intent.putExtra("Groupname", "");
                intent.putExtra("mMemberName", memberName);
                context.startActivity(intent);
                documentDownloadCount = 0;
            }
        }
    }

    /**
     * Returns the navigation snapshot itself, as a raw ArrayList, without copying it.
     */
    public ArrayList getAllDocuments() {
        return allDocuments;
    }

    /**
     * Inflate UI, initialize services, configure bindings, preload data, and register listeners.
     *
     * @param inflater          The LayoutInflater object that can be used to inflate
     *                          any views in the fragment,
     * @param container         If non-null, this is the parent view that the fragment's
     *                          UI should be attached to.  The fragment should not add the view itself,
     *                          but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                          from a previous saved state as given here.
     * @return Root view of the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View documentsListView = inflater.inflate(R.layout.documents_list, container, false);
        // The host context is registered with the application before any view work starts.
        DriefCaseApplication.setHostContext(getContext());
        try {
            // A font failure is only logged so it cannot stop the screen from building.
            AppConstants.applyFontRecursively((ViewGroup) documentsListView.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }
        context = this.getContext();
        adViewParent = documentsListView.findViewById(R.id.adViewParent);
        // openDocument reads this registration back through getDataRequester().
        DriefCaseApplication.setDataRequester(this);
        documentDb = DriefCaseApplication.getAppStorage();
        // Every list that callbacks read is created before any listener, task or tab callback can
        // run.
        myDocuments = new ArrayList<>();
        filteredEasyAccessDocs = new ArrayList<>();
        sharedDocs = new ArrayList<>();
        inProcessDocs = new ArrayList<>();
        failedDocs = new ArrayList<>();
        documentList = new ArrayList<>();
        tabs = documentsListView.findViewById(R.id.tabs);
        tooltipLayout = documentsListView.findViewById(R.id.in_process_tooltip_layout);
        TextView tvUploadBtn = documentsListView.findViewById(R.id.tvUploadBtn);
        tvUploadBtn.setVisibility(View.VISIBLE);
        tvUploadBtn.setOnClickListener(this::onUploadClicked);
        closeTooltip = documentsListView.findViewById(R.id.close_tooltip);
        tooltipText = documentsListView.findViewById(R.id.in_process_tooltip_text);
        String noteMsg = context.getString(R.string.in_progress_doc_note1) + " " + DriefCaseApplication.getDocProcessingDaysInfo() + " " + context.getString(R.string.in_progress_doc_note2);
        tooltipText.setText(noteMsg);
        // Tab position 0 is All Records and position 1 is Bookmarks; the scroll listener, the tab
        // listener and handleTagResponse all depend on position 1.
        tabs.addTab(tabs.newTab().setText(getString(R.string.All_Records)));
        tabs.addTab(tabs.newTab().setText(getString(R.string.Bookmarks)));
        AppConstants.applyFontRecursively((ViewGroup) documentsListView.findViewById(R.id.tabs));

        // getArguments must be non-null. UserId becomes memberId, the member sent with every list,
        // download and update request, and UserName sets the title and the viewer's member name
        // extra.
        memberId = getArguments().getString("UserId", null);
        memberName = getArguments().getString("UserName", null);
        isEasyAccessMode = getArguments().getBoolean("isEasyAccess", false);
        // The health API receives this fragment as its listener.
        careContextApi = new HealthDetailApiImpl(getContext(), this);

        etSearch = documentsListView.findViewById(R.id.etSearch);
        filterLayout = documentsListView.findViewById(R.id.filter_layout);

        tvSelectedDocumentCount = documentsListView.findViewById(R.id.tvSelectedDocumentCount);
        icShare = documentsListView.findViewById(R.id.icShare);
        icTag = documentsListView.findViewById(R.id.icTag);
        icDelete = documentsListView.findViewById(R.id.icDelete);
        linkToPhrLayout = documentsListView.findViewById(R.id.linkToPHR);

        panelLayout = documentsListView.findViewById(R.id.panelLayout);

        progressBarLayout = documentsListView.findViewById(R.id.progressBarLayout);
        TextView tvModulname = documentsListView.findViewById(R.id.modulename);
        // The title is chosen in order: the default label, then the member name if it is not
        // blank, then the easy-access label, which wins in easy-access mode.
        tvModulname.setText(getString(R.string.my_documents));
        if (memberName != null && !memberName.trim().isEmpty()) {
            tvModulname.setText(memberName);
        }

        if (isEasyAccessMode) {
            tvModulname.setText(getString(R.string.easy_access));
        }

        ImageView btnBack = documentsListView.findViewById(R.id.backBtn);
        btnBack.setOnClickListener(this::onBackClicked);

        swipeRefresh = documentsListView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        clevertapEvents = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);

        // Must run after the icons, layouts and tabs above are looked up, because it attaches
        // listeners to them.
        bindClickListeners();

        recyclerView = documentsListView.findViewById(R.id.rv_DocumentList);
        // While position 1 is selected, each time scrolling comes to rest the bookmarks list and
        // its adapter are rebuilt, keeping the scroll position. Position 1 is treated as the
        // bookmarks view here, in handleTagResponse and
        // in the tab listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (tabs.getSelectedTabPosition() == 1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (bookmarkDocs == null) {
                        bookmarkDocs = new ArrayList<>();
                    }
                    bookmarkDocs.clear();
                    for (int i = 0; i < documentList.size(); i++) {
                        if (documentList.get(i).getIsEasyAccess()) {
                            bookmarkDocs.add(documentList.get(i));
                        }
                    }
                    progressBarLayout.setVisibility(View.GONE);
                    adViewParent.setVisibility(View.GONE);
                    // The state is saved before the new LinearLayoutManager is set, because
                    // setting a new manager discards the old one's state.
                    Parcelable listState = recyclerView.getLayoutManager() != null ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
                    documentAdapter = new DocumentsListAdapter(context, bookmarkDocs, DocumentListFragment.this, memberId, documentList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(documentAdapter);
                    if (listState != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
                    }
                    documentAdapter.setActionListener(DocumentListFragment.this);
                    if (documentList.isEmpty()) {
                        loadBannerAd();
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefresh.setVisibility(View.VISIBLE);
                            });
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });

        // Clevertap Integration
        try {
            // A failure is only logged and leaves clevertapApi null, which every later use checks.
            clevertapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(getContext());
            clevertapApi.enablePersonalization();
        } catch (Exception ex) {
            AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before filtering, the adapter's source is switched to the bookmarked subset of
                // myDocuments on the bookmarks tab or to myDocuments otherwise, and the filter
                // receives the raw text.
                if (documentAdapter != null) {
                    if (isEasyAccessTab) {
                        documentAdapter.setAllDocuments(filteredEasyAccessDocs);
                    } else {
                        documentAdapter.setAllDocuments(myDocuments);
                    }
                    documentAdapter.getFilter().filter(s.toString());
                }

                // Analytics fire only for trimmed queries longer than two characters: "ab" logs
                // nothing, while "abc" logs on every change.
                if (etSearch.getText().toString().trim().length() > 2) {
                    Bundle b = new Bundle();
                    b.putString("searchQuery", etSearch.getText().toString().trim());
                    Map<String, Object> tags = new HashMap<String, Object>();
                    tags.put("searchQuery", etSearch.getText().toString().trim());
                    firebaseAnalytics.logEvent("main_document_search", b);
                    clevertapEvents.pushEvent("Main Document Search", tags);
                }

                // Blank text reloads the list from the local store, which restores the unfiltered
                // adapter and then syncs with the server.
                if (s.toString().trim().isEmpty()) {
                    new DocumentListLoadTask(false).execute("");
                }
            }
        });

        // allDocuments starts empty so getAllDocuments does not return null before the first load.
        this.allDocuments = new ArrayList<>();
        // The type list is filled before any link tap can check against it.
        initDocumentTypes();
        initDocuments();
        return documentsListView;
    }

    /**
     * Starts with an empty documentList so panel counts and tab switches see no rows until the
     * load finishes. Offline the user is warned, but the local store still loads and the task then
     * skips the server fetch. checkStorageAndLoad runs right away, before the load task has
     * finished.
     */
    public void initDocuments() {
        documentList = new ArrayList<>();
        if (!NetworkUtils.isConnected()) {
            ToastHelper.getInstance().showToast(getActivity(), context.getResources().getString(R.string.alert_network_error));
        }
        new DocumentListLoadTask(false).execute("");
        checkStorageAndLoad();
    }

    /**
     * Appends to the field every time it runs, so a recreated view adds the same names again; the
     * contains check in onLinkClicked is unaffected.
     */
    public void initDocumentTypes() {
        documentTypes.add("IMMUNIZATION RECORD");
        documentTypes.add("PATHOLOGY - BLOOD / URINE / STOOL INVESTIGATIONS");
        documentTypes.add("OPTHALMIC / DENTAL PRESCRIPTIONS");
        documentTypes.add("RADIOLOGY - X-RAY / MRI / CT SCAN / ULTRASOUND");
        documentTypes.add("WELLNESS RECORD");
        documentTypes.add("INVESTIGATION CHART");
        documentTypes.add("DISCHARGE SUMMARY");
        documentTypes.add("HEALTH CHECK-UP");
        documentTypes.add("ENDOSCOPY");
        documentTypes.add("CARDIAC - ECG / STRESS TEST");
        documentTypes.add("PRESCRIPTIONS");
        documentTypes.add("OP CONSULTATION");
        documentTypes.add("OTHER DIAGNOSTICS");
        documentTypes.add("HEALTH DOCUMENT RECORD");
    }

    public void openDocument(DocumentListChildModel selectedDocument) {
        if (AppUtils.isFreeSpaceAvailable(context)) {
            String docName = "Document";
            if (selectedDocument != null) {
                // The application-wide document name is the doctor name, else the date, else
                // "Document".
                DriefCaseApplication.setDocumentName(selectedDocument.getDr_Name() != null && !selectedDocument.getDr_Name().trim().isEmpty()
                        ? selectedDocument.getDr_Name()
                        : selectedDocument.getDate() != null && !selectedDocument.getDate().trim().isEmpty() ? selectedDocument.getDate() : "Document");
            }
            // The registered requester is the fragment set in onCreateView. When present, the
            // adapter's displayed rows become allDocuments, downloadPending is raised, and
            // resumeRefreshPending and the advanced search state are cleared, so the next onResume
            // does not refetch unless the flag is raised again.
            DocumentListFragment saveOm = DriefCaseApplication.getDataRequester();

            if (saveOm != null) {
                AppUtils.logMessage("DocumentListFragment", "documentListAdapter.getmMyDoucumentsList().size()==@==> " + documentAdapter.getDisplayedDocuments().size());
                setAllDocuments(documentAdapter.getDisplayedDocuments());
                downloadPending = true;
                resumeRefreshPending = false;
                SearchResultFragment.documentEdited = false;
                DriefCaseApplication.setAdvanceSearchResult(null);
                DriefCaseApplication.advancedSearchSelection = null;

            } else {
                downloadPending = false;
            }
            AppUtils.logMessage("DocumentListFragment", "Download Doc Id = " + selectedDocument.getDocumentId());

            try {
                String filesAbsolutePath = null;
                // When detached from its activity, the fragment's context supplies the files
                // directory.
                if (getActivity() != null) {
                    filesAbsolutePath = getActivity().getFilesDir().getAbsolutePath();
                } else {
                    filesAbsolutePath = context.getFilesDir().getAbsolutePath();
                }
                File file = new File(filesAbsolutePath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + selectedDocument.getDocumentId());
                if (file.exists()) {
                    // Without a non-empty stored secret key the folder's files are deleted and the
                    // document downloaded again in the branch below.
                    if (documentDb.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), selectedDocument.getDocumentId()) != null
                            && !documentDb.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), selectedDocument.getDocumentId()).isEmpty()) {
                        if (file.length() > 0) {
                            File[] files = file.listFiles();
                            AppUtils.logMessage("DocumentListFragment", "else file.length: " + files.length);
                            if (files.length > 0) {
                                // Files with "-dec" in the path are deleted as they are met; the
                                // first other file decides the outcome and returns, so later files
                                // are not examined. For example a listing of a-dec then b deletes
                                // a-dec and opens or downloads based on b.
                                for (int i = 0; i < files.length; i++) {
                                    if (!files[i].getAbsolutePath().contains("-dec")) {
                                        // 13 is the result code that onReceiveResult compares
                                        // against and stores with updateDownloadStatus. Only with
                                        // status 13 is the local copy opened. Any other status
                                        // sets documentIdToDownload and calls fetchAwsToken again.
                                        if (documentDb.getDownloadStatus(selectedDocument.getDocumentId(), DriefCaseApplication.getAppUserId()) == 13) {
                                            // A path without "pdf" is treated as an image set;
                                            // DisplayImages receives the document id and name
                                            // rather than a file path.
                                            if (!files[i].getAbsolutePath().contains("pdf")) {
                                                if (clevertapApi != null)
                                                    clevertapApi.pushEvent("View Documents");
                                                if (selectedDocument.getDr_Name() != null && !selectedDocument.getDr_Name().trim().isEmpty()) {
                                                    docName = selectedDocument.getDr_Name();
                                                } else if (selectedDocument.getDate() != null && !selectedDocument.getDate().trim().isEmpty()) {
                                                    docName = selectedDocument.getDate();
                                                }

                                                selectedModel = null;
                                                Intent intent = new Intent(context, DisplayImages.class);
                                                intent.putExtra("DocumentID", selectedDocument.getDocumentId());
                                                intent.putExtra("DocumentName", docName);
                                                intent.putExtra("Groupname", "");
                                                intent.putExtra("mMemberName", memberName);
                                                context.startActivity(intent);
                                                return;
                                            }
                                            try {
                                                if (clevertapApi != null)
                                                    clevertapApi.pushEvent("View Documents");

                                                Intent intent = null;
                                                selectedModel = null;
                                                intent = new Intent(context, PdfViewerActivity.class);
                                                intent.putExtra("pdfFilePath", files[i].getAbsolutePath());
                                                intent.putExtra("pdfSecretKey", documentDb.getDownloadSecretKey(DriefCaseApplication.getAppUserId(), selectedDocument.getDocumentId()));
                                                intent.putExtra("totalDocuments", inProcessDocs.size() + myDocuments.size());
                                                // The viewer gets the file path and the stored
                                                // secret key.
                                                startActivity(intent);
                                                return;
                                            } catch (ActivityNotFoundException ex) {
                                                // If no viewer activity exists the error is logged
                                                // and the loop moves on to the next file.
                                                AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
                                            }
                                        } else {
                                            if (NetworkUtils.isConnected()) {
                                                documentIdToDownload = selectedDocument.getDocumentId();
                                                fetchAwsToken();
                                            } else {
                                                ToastHelper.getInstance().showToast(((Activity) context), getString(R.string.alert_network_error));
                                            }
                                            return;
                                        }
                                    } else {
                                        files[i].delete();
                                    }
                                }
                            } else {
                                // An empty folder listing leads straight to a fresh download.
                                AppUtils.logMessage("File lenght", "File Lenth");
                                documentIdToDownload = selectedDocument.getDocumentId();
                                fetchAwsToken();
                            }

                        } else {
                            // A zero length reported for the folder also leads to a fresh
                            // download.
                            AppUtils.logMessage("Folder", "Folder Lenth");
                            documentIdToDownload = selectedDocument.getDocumentId();
                            fetchAwsToken();
                        }
                    } else {
                        AppUtils.logMessage("DocumentListFragment", "Secrect key** null***");
                        if (NetworkUtils.isConnected()) {
                            // Children are deleted first because File.delete removes only empty
                            // folders.
                            if (file.isDirectory()) {
                                String[] children = file.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(file, children[i]).delete();
                                }
                                file.delete();
                            }
                            documentIdToDownload = selectedDocument.getDocumentId();
                            fetchAwsToken();
                        } else {
                            ToastHelper.getInstance().showToast(((Activity) context), getString(R.string.alert_network_error));
                        }
                    }
                } else if (NetworkUtils.isConnected()) {
                    documentIdToDownload = selectedDocument.getDocumentId();
                    fetchAwsToken();
                } else {
                    // With no folder and no connection the loader is hidden and selectedModel
                    // cleared so the row can be tapped again.
                    LoaderManager.getInstance().hideLoader();
                    selectedModel = null;
                    ToastHelper.getInstance().showToast(((Activity) context), getString(R.string.alert_network_error));
                }
            } catch (Exception e) {
                // Other failures are only logged.
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        } else {
            // Low space hides the loader and clears selectedModel before warning the user.
            LoaderManager.getInstance().hideLoader();
            selectedModel = null;
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Insufficient_space));
        }
    }

    /**
     * Remembers the model so checkStorageAndLoad can reopen it after a storage permission grant,
     * then opens it immediately.
     */
    public void onSelectDocument(DocumentListChildModel selectedDocument) {
        pendingModel = selectedDocument;
        openDocument(selectedDocument);
    }

    // Fetch base information from server
    public void fetchBaseInfo() {
        // Shows the loader and, once a fresh token arrives, requests the document types;
        // DocumentTypeCallback handles the reply. MergeDocListTask calls this after a merge when
        // online.
        RequestBaseModel base = new RequestBaseModel();
        AppUtils.logMessage(getClass().getSimpleName(), "<----#1---->");
        LoaderManager.getInstance().showLoader();
        DocumentListFragment self = this;
        new AuthTokenManager(context, (authToken, statusCode, message) -> {
                self.fetchBaseInfoCall(base, authToken, statusCode, message);
            }
        ).refreshToken();
    }

    // Fetch document list from server
    public void fetchDocumentList(String status) {
        // Status "3" sends only the member id and sets requestType 2. Any other status also sends
        // the last-updated date ManipulateDocListTask stored for this member and sets requestType
        // 1. isInProcessChanges is always true, and the progress bar shown here is hidden by the
        // next DocumentListLoadTask.
        GetMemberDocumentDetailsRequestModel getMemberDocDetailsReqMdl = new GetMemberDocumentDetailsRequestModel();

        if (status.equals("3")) {
            this.requestType = 2;
            getMemberDocDetailsReqMdl.UserId = memberId;
        }
        // set parameter
        else {
            getMemberDocDetailsReqMdl.LastUpdatedDate = DriefCaseApplication.readPrefString(memberId + AppConstants.KEY_LAST_UPDATED_DATE);
            requestType = 1;
            getMemberDocDetailsReqMdl.UserId = memberId;
        }

        getMemberDocDetailsReqMdl.isInProcessChanges = true;
        getMemberDocDetailsReqMdl.CTDocumentStatus = status;
        AppUtils.logMessage(getClass().getSimpleName(), "Get Doc List Req : " + ValueRegistry.getInstance().toJson(getMemberDocDetailsReqMdl));

        progressBarLayout.setVisibility(View.VISIBLE);
        DocumentListFragment self = this;
        new AuthTokenManager(context, (authToken, statusCode, message) -> {
            self.fetchDocumentListCall(getMemberDocDetailsReqMdl, authToken, statusCode, message);
        }
        ).refreshToken();
    }

    /**
     * Requests the member's bookmarked list with status "1". The last-updated date key is built
     * from the app user id rather than memberId, so every member shares one stored date.
     * DocumentListCallback handles the reply.
     */
    public void fetchEasyAccessDocumentList() {
        GetMemberDocumentDetailsRequestModel getMemberDocDetailsReqMdl = new GetMemberDocumentDetailsRequestModel();

        // set parameter
        getMemberDocDetailsReqMdl.UserId = memberId;
        getMemberDocDetailsReqMdl.LastUpdatedDate = DriefCaseApplication.readPrefString(DriefCaseApplication.getAppUserId() + AppConstants.KEY_EASY_ACCESS_UPDATED_DATE);
        getMemberDocDetailsReqMdl.CTDocumentStatus = "1";
        AppUtils.logMessage("onGetDocumentListReq", ValueRegistry.getInstance().toJson(getMemberDocDetailsReqMdl));

        DocumentListFragment self = this;
        new AuthTokenManager(context, (authToken, statusCode, message) -> {
                self.fetchEasyAccessDocumentListCall(getMemberDocDetailsReqMdl, authToken, statusCode, message);
            }
        ).refreshToken();
    }

    /**
     * onActivity Callback.
     * Handles the all-files access result (Android 11+). If not granted, clear the pending request.
     */
    @Override
    public void onActivityResult(int pos, int result, Intent data) {
        // Other request codes and older API levels are ignored.
        if (pos == STORAGE_PERMISSION_R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                AppUtils.logMessage("DocumentListFragment", "requestCode : " + REQUEST_EXTERNAL_STORAGE);
                checkStorageAndLoad();
            } else {
                resetDownloadFlag();
            }
        }
    }

    /**
     * onDestroy Callback.
     * Tracks teardown for UI safety.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once set, DocumentListLoadTask no longer starts a server fetch after a local load.
        isDestroyed = true;
        AppUtils.logMessage(getClass().getSimpleName(), "isFragmentDestroyed: " + isDestroyed);
    }

    /**
     * onRequestPermissionsResult Callback.
     * Continues storage bootstrap when storage permission is granted; otherwise clears the pending request.
     */
    @Override
    public void onRequestPermissionsResult(int pos, String[] permissions, int[] grantResults) {
        switch (pos) {
            case REQUEST_EXTERNAL_STORAGE:
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, counts as refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStorageAndLoad();
                } else {
                    resetDownloadFlag();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback for handling members documents response.
     *
     * @param response JSON response from the server.
     */
    public void handleMemberDocsResponse(String response) {
        // Error replies show the server message; any other reply is processed off the UI thread by
        // MemberDocsToAccessTask, which writes the local store and reloads.
        AppUtils.logMessage(getClass().getSimpleName(), "member doc details Res" + response);
        GetMemberDocDetailsResponseModel memberDocResponse = new GetMemberDocDetailsResponseModel();

        memberDocResponse = new Gson().fromJson(response, GetMemberDocDetailsResponseModel.class);

        if (memberDocResponse.isError()) {
            ToastHelper.getInstance().showToast(getActivity(), memberDocResponse.getMessage());
            return;
        }
        new MemberDocsToAccessTask(memberDocResponse).execute("");
    }

    /**
     * Shared-document reply: on success MergeDocListTask merges the shared rows into documentList
     * and the local store.
     */
    public void handleSharedMeResponse(String response) {
        AppUtils.logMessage(getClass().getSimpleName(), "Shared me Response :==> " + response);

        GetMemberDocDetailsResponseModel memberDocResponse = new GetMemberDocDetailsResponseModel();
        memberDocResponse = new Gson().fromJson(response, GetMemberDocDetailsResponseModel.class);

        if (memberDocResponse.isError()) {
            ToastHelper.getInstance().showToast(getActivity(), memberDocResponse.getMessage());
            return;
        }
        new MergeDocListTask(memberDocResponse).execute("");
    }

    /**
     * These static accessors let the response callbacks reach private state from their own
     * classes.
     */
    static LocalDocumentStore getDocumentDb(DocumentListFragment fragment) {
        return fragment.documentDb;
    }

    static int getRequestType(DocumentListFragment fragment) {
        return fragment.requestType;
    }

    static void handleMemberDocDetailsStatic(DocumentListFragment fragment, String response) {
        fragment.handleMemberDocDetails(response);
    }

    /**
     * Parses the member's document list; errors show the server message, otherwise
     * ManipulateDocListTask saves the rows, reloads locally and requests status "3".
     */
    private void handleMemberDocDetails(String response) {
        AppUtils.logMessage(getClass().getSimpleName(), "Documet Response :====> " + response);
        GetMemberDocDetailsResponseModel memberDocResponse = new GetMemberDocDetailsResponseModel();
        memberDocResponse = new Gson().fromJson(response, GetMemberDocDetailsResponseModel.class);
        if (memberDocResponse.isError()) {
            ToastHelper.getInstance().showToast(getActivity(), memberDocResponse.getMessage());
            return;
        }
        AppUtils.logMessage(getClass().getSimpleName(), "<==== execute ManipulateDocListResAsyncTask ====> ");
        ManipulateDocListTask manipulateDocListReq = new ManipulateDocListTask(memberDocResponse);
        manipulateDocListReq.execute("");
    }

    /**
     * Callback for unshare document response.
     *
     * @param response JSON response from the server.
     */
    private void handleUnshareResponse(String response) {
        // On success the server message is shown, and if pendingModel carries document number 2 it
        // is set to 1 and its row redrawn. A null pendingModel throws inside the try and is only
        // logged.
        try {
            ResponseBaseModel responseBaseMdl = new ResponseBaseModel();
            responseBaseMdl = new Gson().fromJson(response, ResponseBaseModel.class);
            if (responseBaseMdl.isError()) {
                ToastHelper.getInstance().showToast(getActivity(), responseBaseMdl.getMessage());
                return;
            }
            ToastHelper.getInstance().showToast(getActivity(), responseBaseMdl.getMessage());
            if (pendingModel.getDocumentNumber() == 2) {
                pendingModel.setDocumentNumber(1);
                documentAdapter.notifyItemChanged(pendingModel.getIndex());
            }
        } catch (Exception ex) {
            AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
        }
    }

    @Override
    public void onResponse(String response) {
        // Dispatches on requestType. 4 handles an unshare reply; 5 reloads from the local store
        // when IsVerify is true and otherwise shows the invalid-password toast; 6 shows the shared
        // popup when the document is shared or goes straight to the mark-error dialog; 7 only
        // logs. Values 1 and 2 fall through with no action.
        int type = requestType;
        if (type == 4) {
            AppUtils.logMessage(getClass().getSimpleName(), "Unshare Doc res" + response);
            handleUnshareResponse(response);
        } else if (type == 5) {
            try {
                AppUtils.logMessage(getClass().getSimpleName(), "res==> " + response);
                LoginResponseModel loginResponse = new LoginResponseModel();
                loginResponse = new Gson().fromJson(response, LoginResponseModel.class);
                if (loginResponse.isError()) {
                    ToastHelper.getInstance().showToast(getActivity(), loginResponse.getMessage());
                    showErrorDialog(getActivity(), loginResponse.getMessage());
                    return;
                }
                if (loginResponse.Result.IsVerify) {
                    new DocumentListLoadTask(false).execute("");
                    return;
                }
                ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Password_is_invalid));
            } catch (Exception ex) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
            }
        } else if (type == 6) {
            try {
                CheckDocumentSharerResponseModel sharerResponse = new CheckDocumentSharerResponseModel();
                sharerResponse = new Gson().fromJson(response, CheckDocumentSharerResponseModel.class);
                if (sharerResponse.isError()) {
                    ToastHelper.getInstance().showToast(getActivity(), sharerResponse.getMessage());
                    return;
                }
                CheckDocumentSharerResponseModel.CheckDocShareResponseModelWrapper wrapper = sharerResponse.Result;
                if (wrapper != null) {
                    if (wrapper.IsShared) {
                        showSharedPopup(sharerResponse.Result.PopupMsg);
                    } else {
                        showMarkErrorDialog();
                    }
                }
            } catch (Exception ex) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
            }
        } else if (type == 7) {
            AppUtils.logMessage(getClass().getSimpleName(), "<----#2---->");
        }
    }

    /**
     * Callback for tag documents response.
     *
     * @param response JSON response from the server.
     */
    public void handleTagResponse(String response) {
        // Handles the reply to a bookmark, tag or delete update. An empty message ends silently;
        // otherwise the toast depends on whether the message contains "removed" or "added",
        // falling back to the message itself. Easy-access mode then refetches bookmarks; a
        // bookmark toggle flips pendingModel's flag locally and redraws that row with no refetch;
        // delete mode removes the selected rows and refetches; any other case refetches with
        // status "1".
        try {
            ResponseBaseModel responseBaseMdl = new ResponseBaseModel();
            responseBaseMdl = new Gson().fromJson(response, ResponseBaseModel.class);
            if (responseBaseMdl.isError()) {
                ToastHelper.getInstance().showToast(getActivity(), responseBaseMdl.getMessage());
                return;
            } else {
                if (responseBaseMdl.getMessage().isEmpty()) {
                    return;
                }

                if (clevertapApi !=  null)
                    clevertapApi.pushEvent("Tag Documents");

                if (responseBaseMdl.getMessage().contains("removed")) {
                    ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Document_removed_from_bookmarks));

                } else if (responseBaseMdl.getMessage().contains("added")) {
                    ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Document_added_to_bookmarks));
                } else {
                    ToastHelper.getInstance().showToast(getActivity(), responseBaseMdl.getMessage());
                }

                if (isEasyAccessMode) {
                    fetchEasyAccessDocumentList();
                } else if (isEasyAccessToggle) {
                    isEasyAccessToggle = false;
                    pendingModel.setIsEasyAccess(!(pendingModel.getIsEasyAccess()));
                    documentAdapter.notifyItemChanged(pendingModel.getIndex());
                } else if (isDeleteMode) {
                    isDeleteMode = false;
                    if (selectedDocs != null) {
                        try {
                            for (int i = 0; i < selectedDocs.size(); i++) {
                                documentList.remove(selectedDocs.get(i).getIndex());
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                        documentAdapter.notifyDataSetChanged();
                    }
                    fetchDocumentList("1");
                } else {
                    fetchDocumentList("1");
                }

                // On the bookmarks tab the bookmark rows and adapter are rebuilt at once from the
                // current documentList, before the refetch answers.
                if (tabs.getSelectedTabPosition() == 1) {
                    if (bookmarkDocs == null) {
                        bookmarkDocs = new ArrayList<>();
                    }
                    bookmarkDocs.clear();
                    for (int i = 0; i < documentList.size(); i++) {
                        if (documentList.get(i).getIsEasyAccess()) {
                            bookmarkDocs.add(documentList.get(i));
                        }
                    }
                    progressBarLayout.setVisibility(View.GONE);
                    adViewParent.setVisibility(View.GONE);
                    documentAdapter = new DocumentsListAdapter(context, bookmarkDocs, DocumentListFragment.this, memberId, documentList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(documentAdapter);
                    documentAdapter.setActionListener(DocumentListFragment.this);
                }

                // An empty list shows the banner; otherwise the list is made visible.
                if (documentList.isEmpty()) {
                    loadBannerAd();
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            swipeRefresh.setVisibility(View.VISIBLE);
                        });
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged; no toast is shown.
            AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
        }
    }

    /**
     * Confirming the shared-document alert opens the mark-error dialog, so marking a shared
     * document takes two confirmations.
     */
    private void showSharedPopup(String name) {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                showMarkErrorDialog();
            }
        };
        SharedDocumentAlert saveDialog = new SharedDocumentAlert(getContext(), callback, name);
        saveDialog.show();
    }

    /**
     * Both callbacks are empty; TaskScreen receives selectedDocs, memberId and this fragment and
     * handles the sharing itself.
     */
    private void showShareDocumentsDialog() {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
            }
        };
        new TaskScreen(getActivity(), callback, selectedDocs, memberId, this).showShareDialog();
    }

    /**
     * Confirming sends operation "2" with the dialog's cleaned tag text for every checked row;
     * tagDialog is assigned below, before the dialog can be confirmed.
     */
    private void showTagDialog() {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                updateDocumentDetails("2", tagDialog.cleanTagText(), "");
            }
        };
        tagDialog = new ActionPopup(getContext(), callback);
        tagDialog.show();
    }

    /**
     * Confirming sends operation "4" with the entered error text for the checked rows; the
     * analytics event is pushed only when clevertapApi exists.
     */
    private void showMarkErrorDialog() {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                if (clevertapApi != null)
                    clevertapApi.pushEvent("Mark as error");

                updateDocumentDetails("4", "", markErrorDialog.getErrorText());
            }
        };
        markErrorDialog = new MarkErrorDialog(getContext(), callback, "");
        markErrorDialog.show();
    }

    /**
     * Same flow as showTagDialog, except the dialog is given the single document id.
     */
    private void showTagDialogFor(String documentId) {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                updateDocumentDetails("2", tagDialog.cleanTagText(), "");
            }
        };
        tagDialog = new ActionPopup(getContext(), callback, documentId);
        tagDialog.show();
    }

    /**
     * title is the request id and content the display text. When both are non-empty the
     * care-context documents are published to the application, a status request is built with
     * healthId and referenceNumber from the dialog and sent, and then every row is unchecked, the
     * panel hidden and the list redrawn. When either is empty only the dialog closes and the save
     * button returns.
     */
    @Override
    public void onCareContextAdded(String title, String content) {
        if (careContextDialog != null) {
            careContextDialog.dismiss();
        }
        if (saveProgressLayout != null) {
            saveProgressLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
        if (!title.isEmpty() && !content.isEmpty()) {
            DriefCaseApplication.setCareContextDocuments(careContextDocs);
            checkCareContextRequest = new CheckAddCareContextStatusRequest();
            checkCareContextRequest.setRequestId(title);
            checkCareContextRequest.setCareContextDisplayText(content);
            checkCareContextRequest.setHealthId(healthId);
            checkCareContextRequest.setReferenceNumber(referenceNumber);
            checkCareContextRequest.setDocumentList(careContextDocs);
            careContextApi.checkCareContextStatus(checkCareContextRequest);

            if (documentList != null) {
                if (documentList.size() > 0) {
                    for (int x = 0; x < documentList.size(); x++) {
                        if (documentList.get(x).isChecked()) {
                            documentList.get(x).setIsChecked(false);
                        }
                    }
                    panelLayout.setVisibility(View.GONE);
                    documentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Takes the same navigation snapshot as onDocumentOpened, then requests the document's name
     * instead of opening it; this path has no guard against repeated taps.
     */
    @Override
    public void onDocumentSecondaryAction(DocumentListChildModel selectedDocument) {
        allDocuments = new ArrayList<>();
        for (int i = 0; i < documentAdapter.getDisplayedDocuments().size(); i++) {
            allDocuments.add((DocumentListChildModel) documentAdapter.getDisplayedDocuments().get(i));
        }
        DocumentNavigator.setCurrentIndex(selectedDocument.getIndex());
        setSelectedCount(allDocuments.size());
        setAllDocuments(allDocuments);
        fetchDocumentName(selectedDocument.getDocumentId());
    }

    @Override
    public void onCareContextStatus(String Status) {
    }

    /**
     * Stores the header text that prefills the next link dialog.
     */
    @Override
    public void onCareContextReceived(String title) {
        this.careContextText = title;
    }

    /**
     * Builds the full-screen link dialog for careContextDocs. The count label reads "1 Document"
     * for one item and "<n> Documents" otherwise, so 3 gives "3 Documents" and 0 gives "0
     * Documents". Save validates the header, builds addCareContextRequest and refreshes the token
     * so onTokenReceived can send it.
     */
    public void openLinkCareContextDialog(String[] healthIds) {
        AppUtils.logMessage("DocumentListFragment", "<===== openDialogBoxForLinkCareContext =====>");
        // Any dialog still showing is dismissed before the field is replaced.
        if (careContextDialog != null && careContextDialog.isShowing()) {
            careContextDialog.dismiss();
        }
        careContextDialog = new Dialog(context);
        careContextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        careContextDialog.setContentView(R.layout.dialog_link_care_context);
        careContextDialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);
        AppConstants.applyFontRecursively((ViewGroup) careContextDialog.findViewById(R.id.parent));
        TextView tvDocumentCount = careContextDialog.findViewById(R.id.documentCount);
        String docCount = careContextDocs.size() + " Documents";
        if (careContextDocs.size() == 1) {
            docCount = "1 Document";
        }
        tvDocumentCount.setText(docCount);
        Spinner spinnerHealthId = careContextDialog.findViewById(R.id.spinnerHealthId);
        TextView tvCareContext = careContextDialog.findViewById(R.id.tvCareContext);
        saveButton = careContextDialog.findViewById(R.id.tv_save);
        Button tvClose = careContextDialog.findViewById(R.id.tvclose);
        saveProgressLayout = careContextDialog.findViewById(R.id.rl_saveBtnProgressBar);
        saveProgressLayout.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);

        tvCareContext.setText(careContextText);
        // The closed view and the dropdown rows both get the app's regular typeface.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, healthIds) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setTypeface(DriefCaseApplication.getRegularTypeface());
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(DriefCaseApplication.getRegularTypeface());
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHealthId.setAdapter(adapter);
        spinnerHealthId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // healthId changes only when the spinner reports a selection; until then it keeps
                // the value left by an earlier dialog, or "" on first use.
                healthId = healthIds[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (careContextDialog != null) {
                    careContextDialog.dismiss();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty header blocks saving with a toast.
                if (tvCareContext.getText().toString().trim().isEmpty()) {
                    ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_enter_Document_Header));
                    return;
                }
                referenceNumber = tvCareContext.getText().toString().trim();
                AppUtils.logMessage("DocumentListFragment", "SelectedHealthId: " + healthId);
                addCareContextRequest = new AddCareContextRequest();
                addCareContextRequest.setHealthId(healthId);
                addCareContextRequest.setReferenceNumber(tvCareContext.getText().toString().trim());
                addCareContextRequest.setDocumentList(careContextDocs);
                // onTokenReceived sees this flag and sends addCareContextRequest. The progress
                // view stays until onCareContextAdded.
                pendingAddCareContext = true;
                saveProgressLayout.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                new AuthTokenManager(getContext(), DocumentListFragment.this).refreshToken();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = careContextDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // This makes the dialog take up the full width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        careContextDialog.show();
    }

    /**
     * Marks local rows as linked after a successful status check. Each row of documentList is
     * compared with the request's ids after trimming and ignoring case, stopping at the first
     * match; with ids A and B only rows whose id equals A or B change. The adapter is redrawn only
     * when a status request exists.
     */
    @Override
    public void onCareContextStatusSuccess() {
        if (careContextDialog != null) {
            careContextDialog.dismiss();
        }

        if(checkCareContextRequest != null) {
            for (int i = 0; i < documentList.size(); i++) {
                // An empty id list ends the scan at once.
                if (checkCareContextRequest.getDocumentList().isEmpty()) {
                    break;
                }
                for (int j = 0; j < checkCareContextRequest.getDocumentList().size(); j++) {
                    if (((DocumentIdModel) checkCareContextRequest.getDocumentList().get(j)).getDocumentID().trim().equalsIgnoreCase(documentList.get(i).getDocumentId().trim())) {
                        AppUtils.logMessage("DocumentListFragment", "Update setDocumentLinkedWithCareContext to True: DocumentID: " + documentList.get(i).getDocumentId() + " | Lab Name: " + documentList.get(i).getLabName());
                        documentList.get(i).setDocumentLinkedWithCareContext(true);
                        break;
                    }
                }
            }

            documentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHealthIdsReceived(String[] healthIds) {
        // Exceptions while building the dialog are logged rather than propagated.
        try {
            openLinkCareContextDialog(healthIds);
        } catch (Exception ex) {
            AppUtils.logError("DocumentListFragment", "Error: ", ex);
        }
    }

    /**
     * Every checkbox change recounts the checked rows to update the panel.
     */
    @Override
    public void onCheckedToggled(DocumentListChildModel docObj) {
        updateSelectionPanel();
    }

    @Override
    public void onRequestFailed() {
    }

    /**
     * Toggles a single document's bookmark. selectedDocs is replaced by that row, and
     * isEasyAccessToggle and pendingModel are set so handleTagResponse flips the local flag. The
     * update carries operation "1" when the row is not bookmarked and "5" when it is, with empty
     * tags and error text, and its reply goes to UpdateDocumentCallback.
     */
    @Override
    public void onBookmarkClicked(DocumentListChildModel docObj) {
        if (NetworkUtils.isConnected()) {
            if (clevertapApi != null)
                clevertapApi.pushEvent("Easy Access");
        }
        selectedDocs = new ArrayList<>();
        selectedDocs.add(docObj);
        AppUtils.logMessage(getClass().getSimpleName(), "mArrayListCheckboxchk.size()=====> " + selectedDocs.size());
        if (selectedDocs.size() > 0) {
            isEasyAccessToggle = true;
            pendingModel = docObj;
            UpdateDocumentDetailsRequestModel updateRequest = new UpdateDocumentDetailsRequestModel();
            updateRequest.UserId = DriefCaseApplication.getAppUserId();
            updateRequest.MemberId = memberId;
            if (!docObj.getIsEasyAccess()) {
                updateRequest.OperationId = "1";
            } else {
                updateRequest.OperationId = "5";
            }
            updateRequest.Tags = "";
            updateRequest.ErrorText = "";
            ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper> docWrapperList = new ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper>();
            for (int i = 0; i < selectedDocs.size(); i++) {
                UpdateDocumentDetailsRequestModel.DocumentWrapper docWrapper = updateRequest.new DocumentWrapper();
                docWrapper.DocumentId = selectedDocs.get(i).getDocumentId();
                docWrapperList.add(docWrapper);
            }
            updateRequest.DocumentList = docWrapperList;
            AppUtils.logMessage(getClass().getSimpleName(), "updateDocumentRequest: " + ValueRegistry.getInstance().toJson(updateRequest));
            if (docWrapperList.size() > 0) {
                LoaderManager.getInstance().showLoader();
                DocumentListFragment self = this;
                new AuthTokenManager(context, (authToken, statusCode, message) -> {
                    self.updateDocumentCall(updateRequest, authToken, statusCode, message);
                }
                ).refreshToken();
            }
            return;
        }
        ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_select_atleast_one_document));
    }

    /**
     * Token callback for requests started with this fragment as AuthCallback. The pending flags
     * are checked in a fixed order and only the first one set is cleared and served, so a second
     * flag waits for the next token. The token, status code and message are not used here.
     */
    @Override
    public void onTokenReceived(String authToken, int statusCode, String message) {
        if (pendingDocumentSubmit) {
            pendingDocumentSubmit = false;
            careContextApi.getCareContextRefNumber(careContextDocs);
            return;
        }
        if (pendingHealthIdFetch) {
            pendingHealthIdFetch = false;
            careContextApi.getUserHealthIdList(false, new ArrayList<>(), "");
            return;
        }
        if (pendingAddCareContext) {
            pendingAddCareContext = false;
            AppUtils.logMessage("DocumentListFragment", "<-- call healthStackApi.addCareContext() -->");
            careContextApi.addCareContext(addCareContextRequest);
            return;
        }
        if (pendingCareContextStatus) {
            pendingCareContextStatus = false;
            careContextApi.checkCareContextStatus(checkCareContextRequest);
        }
    }

    /**
     * Work happens only while the search box is empty, so a filtered view is left as it is. The
     * share flag is dropped. A pending refresh clears its flag first, then either warns and stops
     * when offline or fetches the server list again.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppUtils.logMessage(getClass().getSimpleName(), "etSearch.getText()==> " + etSearch.getText());
        if(etSearch == null || etSearch.getText().toString().trim().isEmpty()) {

            if (downloadRequested) {
                downloadRequested = false;
            }

            if (resumeRefreshPending) {
                resumeRefreshPending = false;

                if (!NetworkUtils.isConnected()) {
                    ToastHelper.getInstance().showToast(getActivity(), context.getResources().getString(R.string.alert_network_error));
                    return;
                }

                if (isEasyAccessMode) {
                    fetchEasyAccessDocumentList();
                } else {
                    fetchDocumentList("1");
                }
            }
        }
    }

    /**
     * Static setter for the flag onResume consumes; because the field is static, it applies to
     * every instance.
     */
    public static void setResumeRefreshPending(boolean isRefresh) {
        DocumentListFragment.resumeRefreshPending = isRefresh;
    }

    /**
     * Sends one update covering every checked row with a non-blank id, so the placeholder rows,
     * whose ids are empty, never reach the server. In this class "2" comes from the tag dialogs,
     * "3" from confirmDelete and "4" from the mark-error dialog. With no eligible rows a toast is
     * shown and nothing is sent; the reply goes to UpdateDocumentAltCallback.
     */
    private void updateDocumentDetails(String operationId, String tags, String errorText) {
        UpdateDocumentDetailsRequestModel updateDocumentDetailsRequestModelMdl = new UpdateDocumentDetailsRequestModel();
        updateDocumentDetailsRequestModelMdl.UserId = DriefCaseApplication.getAppUserId();
        updateDocumentDetailsRequestModelMdl.MemberId = memberId;
        updateDocumentDetailsRequestModelMdl.OperationId = operationId;
        updateDocumentDetailsRequestModelMdl.Tags = tags;
        updateDocumentDetailsRequestModelMdl.ErrorText = errorText;

        ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper> docWrapperList = new ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper>();
        for (int j = 0; j < documentList.size(); j++) {
            if (documentList.get(j).isChecked() && documentList.get(j).getDocumentId() != null && !documentList.get(j).getDocumentId().trim().isEmpty()) {
                UpdateDocumentDetailsRequestModel.DocumentWrapper docWrapper = updateDocumentDetailsRequestModelMdl.new DocumentWrapper();
                docWrapper.DocumentId = documentList.get(j).getDocumentId();
                docWrapperList.add(docWrapper);
            }
        }
        updateDocumentDetailsRequestModelMdl.DocumentList = docWrapperList;

        AppUtils.logMessage(getClass().getSimpleName(), "updateDocumentRequest: " + ValueRegistry.getInstance().toJson(updateDocumentDetailsRequestModelMdl));

        if (docWrapperList.size() > 0) {
            LoaderManager.getInstance().showLoader();
            DocumentListFragment self = this;
            new AuthTokenManager(context, (authToken, statusCode, message) -> {
                self.updateDocumentCallback(updateDocumentDetailsRequestModelMdl, authToken, statusCode, message);
            }
            ).refreshToken();
        } else {
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }

    /**
     * Tab switches clear the selection first so checks do not carry over between tabs. Position 1
     * builds the adapter over the bookmarked rows of documentList and any other position over
     * documentList itself; both adapters also receive documentList as their second list.
     * Reselecting the current tab does nothing.
     */
    public void bindClickListeners() {
        icTag.setOnClickListener(this::onTagClicked);
        icShare.setOnClickListener(this::onShareClicked);
        icDelete.setOnClickListener(this::onDeleteClicked);
        linkToPhrLayout.setOnClickListener(this::onLinkClicked);
        filterLayout.setOnClickListener(this::onFilterClicked);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                clearSelection();
                if (bookmarkDocs == null) {
                    bookmarkDocs = new ArrayList<>();
                }
                progressBarLayout.setVisibility(View.GONE);
                adViewParent.setVisibility(View.GONE);
                if (tab.getPosition() == 1) {
                    firebaseAnalytics.logEvent("view_documents_bookmarks_tab_clicked", new Bundle());
                    clevertapEvents.pushEvent("View Documents Bookmarks Tab Clicked");
                    isEasyAccessTab = true;
                    bookmarkDocs.clear();
                    for (int i = 0; i < documentList.size(); i++) {
                        if (documentList.get(i).getIsEasyAccess()) {
                            bookmarkDocs.add(documentList.get(i));
                        }
                    }
                    documentAdapter = new DocumentsListAdapter(context, bookmarkDocs, DocumentListFragment.this, memberId, documentList);
                } else {
                    firebaseAnalytics.logEvent("view_documents_all_records_tab_clicked", new Bundle());
                    clevertapEvents.pushEvent("View Documents All Records Tab Clicked");
                    isEasyAccessTab = false;
                    documentAdapter = new DocumentsListAdapter(context, documentList, DocumentListFragment.this, memberId, documentList);
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(documentAdapter);
                documentAdapter.setActionListener(DocumentListFragment.this);
                if (documentList.isEmpty()) {
                    loadBannerAd();
                } else {
                    swipeRefresh.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        closeTooltip.setOnClickListener(this::onTooltipCloseClicked);
    }

    /**
     * Each of these methods sends one request with the bearer token from AuthTokenManager and
     * enqueues it with a callback class that receives this fragment; the status code and message
     * are not used. The document name reply goes to DocumentNameCallback.
     */
    private void getDocumentNameCall(RequestGetDocumentName downloadReq, String authToken, int statusCode, String message) {
        ApiClient.getClient("").getApiService("").getDocumentNameById(authToken, downloadReq).enqueue(new DocumentNameCallback(this));
    }

    /**
     * Download-link replies go to ProcessResponseCallback.
     */
    private void downloadDocumentCall(DownloadDocumentRequestModel downloadMultipleReq, String authToken, int statusCode, String message) {
        ApiClient.getClient("").getApiService("").downloadDocument(authToken, downloadMultipleReq).enqueue(new ProcessResponseCallback(this));
    }

    /**
     * AWS token replies go to AwsTokenCallback, which stores the credentials and then downloads
     * documentIdToDownload.
     */
    private void fetchAwsTokenCall(GetAWSTokenId token, String authToken, int statusCode, String message) {
        ApiClient.getClient("").getApiService("").getAwsOpenIdToken(authToken, token).enqueue(new AwsTokenCallback(this));
    }

    /**
     * The member list request also carries a log stream name; its reply goes to
     * DocumentListTypeCallback.
     */
    private void fetchDocumentListCall(GetMemberDocumentDetailsRequestModel getMemberDocDetailsReqMdl, String authToken, int statusCode, String message) {
        ApiClient.getClient("").getApiService("").getMemberDocumentDetails(authToken, AppUtils.buildLogStreamName(), getMemberDocDetailsReqMdl).enqueue(new DocumentListTypeCallback(this));
    }

    /**
     * Same endpoint as fetchDocumentListCall, but the bookmarked-list reply goes to
     * DocumentListCallback.
     */
    private void fetchEasyAccessDocumentListCall(GetMemberDocumentDetailsRequestModel getMemberDocDetailsReqMdl, String authToken, int statusCode, String message) {
        ApiClient.getClient("").getApiService("").getMemberDocumentDetails(authToken, AppUtils.buildLogStreamName(), getMemberDocDetailsReqMdl).enqueue(new DocumentListCallback(this));
    }

    /**
     * Document-type replies go to DocumentTypeCallback.
     */
    private void fetchBaseInfoCall(RequestBaseModel requestBaseMdl, String authToken, int statusCode, String message) {
        ApiClient.getClient("").getApiService("").getTypeOfDocument(authToken, requestBaseMdl).enqueue(new DocumentTypeCallback(this));
    }

    /**
     * Bookmark toggles use UpdateDocumentCallback here, while tag, delete and mark-error updates
     * use UpdateDocumentAltCallback below.
     */
    private void updateDocumentCall(UpdateDocumentDetailsRequestModel updateDocumentDetailsRequestModel, String authToken, int statusCode, String message) {
        ApiClient.getClient("").getApiService("").updateDocumentDetails(authToken, updateDocumentDetailsRequestModel).enqueue(new UpdateDocumentCallback(this));
    }

    private void updateDocumentCallback(UpdateDocumentDetailsRequestModel updateDocumentDetailsRequestModel, String authToken, int statusCode, String message) {
        ApiClient.getClient("").getApiService("").updateDocumentDetails(authToken, updateDocumentDetailsRequestModel).enqueue(new UpdateDocumentAltCallback(this));
    }

    /**
     * Loads documents from the local store in the background and shows them on the UI thread.
     * doInBackground builds loadedDocs from dated rows newest first, then undated rows, then two
     * placeholder rows when more than three rows exist. onPostExecute makes it documentList,
     * rebuilds the adapter for the current tab and, after a plain load, requests the server list.
     */
    public class DocumentListLoadTask extends AsyncTask<String, Void, String> {
        /**
         * True skips the server fetch in onPostExecute; ManipulateDocListTask and
         * MemberDocsToAccessTask pass true, because with false every reload after saving a reply
         * would start yet another server request.
         */
        boolean isUpdateLocal;
        /**
         * Filled off the UI thread and handed to documentList only in onPostExecute, so the
         * displayed list is never half-built.
         */
        ArrayList<DocumentListChildModel> loadedDocs = new ArrayList<>();

        public DocumentListLoadTask(boolean isUpdateLocal) {
            this.isUpdateLocal = isUpdateLocal;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                loadedDocs = new ArrayList<>();
                // Easy-access mode keeps only rows flagged bookmarked from the easy-access table
                // and leaves inProcessDocs and failedDocs as they were.
                if (isEasyAccessMode) {
                    myDocuments = new ArrayList<>();
                    ArrayList<DocumentListChildModel> alEasyAccessData = new ArrayList<>();
                    alEasyAccessData = documentDb.getEasyAccessDocuments(DriefCaseApplication.getAppUserId(), memberId);
                    AppUtils.logMessage(getClass().getSimpleName(), "before: alEasyAccessData.size(): " + alEasyAccessData.size());
                    for (int k = 0; k < alEasyAccessData.size(); k++) {
                        AppUtils.logMessage(getClass().getSimpleName(), "Dr_Name: " + alEasyAccessData.get(k).getDr_Name() + " | IsEasyAccess: " + alEasyAccessData.get(k).getIsEasyAccess() + " | CTStatus: " + alEasyAccessData.get(k).getCTStatus());
                        if (alEasyAccessData.get(k).getIsEasyAccess()) {
                            myDocuments.add(alEasyAccessData.get(k));
                            AppUtils.logMessage(getClass().getSimpleName(), "Add: Dr_Name: " + alEasyAccessData.get(k).getDr_Name() + "IsEasyAccess: " + alEasyAccessData.get(k).getIsEasyAccess());
                        }
                    }
                    AppUtils.logMessage(getClass().getSimpleName(), "After: mArrayListMyDoucuments.size(): " + myDocuments.size());
                } else {
                    // Otherwise completed, in-process and failed rows are read separately for the
                    // app user and member.
                    myDocuments = documentDb.getDocuments(DriefCaseApplication.getAppUserId(), memberId);
                    inProcessDocs = documentDb.getInProcessDocuments(DriefCaseApplication.getAppUserId(), memberId);
                    failedDocs = documentDb.getFailedDocuments(DriefCaseApplication.getAppUserId(), memberId);
                }

                // Refilled as the bookmarked subset of myDocuments for the search filter on the
                // bookmarks tab.
                filteredEasyAccessDocs.clear();
                for (int i = 0; i < myDocuments.size(); i++) {
                    if (myDocuments.get(i).getIsEasyAccess()) {
                        filteredEasyAccessDocs.add(myDocuments.get(i));
                    }
                }
                ArrayList<DocumentListChildModel> processingDocs = new ArrayList<>();
                ArrayList<DocumentListChildModel> blankDocs = new ArrayList<>();
                for (int i = 0; i < myDocuments.size(); i++) {
                    // A row counts as dated unless its trimmed date is blank or "NA".
                    if (!myDocuments.get(i).getDate().trim().isEmpty() && !myDocuments.get(i).getDate().trim().equals("NA")) {
                        processingDocs.add(myDocuments.get(i));
                    } else {
                        blankDocs.add(myDocuments.get(i));
                    }
                    AppUtils.logMessage(getClass().getSimpleName(), "Process : Dr_Name--> " + myDocuments.get(i).getDr_Name() + " | getDate--> " + myDocuments.get(i).getDate());
                }

                for (int i = 0; i < inProcessDocs.size(); i++) {
                    String strCreateDtm;
                    if (!inProcessDocs.get(i).getDate().trim().isEmpty() && !inProcessDocs.get(i).getDate().trim().equals("NA")) {
                        processingDocs.add(inProcessDocs.get(i));
                        AppUtils.logMessage(getClass().getSimpleName(), "InProcess If: Dr_Name--> " + inProcessDocs.get(i).getDr_Name() + " | getDate--> " + inProcessDocs.get(i).getDate());
                    } else if (!inProcessDocs.get(i).getDr_Name().trim().isEmpty() && (inProcessDocs.get(i).getDr_Name().trim().indexOf("_") != -1 ||
                            inProcessDocs.get(i).getDr_Name().trim().indexOf("|") != -1)) {
                        // In-process rows with no date but with "_" or "|" in the doctor name get
                        // a date string built from that name by turning the separator into spaces;
                        // "A_B" becomes "A B" and "A|B" becomes "A B".
                        inProcessDocs.get(i).getDr_Name().trim().replaceAll(" ", "");
                        strCreateDtm = inProcessDocs.get(i).getDr_Name().trim().replaceAll("_", " ");
                        if (strCreateDtm.indexOf("|") != -1) {
                            strCreateDtm = inProcessDocs.get(i).getDr_Name().trim().replace("|", " ");
                        }
                        AppUtils.logMessage(getClass().getSimpleName(), "InProcess Else IF: Dr_Name--> " + inProcessDocs.get(i).getDr_Name() + " | CreatedDateTime--> " + strCreateDtm);
                        inProcessDocs.get(i).setDate(strCreateDtm);
                        processingDocs.add(inProcessDocs.get(i));
                    } else {
                        blankDocs.add(inProcessDocs.get(i));
                    }
                }

                for (int i = 0; i < failedDocs.size(); i++) {
                    // Failed rows follow the same rule, but only "_" in the name is considered.
                    if (!failedDocs.get(i).getDate().trim().isEmpty() && !failedDocs.get(i).getDate().trim().equals("NA")) {
                        processingDocs.add(failedDocs.get(i));
                    } else if (!failedDocs.get(i).getDr_Name().trim().isEmpty() && (failedDocs.get(i).getDr_Name().trim().indexOf("_") != -1)) {
                        failedDocs.get(i).getDr_Name().replace(" ", "");
                        String dateStrFromTitle = failedDocs.get(i).getDr_Name().replace("_", " ");
                        failedDocs.get(i).setDate(dateStrFromTitle);
                        processingDocs.add(failedDocs.get(i));
                    } else {
                        blankDocs.add(failedDocs.get(i));
                    }
                }

                // Sorts dated rows by parsed date, oldest first; a row whose date fails to parse
                // compares as equal to the other.
                Collections.sort(processingDocs, new Comparator<DocumentListChildModel>() {
                    @Override
                    public int compare(DocumentListChildModel o1, DocumentListChildModel o2) {
                        try {
                            // Each side picks its own pattern, so a 12-hour date can be compared
                            // with a yyyy-MM-dd date.
                            final String DATE_FORMAT_COMPLETED_12_HOURS = "dd/MM/yyyy hh:mmaa";
                            String inputPattern = "yyyy-MM-dd";
                            Date o1Date = new Date(), o2Date = new Date();
                            // Dates with AM/PM on in-process (2, 3, 6) documents use the 12-hour pattern
                            if ((o1.getDate().toLowerCase().trim().contains("am")
                                    || o1.getDate().toLowerCase().trim().contains("pm"))
                                    && (o1.getCTStatus() == 3
                                    || o1.getCTStatus() == 2
                                    || o1.getCTStatus() == 6)) {
                                inputPattern = DATE_FORMAT_COMPLETED_12_HOURS;
                            }
                            o1Date = DateUtils.parseDate(o1.getDate(), inputPattern);

                            inputPattern = "yyyy-MM-dd";
                            if ((o2.getDate().toLowerCase().trim().contains("am")
                                    || o2.getDate().toLowerCase().trim().contains("pm"))
                                    && (o2.getCTStatus() == 3
                                    || o2.getCTStatus() == 2
                                    || o2.getCTStatus() == 6)) {
                                inputPattern = DATE_FORMAT_COMPLETED_12_HOURS;
                            }
                            o2Date = DateUtils.parseDate(o2.getDate(), inputPattern);

                            return o1Date.compareTo(o2Date);
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            return 0;
                        }
                    }
                });

                // Reading the sorted list backwards puts the newest dated row first.
                for (int i = processingDocs.size() - 1; i >= 0; i--) {
                    loadedDocs.add(processingDocs.get(i));
                }

                // Undated rows keep the order they were gathered in: completed, then in-process,
                // then failed.
                for (int i = 0; i < blankDocs.size(); i++) {
                    loadedDocs.add(blankDocs.get(i));
                }
                AppUtils.logMessage("DocumentListFragment", "isUpdateLocalDB: " + isUpdateLocal+ " | mAllDocuments.size(): "+loadedDocs.size());
                // With four or more rows two placeholder rows are appended; their empty ids keep
                // updateDocumentDetails from sending them, yet they still count toward
                // documentList.size(). Three rows get none.
                if(loadedDocs.size() > 3) {
                    DocumentListChildModel dummyDocObj = new DocumentListChildModel();
                    dummyDocObj.setDocumentId("");
                    dummyDocObj.setPatientName("");
                    dummyDocObj.setCTStatus(3);
                    dummyDocObj.setIsEasyAccess(Boolean.FALSE);
                    dummyDocObj.setDate("");
                    dummyDocObj.setTags("");
                    dummyDocObj.setDr_Name("");
                    dummyDocObj.setDocumentNumber(0);
                    dummyDocObj.setDocumentType("");
                    dummyDocObj.setLabName("");
                    dummyDocObj.setIsDummyData(true);
                    loadedDocs.add(dummyDocObj);

                    dummyDocObj = new DocumentListChildModel();
                    dummyDocObj.setDocumentId("");
                    dummyDocObj.setPatientName("");
                    dummyDocObj.setCTStatus(3);
                    dummyDocObj.setIsEasyAccess(Boolean.FALSE);
                    dummyDocObj.setDate("");
                    dummyDocObj.setTags("");
                    dummyDocObj.setDr_Name("");
                    dummyDocObj.setDocumentNumber(0);
                    dummyDocObj.setDocumentType("");
                    dummyDocObj.setLabName("");
                    dummyDocObj.setIsDummyData(true);
                    loadedDocs.add(dummyDocObj);
                }

            } catch (Exception e) {
                // A failure leaves loadedDocs as built so far, and that partial list still becomes
                // documentList.
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            return null;
        }

        private void showSwipeRefresh() {
            swipeRefresh.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread: assigns the new list, stops the refresh spinner and loader,
            // and snapshots the list into allDocuments.
            documentList = loadedDocs;
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            LoaderManager.getInstance().hideLoader();
            allDocuments = new ArrayList<>(documentList);
            setAllDocuments(allDocuments);
            progressBarLayout.setVisibility(View.GONE);
            adViewParent.setVisibility(View.GONE);
            // On the bookmarks tab the adapter shows only bookmarked rows.
            if (isEasyAccessTab) {
                if (bookmarkDocs == null) {
                    bookmarkDocs = new ArrayList<>();
                }
                bookmarkDocs.clear();
                for (int i = 0; i < documentList.size(); i++) {
                    if (documentList.get(i).getIsEasyAccess()) {
                        bookmarkDocs.add(documentList.get(i));
                    }
                }
                documentAdapter = new DocumentsListAdapter(context, bookmarkDocs, DocumentListFragment.this, memberId, documentList);
            } else {
                documentAdapter = new DocumentsListAdapter(context, documentList, DocumentListFragment.this, memberId, documentList);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(documentAdapter);
            documentAdapter.setActionListener(DocumentListFragment.this);

            // An empty result shows the banner instead of the list.
            if (documentList.isEmpty()) {
                loadBannerAd();
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showSwipeRefresh();
                    });
                }
            }

            // Swipe handling and the selection panel are refreshed against the new list.
            setupSwipeActions();
            updateSelectionPanel();

            // The server sync follows only a plain local load with a connection and a live
            // fragment; easy-access mode fetches bookmarks, otherwise status "1" is requested.
            if (!isUpdateLocal && NetworkUtils.isConnected() && !isDestroyed) {
                AppUtils.logMessage(getClass().getSimpleName(), "<======= onGetDocumentListRequest ======>");
                if (isEasyAccessMode)
                    fetchEasyAccessDocumentList();
                else
                    fetchDocumentList("1");
            }
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * A left or right swipe checks the swiped row instead of removing it, redraws the list and
         * updates the panel; dragging is disabled. A new helper is made after every load, so the
         * previous one is detached first, otherwise helpers from earlier loads would stay attached
         * to the same RecyclerView.
         */
        public void setupSwipeActions() {

            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // The position indexes the adapter's displayed rows, which on the bookmarks
                    // tab or after filtering differ from documentList; an out-of-range position
                    // throws and is only printed.
                    try {
                        ((DocumentListChildModel) documentAdapter.getDisplayedDocuments().get(viewHolder.getAbsoluteAdapterPosition())).setIsChecked(true);
                        AppUtils.logMessage(getClass().getSimpleName(), "<-- notifyDataSetChanged --> ");
                        documentAdapter.notifyDataSetChanged();
                        updateSelectionPanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            AppUtils.logMessage(getClass().getSimpleName(), "set Swipe Listener");
            if (swipeHelper != null) {
                swipeHelper.attachToRecyclerView(null);
            }
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            swipeHelper = itemTouchHelper;
        }

    }

    /**
     * Saves one server reply of the member's documents to the local store off the UI thread, then
     * reloads locally and requests status "3". Deleted rows are removed; existing rows are removed
     * together with their download record and local files and inserted again; new rows are
     * inserted.
     */
    public class ManipulateDocListTask extends AsyncTask<String, Void, String> {
        GetMemberDocDetailsResponseModel memberDocResponse;

        public ManipulateDocListTask(GetMemberDocDetailsResponseModel memberDocResponse) {
            this.memberDocResponse = memberDocResponse;
        }

        @Override
        protected String doInBackground(String... params) {
            AppUtils.logMessage("ManipulateDocListResAsyncTask", "call doInBackground.....");
            saveDocumentsToDb();
            return null;
        }

        /**
         * Does nothing when Result is null. Otherwise the reply's LastUpdatedDate is stored for
         * this member first, so the next fetchDocumentList("1") sends it even when the document
         * list is empty.
         */
        private void saveDocumentsToDb() {
            try {
                if (memberDocResponse.Result != null) {
                    // Save LastUpdateDate for this member
                    DriefCaseApplication.putStringPref(memberId + AppConstants.KEY_LAST_UPDATED_DATE, memberDocResponse.Result.LastUpdatedDate);
                    // The list is made visible while rows are written.
                    if (!memberDocResponse.Result.MemberDocumentDetailsList.isEmpty()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                showRefreshLoading();
                            });
                        }
                        ContentValues valuesAdd = new ContentValues();
                        AppUtils.logMessage(getClass().getSimpleName(), "response.Result.MemberDocumentDetailsList.size() :==0==> " + memberDocResponse.Result.MemberDocumentDetailsList.size());
                        // One model object is reused for every row and cleared before refilling,
                        // so anything kept past an iteration must be a copy.
                        DocumentListChildModel docChildObj = null;
                        for (int k = 0; k < memberDocResponse.Result.MemberDocumentDetailsList.size(); k++) {
                            valuesAdd.clear();
                            if (docChildObj == null) {
                                docChildObj = new DocumentListChildModel();
                            } else {
                                clearDocumentModel(docChildObj);
                            }

                            docChildObj.setDocumentId(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentId);
                            docChildObj.setPatientName(memberDocResponse.Result.MemberDocumentDetailsList.get(k).PatientName);
                            docChildObj.setCTStatus(memberDocResponse.Result.MemberDocumentDetailsList.get(k).CTStatus);
                            docChildObj.setIsEasyAccess(memberDocResponse.Result.MemberDocumentDetailsList.get(k).IsEasyAccess);
                            // Statuses other than 1 and 2 always pass through formatDate; for 1
                            // and 2 a literal "NA" date is kept, so the loader treats the row as
                            // undated.
                            if ((memberDocResponse.Result.MemberDocumentDetailsList.get(k).CTStatus != 1)
                                    && (memberDocResponse.Result.MemberDocumentDetailsList.get(k).CTStatus != 2)) {
                                docChildObj.setDate(AppConstants.formatDate(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentDate));
                            } else {
                                if ("NA".equalsIgnoreCase(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentDate)) {
                                    docChildObj.setDate(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentDate);
                                } else {
                                    docChildObj.setDate(AppConstants.formatDate(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentDate));
                                }
                            }

                            docChildObj.setTags(memberDocResponse.Result.MemberDocumentDetailsList.get(k).Tags);
                            docChildObj.setDr_Name(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DoctorName);
                            docChildObj.setLabName(memberDocResponse.Result.MemberDocumentDetailsList.get(k).LabName);
                            docChildObj.setDocumentType(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentType);
                            docChildObj.setShowCreatedDtmEpoch(memberDocResponse.Result.MemberDocumentDetailsList.get(k).ShowCreatedDtmEpoch);
                            docChildObj.setDocumentLinkedWithCareContext(memberDocResponse.Result.MemberDocumentDetailsList.get(k).IsDocumentLinkedWithCareContext);
                            // Maps status to document number: 1 to 1, 2 to 4, 3 and 4 to 3, 6 to
                            // 6. Any other status keeps 0 from clearDocumentModel, or the model's
                            // default on the first row. Status 2 rows also go into failedDocs as
                            // copies, because docChildObj is reused.
                            switch (memberDocResponse.Result.MemberDocumentDetailsList.get(k).CTStatus) {
                                case 1:
                                    docChildObj.setDocumentNumber(1);
                                    break;
                                case 2:
                                    docChildObj.setDocumentNumber(4);
                                    failedDocs.add(copyDocumentModel(docChildObj));
                                    break;
                                case 3:
                                    docChildObj.setDocumentNumber(3);
                                    break;
                                case 4:
                                    docChildObj.setDocumentNumber(3);
                                    break;
                                case 6: {
                                    AppUtils.logMessage(getClass().getSimpleName(), "Document status : 6");
                                    docChildObj.setDocumentNumber(6);
                                    break;
                                }
                            }

                            // Deleted rows are removed from the store and nothing is inserted for
                            // them.
                            if (memberDocResponse.Result.MemberDocumentDetailsList.get(k).IsDeleted) {
                                documentDb.deleteDocumentForMember(docChildObj.getDocumentId(), memberId);
                            }
                            // Existing document: remove it, its secret key and its local files before inserting again
                            else if (documentDb.isDocumentExists(docChildObj.getDocumentId())) {
                                // Replacing an existing row also drops its download record and
                                // local folder, so the next open downloads a fresh copy instead of
                                // using the previous files.
                                documentDb.deleteDocumentForMember(docChildObj.getDocumentId(), memberId);
                                documentDb.deleteDownloadDoc(docChildObj.getDocumentId(), DriefCaseApplication.getAppUserId());
                                String filesAbsolutePath = getActivity().getFilesDir().getAbsolutePath();
                                File file = new File(filesAbsolutePath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + docChildObj.getDocumentId());
                                // Only direct children are removed, and the folder itself only
                                // when it could be listed.
                                if (file.isDirectory()) {
                                    String[] children = file.list();
                                    if (children != null) {
                                        for (int i = 0; i < children.length; i++) {
                                            new File(file, children[i]).delete();
                                        }
                                        file.delete();
                                    }
                                }
                                documentDb.insertDocument(docChildObj, false, DriefCaseApplication.getAppUserId(), memberId);
                            } else {
                                documentDb.insertDocument(docChildObj, false, DriefCaseApplication.getAppUserId(), memberId);
                            }
                        }
                    }
                    AppUtils.logMessage(getClass().getSimpleName(), "response.Result.MemberDocumentDetailsList.size() :==1==> " + memberDocResponse.Result.MemberDocumentDetailsList.size());
                }
            } catch (Exception ex) {
                // Failures are logged; rows saved before the failure stay saved and onPostExecute
                // still runs.
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
            }
        }

        private void showRefreshLoading() {
            swipeRefresh.setVisibility(View.VISIBLE);
        }

        /**
         * The reload passes isUpdateLocal true so it does not request status "1" again, and status
         * "3" is requested, which sets requestType 2.
         */
        @Override
        protected void onPostExecute(String result) {
            AppUtils.logMessage("ManipulateDocListResAsyncTask", "call onPostExecute.....");
            new DocumentListLoadTask(true).execute("");
            fetchDocumentList("3");
        }

        /**
         * Resets the reused model between rows; fields not reset here, such as the created epoch
         * and the care-context flag, are set again for every row before insert.
         */
        public void clearDocumentModel(DocumentListChildModel docChildObj) {
            docChildObj.setTags("");
            docChildObj.setLabName("");
            docChildObj.setDr_Name("");
            docChildObj.setHospital_Name("");
            docChildObj.setReport_Name("");
            docChildObj.setDocumentNumber(0);
            docChildObj.setDate("");
            docChildObj.setEditable(false);
            docChildObj.setDocumentId(null);
            docChildObj.setPatientName("");
            docChildObj.setCTStatus(0);
            docChildObj.setIsEasyAccess(Boolean.FALSE);
            docChildObj.setDocumentType("");
        }

        /**
         * Copies the listed fields for a failedDocs entry; the created epoch and the care-context
         * flag are not copied and keep the new model's defaults.
         */
        public DocumentListChildModel copyDocumentModel(DocumentListChildModel docChildObj) {
            DocumentListChildModel tempObjCopy = new DocumentListChildModel();
            tempObjCopy.setTags(docChildObj.getTags());
            tempObjCopy.setLabName(docChildObj.getLabName());
            tempObjCopy.setDr_Name(docChildObj.getDr_Name());
            tempObjCopy.setHospital_Name(docChildObj.getHospital_Name());
            tempObjCopy.setReport_Name(docChildObj.getReport_Name());
            tempObjCopy.setDocumentNumber(docChildObj.getDocumentNumber());
            tempObjCopy.setDate(docChildObj.getDate());
            tempObjCopy.setEditable(docChildObj.isEditable());
            tempObjCopy.setDocumentId(docChildObj.getDocumentId());
            tempObjCopy.setPatientName(docChildObj.getPatientName());
            tempObjCopy.setCTStatus(docChildObj.getCTStatus());
            tempObjCopy.setIsEasyAccess(docChildObj.getIsEasyAccess());
            tempObjCopy.setDocumentType(docChildObj.getDocumentType());
            return tempObjCopy;
        }

        @Override
        protected void onPreExecute() {
        }

    }

    /**
     * Merges a reply of documents shared with the member. Every reply row is written to the shared
     * table, and rows with status 1 to 4 get document number 2 and are collected in sharedDocs. A
     * row whose trimmed id already appears in documentList replaces that row in place; for
     * documentList ids a, b, c, a reply row b overwrites position 1.
     */
    public class MergeDocListTask extends AsyncTask<String, Void, String> {
        GetMemberDocDetailsResponseModel memberDocResponse;

        public MergeDocListTask(GetMemberDocDetailsResponseModel memberDocResponse) {
            this.memberDocResponse = memberDocResponse;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                sharedDocs = new ArrayList<>();
                // Maps each trimmed id to its position as a string; with duplicate ids the later
                // position wins.
                Hashtable<String, String> hsFindIndexById = new Hashtable<>();
                for (int i = 0; i < documentList.size(); i++) {
                    hsFindIndexById.put(documentList.get(i).getDocumentId().trim(), "" + i);
                }

                if (memberDocResponse.Result.MemberDocumentDetailsList != null) {
                    for (int k = 0; k < memberDocResponse.Result.MemberDocumentDetailsList.size(); k++) {
                        DocumentListChildModel docChildObj = new DocumentListChildModel();
                        docChildObj.setDocumentId(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentId);
                        docChildObj.setPatientName(memberDocResponse.Result.MemberDocumentDetailsList.get(k).PatientName);
                        docChildObj.setCTStatus(memberDocResponse.Result.MemberDocumentDetailsList.get(k).CTStatus);
                        docChildObj.setIsEasyAccess(memberDocResponse.Result.MemberDocumentDetailsList.get(k).IsEasyAccess);
                        if ((memberDocResponse.Result.MemberDocumentDetailsList.get(k).CTStatus != 1)
                                && (memberDocResponse.Result.MemberDocumentDetailsList.get(k).CTStatus != 2)) {
                            docChildObj.setDate(AppConstants.formatDate(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentDate));
                        } else {
                            if ("NA".equalsIgnoreCase(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentDate)) {
                                docChildObj.setDate(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentDate);
                            } else {
                                docChildObj.setDate(AppConstants.formatDate(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentDate));
                            }
                        }
                        // The care-context flag comes from the local store rather than from the
                        // reply.
                        docChildObj.setDocumentLinkedWithCareContext(documentDb.isDocumentLinkedWithCareContext(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentId));
                        docChildObj.setTags(memberDocResponse.Result.MemberDocumentDetailsList.get(k).Tags);
                        docChildObj.setDr_Name(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DoctorName);
                        docChildObj.setLabName(memberDocResponse.Result.MemberDocumentDetailsList.get(k).LabName);
                        docChildObj.setDocumentType(memberDocResponse.Result.MemberDocumentDetailsList.get(k).DocumentType);
                        // Other statuses keep the default document number and stay out of
                        // sharedDocs, but are still stored and merged.
                        switch (memberDocResponse.Result.MemberDocumentDetailsList.get(k).CTStatus) {
                            case 1:
                                docChildObj.setDocumentNumber(2);
                                sharedDocs.add(docChildObj);
                                break;
                            case 2:
                                docChildObj.setDocumentNumber(2);
                                sharedDocs.add(docChildObj);
                                break;
                            case 3:
                                docChildObj.setDocumentNumber(2);
                                sharedDocs.add(docChildObj);
                                break;
                            case 4:
                                docChildObj.setDocumentNumber(2);
                                sharedDocs.add(docChildObj);
                                break;
                        }
                        documentDb.insertSharedDocument(docChildObj, DriefCaseApplication.getAppUserId(), memberId);
                        if (hsFindIndexById.get(docChildObj.getDocumentId().trim()) != null) {
                            int indexOfThisDocument = Integer.parseInt(hsFindIndexById.get(docChildObj.getDocumentId().trim()));
                            documentList.set(indexOfThisDocument, docChildObj);
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Without an adapter nothing is redrawn and document types are not fetched; otherwise
            // the merged list is set and, when online, fetchBaseInfo follows.
            if (documentAdapter != null) {
                documentAdapter.setDocuments(documentList);
                documentAdapter.notifyDataSetChanged();
                if (NetworkUtils.isConnected()) {
                    fetchBaseInfo();
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }

    }

    /**
     * Writes the member's document reply into the local tables read in easy-access mode, then
     * reloads locally. Status 6 rows are skipped. Bookmarked rows replace any existing easy-access
     * row, or remove it when flagged deleted; other rows go to insertMemberDocument. Every stored
     * row gets document number 3 and starts unchecked.
     */
    public class MemberDocsToAccessTask extends AsyncTask<String, Void, String> {
        GetMemberDocDetailsResponseModel memberDocResponse;

        public MemberDocsToAccessTask(GetMemberDocDetailsResponseModel memberDocResponse) {
            this.memberDocResponse = memberDocResponse;
        }

        @Override
        protected String doInBackground(String... params) {
            // myDocuments is reset here and refilled by the reload that follows.
            myDocuments = new ArrayList<>();
            try {
                // A null Result shows the invalid toast and nothing is written.
                if (memberDocResponse.Result != null) {
                    if (!memberDocResponse.Result.MemberDocumentDetailsList.isEmpty()) {
                        for (int y = 0; y < memberDocResponse.Result.MemberDocumentDetailsList.size(); y++) {
                            if (memberDocResponse.Result.MemberDocumentDetailsList.get(y).IsEasyAccess) {
                                DocumentListChildModel docChildObj = new DocumentListChildModel();
                                if (memberDocResponse.Result.MemberDocumentDetailsList.get(y).CTStatus != 6) {
                                    docChildObj.setDocumentId(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentId);
                                    docChildObj.setPatientName(memberDocResponse.Result.MemberDocumentDetailsList.get(y).PatientName);
                                    docChildObj.setCTStatus(memberDocResponse.Result.MemberDocumentDetailsList.get(y).CTStatus);
                                    docChildObj.setIsEasyAccess(memberDocResponse.Result.MemberDocumentDetailsList.get(y).IsEasyAccess);
                                    if ("NA".equalsIgnoreCase(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentDate)) {
                                        docChildObj.setDate(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentDate);
                                    } else {
                                        docChildObj.setDate(AppConstants.formatDate(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentDate));
                                    }
                                    docChildObj.setTags(memberDocResponse.Result.MemberDocumentDetailsList.get(y).Tags);
                                    docChildObj.setDr_Name(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DoctorName);
                                    docChildObj.setLabName(memberDocResponse.Result.MemberDocumentDetailsList.get(y).LabName);
                                    docChildObj.setDocumentType(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentType);
                                    docChildObj.setDocumentNumber(3);
                                    docChildObj.setEditable(false);
                                    docChildObj.setIsChecked(false);
                                    if(!memberDocResponse.Result.MemberDocumentDetailsList.get(y).IsDeleted) {
                                        // An existing bookmarked row is deleted before the insert,
                                        // so the new values replace it.
                                        if (documentDb.isEasyAccessDocumentExists(docChildObj.getDocumentId())) {
                                            documentDb.deleteEasyAccessDocuments(docChildObj.getDocumentId());
                                            documentDb.insertEasyAccessDocument(docChildObj, false, DriefCaseApplication.getAppUserId(), memberId);
                                        } else {
                                            documentDb.insertEasyAccessDocument(docChildObj, false, DriefCaseApplication.getAppUserId(), memberId);
                                        }
                                    } else {
                                        documentDb.deleteEasyAccessDocuments(docChildObj.getDocumentId());
                                    }

                                } else {
                                    AppUtils.logMessage(getClass().getSimpleName(), "CT STATUS 6");
                                }
                            } else if (memberDocResponse.Result.MemberDocumentDetailsList.get(y).CTStatus != 6) {
                                DocumentListChildModel docChildObj = new DocumentListChildModel();
                                docChildObj.setDocumentId(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentId);
                                docChildObj.setPatientName(memberDocResponse.Result.MemberDocumentDetailsList.get(y).PatientName);
                                docChildObj.setCTStatus(memberDocResponse.Result.MemberDocumentDetailsList.get(y).CTStatus);
                                docChildObj.setIsEasyAccess(memberDocResponse.Result.MemberDocumentDetailsList.get(y).IsEasyAccess);
                                if ("NA".equalsIgnoreCase(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentDate)) {
                                    docChildObj.setDate(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentDate);
                                } else {
                                    docChildObj.setDate(AppConstants.formatDate(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentDate));
                                }
                                docChildObj.setTags(memberDocResponse.Result.MemberDocumentDetailsList.get(y).Tags);
                                docChildObj.setDr_Name(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DoctorName);
                                docChildObj.setLabName(memberDocResponse.Result.MemberDocumentDetailsList.get(y).LabName);
                                docChildObj.setDocumentType(memberDocResponse.Result.MemberDocumentDetailsList.get(y).DocumentType);
                                docChildObj.setDocumentNumber(3);
                                docChildObj.setEditable(false);
                                docChildObj.setIsChecked(false);
                                documentDb.insertMemberDocument(docChildObj, false, DriefCaseApplication.getAppUserId(), memberId);
                            } else {
                                AppUtils.logMessage(getClass().getSimpleName(), "CT STATUS 6");
                            }
                        }
                    }
                } else {
                    ToastHelper.getInstance().showToast(((Activity) context), getString(R.string.Invalid));
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            return null;
        }

        /**
         * isUpdateLocal true keeps this reload from fetching from the server again.
         */
        @Override
        protected void onPostExecute(String result) {
            new DocumentListLoadTask(true).execute("");
        }

    }

    /**
     * In delete mode, deletes the "-dec" files from the folder of each row in selectedDocs and
     * stops, treating a null selectedDocs as empty. Otherwise gathers the checked rows into
     * selectedDocs and opens the share dialog, or shows a toast when none is checked.
     */
    public void processSelectedDocs() {
        if (deleteRequested) {
            if (selectedDocs == null) {
                selectedDocs = new ArrayList<>();
            }
            for (int i = 0; i < selectedDocs.size(); i++) {
                String filesAbsolutePath = getActivity().getFilesDir().getAbsolutePath();
                File file = new File(filesAbsolutePath, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + selectedDocs.get(i).getDocumentId());
                File[] files = file.listFiles();
                if (file.exists()) {
                    for (int j = 0; j < files.length; j++) {
                        if (files[j].getName().contains("-dec")) {
                            files[j].delete();
                        }
                    }
                }
            }
            return;
        }
        selectedDocs = new ArrayList<>();
        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).isChecked()) {
                selectedDocs.add(documentList.get(i));
            }
        }
        if (selectedDocs.size() > 0) {
            showShareDocumentsDialog();
        } else {
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }

    /**
     * Stores the given list reference, so later changes to that list show through getAllDocuments.
     */
    public void setAllDocuments(ArrayList<DocumentListChildModel> allDocuments) {
        this.allDocuments = allDocuments;
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    /**
     * Counts the checked rows of documentList to show or hide the action panel; with two checked
     * rows the label is the Selected string followed by "(2)", and with none the panel hides and
     * the label clears.
     */
    public void updateSelectionPanel() {
        int checkedCount = 0;
        for (int k = 0; k < documentList.size(); k++) {
            if (documentList.get(k).isChecked())
                checkedCount++;
        }

        if (checkedCount > 0) {
            panelLayout.setVisibility(View.VISIBLE);
            String selectedStr = getString(R.string.Selected) + "(" + checkedCount + ")";
            tvSelectedDocumentCount.setText(selectedStr);
        } else {
            panelLayout.setVisibility(View.GONE);
            tvSelectedDocumentCount.setText("");
        }
    }

    /**
     * Handles the AWS token reply for a pending open. On failure the loader is hidden,
     * selectedModel cleared so the row can be tapped again, and a network toast shown if the
     * fragment is attached. On success the body is parsed as a String.
     */
    class AwsTokenCallback implements Callback {
        final DocumentListFragment fragment;

        AwsTokenCallback(DocumentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override // retrofit2.Callback
        public void onFailure(Call call, Throwable t) {
            LoaderManager.getInstance().hideLoader();
            fragment.selectedModel = null;
            if (fragment.getActivity() != null) {
                ToastHelper.getInstance().showToast(fragment.getActivity(), fragment.getString(R.string.alert_network_error));
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Only a successful reply with a body is processed; any other reply changes nothing.
            if ((response.isSuccessful()) && response.body() != null) {
                try {
                    new GetAWSTokenResponseModel();
                    GetAWSTokenResponseModel getAWSTokenResponseModel = new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);
                    // An error reply shows its message and the open goes no further.
                    if (getAWSTokenResponseModel.isError()) {
                        ToastHelper.getInstance().showMessage(fragment.getActivity(), getAWSTokenResponseModel.getMessage());
                    } else if (getAWSTokenResponseModel.Result != null) {
                        // The identity id, region, endpoint, bucket and token are stored in
                        // application-wide fields before downloadDocument requests links for
                        // documentIdToDownload.
                        DriefCaseApplication.setIdentityId(getAWSTokenResponseModel.Result.CognitoIdentityId);
                        DriefCaseApplication.lastPassId = getAWSTokenResponseModel.Result.AwsCognitoRegion;
                        DriefCaseApplication.lastPassSerial = getAWSTokenResponseModel.Result.AwsS3Endpoint;
                        AppConstants.dataDirName = getAWSTokenResponseModel.Result.AwsBucket;
                        DriefCaseApplication.setAuthToken(getAWSTokenResponseModel.Result.CognitoToken);
                        fragment.downloadDocument(fragment.documentIdToDownload);
                    }
                } catch (Exception e) {
                    // Parse failures are only logged.
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }
        }
    }
}
