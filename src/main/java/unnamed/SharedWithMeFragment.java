/*
 * Shows the members who share documents with the current user as an expandable list, one group per
 * member, and runs select, remove and tag actions on the documents chosen in it. When online,
 * loadSharedDocuments gets an auth token and posts the member-list request; SharedUserListCallback
 * feeds the JSON back through handleSharedUsers into parseSharedUsers, which rebuilds the groups,
 * refills the offline member cache and sets a new adapter. Offline, the list is built from that
 * cache instead. Tag and remove actions collect the checked documents from the adapter's search
 * results, refresh the token, post an update and reload the list after a successful reply. Static
 * package-level accessors let the callback classes reach private state, and the static fields
 * instance, activeInstance and lastExpandedGroup are shared by every instance.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.model.DocumentTitleGroupModel;
import apps.driefcase.com.requestmodels.GetDocumentSharedUserListRequestModel;
import apps.driefcase.com.requestmodels.UpdateDocumentDetailsRequestModel;
import apps.driefcase.com.responsemodels.GetDocumentSharedUserListResponseModel;

import java.io.File;
import java.util.ArrayList;
import apps.driefcase.com.responsemodels.ResponseBaseModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also receives onItemSelected and onSelectionChanged callbacks, and acts as the click listener
 * for the containers in the hidden action panel.
 */
public class SharedWithMeFragment extends Fragment implements View.OnClickListener, ActivityNavigator, DocumentSelectListener {
    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Index of the group last expanded, or -1 for none; the expand listener reads it to collapse
     * the previous group, and being static it carries over between fragment instances.
     */
    public static int lastExpandedGroup = -1;
    /**
     * Set in onCreateView; onResume reads and clears resumeSkip through this field.
     */
    public static SharedWithMeFragment activeInstance = null;
    public static boolean storageChecked = false;

    /**
     * Set during onCreateView and returned by getInstance.
     */
    private static SharedWithMeFragment instance;

    /**
     * Count label inside panelLayout, updated by refreshCountPanel and toggleSelectAll.
     */
    TextView selectedCountText;
    public Dialog spinnerDialog;
    View rootView;

    public Boolean resumeSkip = false;   // When set, the next onResume skips reloading once

    /**
     * Select-all state: toggleSelectAll flips it, and UpdateDocumentCallback resets it to false
     * after a successful removal.
     */
    private boolean allSelected = false;
    private final boolean enabled = false;
    private Context appContext;
    /**
     * Tag popup whose text the confirm handler reads; replaced each time a single or multi tag
     * popup opens.
     */
    private ActionPopup operationPopup;

    private Boolean searchActive = false;
    private LinearLayout panelLayout;
    private RelativeLayout titleLayout;
    /**
     * Holds the adapter's search results during a tag action; reassigned on each use.
     */
    private ArrayList selectedDocuments;
    private ArrayList sharedItems;
    private int selectedIndex;
    /**
     * Null until the first list build, then replaced by a new adapter on each rebuild.
     */
    private MemberDocumentAdapter adapter;
    private ExpandableListView listView;
    /**
     * Groups built from the server response, or the placeholder from createDefaultGroups before
     * any response arrives.
     */
    private ArrayList sharedUserGroups;
    /**
     * Groups read from the offline cache; assigned an empty list on first layout, then filled from
     * the cache when offline.
     */
    private ArrayList documentGroups;
    /**
     * Stays null if getting the default CleverTap instance throws in onCreateView.
     */
    private com.clevertap.android.sdk.CleverTapAPI cleverTapInstance = null;
    private TextView editIcon;
    /**
     * Bottom action panel that the edit icon slides up and down.
     */
    private View hiddenPanel;
    private TextView noSharedRecordText;
    /**
     * Offline cache of shared members, read and written with the current app user id.
     */
    private LocalDocumentStore repository;
    private TextView selectAllText;
    private final Boolean defaultFlag = false;
    private final boolean fixedFlag = false;
    /**
     * Document waiting to be opened; set by onItemSelected and passed to the adapter by the two
     * permission callbacks.
     */
    private DocumentListChildModel pendingDocument;

    /**
     * Deletes a file or recursively deletes a directory including all subfolders/files.
     * @param directory The file or folder to delete
     * @return the result of deleting the file itself, or true if a directory's contents could not be listed
     */
    public static boolean deleteRecursively(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files == null) {
                return true;
            }
            // Children go first because File.delete fails on a non-empty directory; the result of
            // each child delete is not checked.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // For a path that does not exist this returns false, since delete finds nothing to remove.
        return directory.delete();
    }

    /**
     * The static accessors below take the fragment as an argument so the callback classes in this
     * package can read and write its private fields.
     */
    static MemberDocumentAdapter getAdapter(SharedWithMeFragment fragment) {
        return fragment.adapter;
    }

    static ArrayList getSharedUserGroups(SharedWithMeFragment fragment) {
        return fragment.sharedUserGroups;
    }

    static ArrayList getDocumentGroups(SharedWithMeFragment fragment) {
        return fragment.documentGroups;
    }

    static ExpandableListView getListView(SharedWithMeFragment fragment) {
        return fragment.listView;
    }

    static ActionPopup getOperationPopup(SharedWithMeFragment fragment) {
        return fragment.operationPopup;
    }

    static com.clevertap.android.sdk.CleverTapAPI getCleverTapInstance(SharedWithMeFragment fragment) {
        return fragment.cleverTapInstance;
    }

    static LocalDocumentStore getRepository(SharedWithMeFragment fragment) {
        return fragment.repository;
    }

    static TextView getEditIcon(SharedWithMeFragment fragment) {
        return fragment.editIcon;
    }

    static TextView getSelectAllText(SharedWithMeFragment fragment) {
        return fragment.selectAllText;
    }

    static void setAdapter(SharedWithMeFragment fragment, MemberDocumentAdapter adapter) {
        fragment.adapter = adapter;
    }

    static void setDocumentGroups(SharedWithMeFragment fragment, ArrayList documentGroups) {
        fragment.documentGroups = documentGroups;
    }

    /**
     * Entry point for SharedUserListCallback to pass the raw JSON body into parseSharedUsers.
     */
    static void handleSharedUsers(SharedWithMeFragment fragment, String sharedUserListResponse) {
        fragment.parseSharedUsers(sharedUserListResponse);
    }

    /**
     * Forwards to submitDocumentUpdate; both tag popups call it with operation "2", the cleaned
     * tag text and an empty third value.
     */
    static void runUpdate(SharedWithMeFragment fragment, String updateType, String tags, String objectId) {
        fragment.submitDocumentUpdate(updateType, tags, objectId);
    }

    /**
     * Called from the confirm handler in confirmDelete.
     */
    static void runBulkUpdate(SharedWithMeFragment fragment) {
        fragment.submitBulkUpdate();
    }

    // Removes the old hidden app folders once, after checking for free space
    private void prepareStorage() {
        // With too little free space it shows a toast and returns before the flag is set, so the
        // cleanup runs again on the next document tap.
        if (!AppUtils.isFreeSpaceAvailable(getActivity())) {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Insufficient_space));
            return;
        }
        // The application-wide deleted flag makes this cleanup happen once; it is set after the
        // three deletions whether or not each one succeeded.
        if (!DriefCaseApplication.isDeleted()) {
            String filesDir = getActivity().getFilesDir().getAbsolutePath();
            File targetDir = new File(filesDir, ".DRiefcase");
            if (targetDir.exists()) {
                deleteRecursively(targetDir);
            }
            // The three folder names differ only in letter case; on a case-sensitive file system
            // each is a separate folder, so each is checked on its own.
            File oldDirCapitalC = new File(filesDir, ".DriefCase");
            if (oldDirCapitalC.exists()) {
                deleteRecursively(oldDirCapitalC);
            }
            File oldDirSmallC = new File(filesDir, ".Driefcase");
            if (oldDirSmallC.exists()) {
                deleteRecursively(oldDirSmallC);
            }
            DriefCaseApplication.setDeleted(true);
        }
    }

    /**
     * Divides by densityDpi / 160 because 160 dpi is Android's baseline density, where one dp is
     * one pixel; the float divisor avoids integer truncation. Example: 576 px at 480 dpi gives 576
     * / 3 = 192 dp.
     */
    public static float pxToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static SharedWithMeFragment getInstance() {
        return instance;
    }

    /**
     * Parses the member-list JSON with Gson and, on a usable result, rebuilds the groups, the
     * cache and the adapter.
     */
    private void parseSharedUsers(String json) {
        try {
            GetDocumentSharedUserListResponseModel response = new GetDocumentSharedUserListResponseModel();
            response = new Gson().fromJson(json, GetDocumentSharedUserListResponseModel.class);
            // An error reply only shows its message; the list and the cache stay as they were.
            if (response.isError()) {
                ToastHelper.getInstance().show(getActivity(), response.getMessage());
            } else if (response.Result != null) {
                sharedUserGroups = new ArrayList();
                // An empty server list also clears the offline cache of the previous members.
                if (response.Result.lstGetDocumentSharedMemberList == null || response.Result.lstGetDocumentSharedMemberList.isEmpty()) {
                    repository.clearSharedMembers();
                    listView.setVisibility(View.GONE);
                    noSharedRecordText.setVisibility(View.VISIBLE);
                    return;
                }
                // When the server returned at least one member, the cache is cleared, then
                // refilled one row per member below.
                listView.setVisibility(View.VISIBLE);
                noSharedRecordText.setVisibility(View.GONE);
                repository.clearSharedMembers();
                // One group is built per server member, in server order.
                for (int i = 0; i < response.Result.lstGetDocumentSharedMemberList.size(); i++) {
                    DocumentTitleGroupModel group = new DocumentTitleGroupModel();
                    group.setName(response.Result.lstGetDocumentSharedMemberList.get(i).Name);
                    // The initial is the first character of the name; an empty or null Name throws
                    // here, and the catch below logs it and stops the rebuild.
                    group.setInitialText("" + response.Result.lstGetDocumentSharedMemberList.get(i).Name.charAt(0));
                    group.setUserId(response.Result.lstGetDocumentSharedMemberList.get(i).UserId);
                    ArrayList<DocumentListChildModel> childModels = new ArrayList();
                    DocumentListChildModel childModel = new DocumentListChildModel();
                    // Each member group holds a single child model rather than that member's
                    // documents.
                    childModel.setDocumentNumber(3);
                    childModels.add(childModel);
                    group.setItems(childModels);
                    // Cached under the current app user id, the same key getSharedMembers is read
                    // with when offline.
                    repository.insertSharedMember(group, DriefCaseApplication.getAppUserId());
                    sharedUserGroups.add(group);
                }
                // The adapter gets the list's current height and starts with edit mode off.
                adapter = new MemberDocumentAdapter(getActivity(), this, sharedUserGroups, listView.getHeight(), false);
                listView.setAdapter(adapter);
                // The list takes focus only if none of its rows want it.
                listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                // The empty case returned above, so group 0 exists; expanding it also sets
                // lastExpandedGroup through the expand listener.
                listView.expandGroup(0);
            }
        } catch (Exception e) {
            // Any parse or view exception is logged and otherwise swallowed.
            AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
    }

    /**
     * Binds the title bar views, wires the edit icon to the action panel, installs the placeholder
     * group and registers the list listeners; rootView must already be inflated.
     */
    private void initViews() {
        editIcon = rootView.findViewById(R.id.title_edit_icon);
        TextView uploadIcon = rootView.findViewById(R.id.title_upload_icon);
        uploadIcon.setVisibility(View.GONE);
        TextView iconText = rootView.findViewById(R.id.title_icon);
        iconText.setText(R.string.icon_shared);
        TextView titleText = rootView.findViewById(R.id.title_text);
        TextView initialsText = rootView.findViewById(R.id.title_icon_initial);
        titleText.setText(getString(R.string.shared_with_me));
        initialsText.setText("");
        titleText.setPadding(getResources().getInteger(R.integer.member_document_title_padding_left), 0, 0, 0);
        editIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        uploadIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        iconText.setTypeface(DriefCaseApplication.getIconTypeface());
        DriefCaseApplication.setAnalyticsListener(this);
        sharedItems = new ArrayList();
        hiddenPanel = rootView.findViewById(R.id.hidden_panel);
        selectAllText = rootView.findViewById(R.id.selectall);
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHiddenPanel();
            }
        });
        uploadIcon.setOnClickListener(this);
        listView = rootView.findViewById(R.id.exp_list);
        titleLayout = rootView.findViewById(R.id.title);
        noSharedRecordText = rootView.findViewById(R.id.tvNoSharedRecord);
        // The placeholder stands in until parseSharedUsers replaces sharedUserGroups with server
        // data.
        sharedUserGroups = createDefaultGroups();
        // Edit mode off, and group 0 opens once the list is first laid out.
        setupListListeners(false, 0);
    }

    /**
     * Enqueues the request asynchronously; the reply arrives in SharedUserListCallback on
     * Retrofit's callback thread.
     */
    private void requestSharedUsers(GetDocumentSharedUserListRequestModel model, String authHeader, int errorCode, String errorMessage) {
        ApiClient.createService("").withAuth("").getSharedDocumentUserList(authHeader, model).enqueue(new SharedUserListCallback(this));
    }

    /**
     * The tag and removal paths post to the same update endpoint and differ in the fields set on
     * the model and in the callback that handles the reply.
     */
    private void tagDocuments(UpdateDocumentDetailsRequestModel model, String authHeader, int errorCode, String errorMessage) {
        ApiClient.createService("").withAuth("").updateDocumentDetails(authHeader, model).enqueue(new TagDocumentCallback(this));
    }

    private void updateDocuments(UpdateDocumentDetailsRequestModel model, String authHeader, int errorCode, String errorMessage) {
        ApiClient.createService("").withAuth("").updateDocumentDetails(authHeader, model).enqueue(new UpdateDocumentCallback(this));
    }

    /**
     * Installs a one-shot layout listener that builds the first adapter once the list has a
     * measured height, plus the expand and group-click listeners.
     */
    private void setupListListeners(final boolean editMode, final int initialGroup) {
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so the adapter is built once; without this every later
                // layout pass would rebuild it and reset the expansion.
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Set even when online, so the size checks elsewhere on documentGroups find a list
                // after the first layout.
                documentGroups = new ArrayList();
                // Online, the adapter shows sharedUserGroups, which is still the placeholder
                // unless a response has already arrived; offline, it shows the cached members.
                if (NetworkUtils.isConnected()) {
                    if (sharedUserGroups.size() > 0) {
                        adapter = new MemberDocumentAdapter(getActivity(), SharedWithMeFragment.this, sharedUserGroups, listView.getHeight(), editMode);
                        listView.setAdapter(adapter);
                        // initialGroup must be a valid index; the only caller passes 0, and both
                        // branches checked that their list is non-empty.
                        listView.expandGroup(initialGroup);
                        return;
                    }
                    return;
                }
                documentGroups = repository.getSharedMembers(DriefCaseApplication.getAppUserId());
                if (documentGroups.size() > 0) {
                    adapter = new MemberDocumentAdapter(getActivity(), SharedWithMeFragment.this, documentGroups, listView.getHeight(), editMode);
                    listView.setAdapter(adapter);
                    listView.expandGroup(initialGroup);
                }
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 2 open, expanding group 4 collapses group 2 and stores 4;
                // expanding group 4 again collapses nothing.
                int i = lastExpandedGroup;
                if (i != -1 && groupPosition != i) {
                    listView.collapseGroup(lastExpandedGroup);
                    // The edit icon returns to white when a different group takes over.
                    editIcon.setTextColor(getResources().getColor(R.color.white));
                }
                lastExpandedGroup = groupPosition;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header only expands it and
                // never collapses it.
                listView.expandGroup(groupPosition);
                return true;
            }
        });
    }

    /**
     * Only onConfirm starts the bulk removal; cancelling leaves the selection untouched.
     */
    private void confirmDelete() {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm() {
                runBulkUpdate(SharedWithMeFragment.this);
            }

            @Override
            public void onCancel() {
                // Intentionally empty
            }
        };
        ConfirmDialog removeDialog = new ConfirmDialog(getActivity(), callback, getString(R.string.dialog_confirm_remove_text));
        removeDialog.show();
    }

    private boolean isPanelVisible() {
        return hiddenPanel.getVisibility() == View.VISIBLE;
    }

    private void onSelectAllClicked(View v) {
        toggleSelectAll();
    }

    private void onDeleteClicked(View v) {
        onDeleteRequested();
    }

    /**
     * On confirm the popup's cleaned tag text is sent with operation "2"; the document id goes
     * only to the popup, not into the update call.
     */
    private void showSingleActionPopup(String objectId) {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm() {
                String operation = operationPopup.cleanTagText();
                runUpdate(SharedWithMeFragment.this, "2", operation, "");
            }

            @Override
            public void onCancel() {
                // Intentionally empty
            }
        };
        operationPopup = new ActionPopup(getActivity(), callback, objectId);
        operationPopup.show();
    }

    /**
     * Builds a tag request from the checked documents among the adapter's search results and sends
     * it after a token refresh; with no checked document it shows a toast instead.
     */
    private void submitDocumentUpdate(String operation, String details, String remarks) {
        UpdateDocumentDetailsRequestModel updateModel = new UpdateDocumentDetailsRequestModel();
        // UserId and MemberId both carry the current user's id.
        updateModel.UserId = DriefCaseApplication.getAppUserId();
        updateModel.MemberId = DriefCaseApplication.getAppUserId();
        updateModel.OperationId = operation;
        updateModel.Tags = details;
        updateModel.ErrorText = remarks;
        ArrayList documentList = new ArrayList();
        selectedDocuments = new ArrayList();
        // Read through the static MemberDocumentAdapter.instance, so an adapter must have been
        // created before this runs.
        selectedDocuments = MemberDocumentAdapter.instance.getSearchResults();
        for (int i = 0; i < selectedDocuments.size(); i++) {
            // Only checked entries are sent; for example, three results with the first and third
            // checked give a DocumentList of two wrappers.
            if (((DocumentListChildModel) selectedDocuments.get(i)).isChecked()) {
                // updateModel.new creates the inner-class wrapper bound to this request model.
                UpdateDocumentDetailsRequestModel.DocumentWrapper wrapper = updateModel.new DocumentWrapper();
                wrapper.DocumentId = ((DocumentListChildModel) selectedDocuments.get(i)).getDocumentId();
                documentList.add(wrapper);
            }
        }
        updateModel.DocumentList = documentList;
        if (documentList.size() > 0) {
            // The loader shown here is hidden in TagDocumentCallback on success or failure.
            LoaderManager.getInstance().show();
            // The request is sent from the token callback, so it goes out only after refreshToken
            // reports back; updateModel is captured as an effectively final local.
            new AuthTokenManager(getContext(), new AuthCallback() {
                @Override
                public void onTokenReceived(String authToken, int errorCode, String errorMessage) {
                    tagDocuments(updateModel, authToken, errorCode, errorMessage);
                }
            }).refreshToken();
            return;
        }
        ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
    }

    /**
     * Builds the removal request the same way but sets only UserId and the document list, and
     * hands the reply to UpdateDocumentCallback.
     */
    private void submitBulkUpdate() {
        UpdateDocumentDetailsRequestModel updateModel = new UpdateDocumentDetailsRequestModel();
        updateModel.UserId = DriefCaseApplication.getAppUserId();
        ArrayList documentList = new ArrayList();
        for (int i = 0; i < MemberDocumentAdapter.instance.getSearchResults().size(); i++) {
            if (((DocumentListChildModel) MemberDocumentAdapter.instance.getSearchResults().get(i)).isChecked()) {
                UpdateDocumentDetailsRequestModel.DocumentWrapper wrapper = updateModel.new DocumentWrapper();
                wrapper.DocumentId = ((DocumentListChildModel) MemberDocumentAdapter.instance.getSearchResults().get(i)).getDocumentId();
                documentList.add(wrapper);
            }
        }
        updateModel.DocumentList = documentList;
        if (documentList.size() > 0) {
            LoaderManager.getInstance().show();
            new AuthTokenManager(getContext(), new AuthCallback() {
                @Override
                public void onTokenReceived(String authToken, int errorCode, String errorMessage) {
                    updateDocuments(updateModel, authToken, errorCode, errorMessage);
                }
            }).refreshToken();
            return;
        }
        ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
    }

    /**
     * Stores the document for the permission callbacks, runs the one-time storage cleanup, then
     * asks the adapter to open it; the adapter call happens even when prepareStorage returned
     * early for low space.
     */
    @Override
    public void onItemSelected(DocumentListChildModel document) {
        pendingDocument = document;
        prepareStorage();
        adapter.onDocumentClicked(document);
    }

    /**
     * Returns a one-group placeholder: blank name, the user's id as detail id, and one empty child
     * model.
     */
    public ArrayList createDefaultGroups() {
        String[] names = {" "};
        ArrayList groups = new ArrayList();
        String name = names[0];
        DocumentTitleGroupModel group = new DocumentTitleGroupModel();
        group.setName(name);
        group.setInitialText("Y");
        // The initial defaults to "Y" and is replaced by the first letter of a non-empty first
        // name; a first name starting with A gives "A".
        if (!(DriefCaseApplication.getFirstName() == null || DriefCaseApplication.getFirstName().isEmpty())) {
            group.setInitialText("" + DriefCaseApplication.getFirstName().charAt(0));
        }
        group.setDetailId(DriefCaseApplication.getAppUserId());
        ArrayList<DocumentListChildModel> childModels = new ArrayList();
        childModels.add(new DocumentListChildModel());
        group.setItems(childModels);
        groups.add(group);
        return groups;
    }

    /**
     * Opens the remove confirmation only when an adapter exists, either group list is non-empty
     * and the adapter's search results are non-empty; every other case shows the same
     * select-a-document toast. Whether any result is checked is tested later in submitBulkUpdate.
     */
    public void onDeleteRequested() {
        if (adapter != null) {
            if (sharedUserGroups.size() > 0 || documentGroups.size() > 0) {
                if (MemberDocumentAdapter.instance.getSearchResults().size() > 0) {
                    confirmDelete();
                } else {
                    ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
                }
            } else {
                ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
            }
        } else {
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ArrayList getSharedItems() {
        return sharedItems;
    }

    /**
     * With an adapter and at least one group, shows the shared selection count and reveals the
     * panel when anything is selected, else hides it; with no adapter or no groups it changes
     * nothing.
     */
    public void refreshCountPanel() {
        if (adapter != null && (!sharedUserGroups.isEmpty() || !documentGroups.isEmpty())) {
            if (SelectionHolder.selection.hasSelection()) {
                selectedCountText.setText(String.valueOf(SelectionHolder.selection.getSelectedCount()));
                panelLayout.setVisibility(View.VISIBLE);
                return;
            }
            panelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns true after replacing this fragment with the dashboard.
     */
    public boolean navigateToDashboard() {
        AppNavigationActivity.getInstance().replaceFragment(new DashboardFragment());
        return true;
    }

    @Override
    public void onSelectionChanged() {
        refreshCountPanel();
    }

    /**
     * Online, sends the member-list request after a token refresh and returns, leaving the rebuild
     * to parseSharedUsers; offline, rebuilds the list at once from the cache.
     */
    public void loadSharedDocuments() {
        if (NetworkUtils.isConnected()) {
            searchActive = true;
            GetDocumentSharedUserListRequestModel findUserModel = new GetDocumentSharedUserListRequestModel();
            findUserModel.UserId = DriefCaseApplication.getAppUserId();
            AppUtils.logMessage("SharedWithMeSearch", "Get shared doc user list Req: " + ValueRegistry.getInstance().toJson(findUserModel));
            new AuthTokenManager(getContext(), new AuthCallback() {
                @Override
                public void onTokenReceived(String authToken, int errorCode, String errorMessage) {
                    requestSharedUsers(findUserModel, authToken, errorCode, errorMessage);
                }
            }).refreshToken();
            return;
        }
        documentGroups = new ArrayList();
        // Read with the current user id, the same key parseSharedUsers writes with.
        documentGroups = repository.getSharedMembers(DriefCaseApplication.getAppUserId());
        adapter = new MemberDocumentAdapter(getActivity(), this, documentGroups, listView.getHeight(), false);
        listView.setAdapter(adapter);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.expandGroup(0);
    }

    /**
     * Handles the result for the storage request code on Android 11 (API level R) and later: with
     * all-files access now held (isExternalStorageManager) it runs the one-time folder cleanup,
     * without the free-space check, and opens the pending document; otherwise it shows a
     * grant-permission toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and this code below API level R, fall through with no action.
        if (requestCode == DocumentListFragment.STORAGE_PERMISSION_R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                AppUtils.logMessage("DocumentListFragment", "requestCode : 2001");
                if (!DriefCaseApplication.isDeleted()) {
                    String filesDir = getActivity().getFilesDir().getAbsolutePath();
                    File targetDir = new File(filesDir, ".DRiefcase");
                    if (targetDir.exists()) {
                        deleteRecursively(targetDir);
                    }
                    File oldDirCapitalC = new File(filesDir, ".DriefCase");
                    if (oldDirCapitalC.exists()) {
                        deleteRecursively(oldDirCapitalC);
                    }
                    File oldDirSmallC = new File(filesDir, ".Driefcase");
                    if (oldDirSmallC.exists()) {
                        deleteRecursively(oldDirSmallC);
                    }
                    DriefCaseApplication.setDeleted(true);
                }
                adapter.onDocumentClicked(pendingDocument);
                return;
            }
            ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_grant_permission_to_proceed));
        }
    }

    /**
     * Dispatches panel clicks by view id: delete container to onDeleteRequested, select-all
     * container to toggleSelectAll, tag container to a tag popup; any other id, including the
     * panel itself, does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.delete_container) {
            if (id != R.id.selectall_container) {
                if (id == R.id.tag_container) {
                    AppConstants.hideKeyboardForActivity(getActivity());
                    selectedDocuments = new ArrayList();
                    if (MemberDocumentAdapter.instance.getSearchResults().size() > 0) {
                        selectedDocuments = MemberDocumentAdapter.instance.getSearchResults();
                        // Exactly one search result opens the single-document popup with its id;
                        // two or more open the multi-document popup.
                        if (selectedDocuments.size() == 1) {
                            showSingleActionPopup(((DocumentListChildModel) selectedDocuments.get(0)).getDocumentId());
                        } else {
                            showMultiActionPopup();
                        }
                    } else {
                        ToastHelper.getInstance().show(getActivity(), getString(R.string.Please_select_atleast_one_document));
                    }
                }
                return;
            }
            toggleSelectAll();
            return;
        }
        onDeleteRequested();
    }

    /**
     * Builds the view, the spinner dialog and the button handlers, and publishes this fragment
     * through the static activeInstance and instance fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = getContext();
        AppConstants.applyAppLocale(this.appContext);
        DriefCaseApplication.setHostContext(getContext());
        this.rootView = inflater.inflate(R.layout.activity_shared_with_me, container, false);
        try {
            this.cleverTapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this.appContext);
        } catch (Exception e) {
            AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
        activeInstance = this;
        Dialog dialog = new Dialog(getActivity());
        this.spinnerDialog = dialog;
        // The title feature must be requested before setContentView.
        this.spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.spinnerDialog.setContentView(R.layout.custom_spinnerdialog);
        // Clearing FLAG_DIM_BEHIND keeps the spinner from dimming the screen, and the window
        // background is transparent.
        this.spinnerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so the back key dismisses the spinner.
        this.spinnerDialog.setCancelable(true);
        // The cache must be set here; the first-layout listener that initViews installs reads it
        // when offline.
        this.repository = DriefCaseApplication.getAppStorage();
        AppConstants.applyFontRecursively((ViewGroup) this.rootView.findViewById(R.id.parent));
        // Needs rootView inflated above.
        initViews();
        pxToDp(576.0f, getContext());
        instance = this;
        // panelLayout and selectedCountText are bound here; refreshCountPanel and toggleSelectAll
        // use them.
        this.panelLayout = this.rootView.findViewById(R.id.panelLayout);
        ImageView deleteBtn = this.rootView.findViewById(R.id.icDelete);
        ImageView selectAllBtn = this.rootView.findViewById(R.id.icSelectAll);
        ImageView backBtn = this.rootView.findViewById(R.id.backBtn);
        this.selectedCountText = this.rootView.findViewById(R.id.tvSelectedDocumentCount);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppNavigationActivity.getInstance().replaceFragment(new DashboardFragment());
            }
        });
        // findViewById returns null when the layout has no select-all image, and then no listener
        // is wired.
        if (selectAllBtn != null) {
            selectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onSelectAllClicked(view);
                }
            });
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onDeleteClicked(view);
            }
        });
        return this.rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first requested permission is checked, and a denial does nothing.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Same once-only cleanup as prepareStorage, without the free-space check, before the
            // pending document is opened.
            if (!DriefCaseApplication.isDeleted()) {
                String filesDir = getActivity().getFilesDir().getAbsolutePath();
                File targetDir = new File(filesDir, ".DRiefcase");
                if (targetDir.exists()) {
                    deleteRecursively(targetDir);
                }
                File oldDirCapitalC = new File(filesDir, ".DriefCase");
                if (oldDirCapitalC.exists()) {
                    deleteRecursively(oldDirCapitalC);
                }
                File oldDirSmallC = new File(filesDir, ".Driefcase");
                if (oldDirSmallC.exists()) {
                    deleteRecursively(oldDirSmallC);
                }
                DriefCaseApplication.setDeleted(true);
            }
            // pendingDocument was set by onItemSelected.
            adapter.onDocumentClicked(pendingDocument);
        }
    }

    @Override
    public void onResume() {
        // The keyboard stays closed when the screen returns.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
        // Offline, nothing is reloaded here and the list keeps what it shows.
        if (NetworkUtils.isConnected()) {
            // resumeSkip is read and cleared on activeInstance, the fragment that most recently
            // ran onCreateView. Set to true, the next connected resume skips loading and resets
            // it, and the resume after that loads again.
            if (!activeInstance.resumeSkip.booleanValue()) {
                loadSharedDocuments();
            } else {
                activeInstance.resumeSkip = false;
            }
        }
    }

    /**
     * Turning select-all off relabels the button, clears the shared selection when there is a list
     * and hides the count panel; turning it on relabels it, selects everything when there is a
     * list and shows the count.
     */
    public void toggleSelectAll() {
        if (allSelected) {
            allSelected = false;
            selectAllText.setText(getString(R.string.select_all));
            if (adapter != null && (sharedUserGroups.size() > 0 || documentGroups.size() > 0)) {
                SelectionHolder.selection.setAllSelected(allSelected);
            }
            // The panel is hidden even when there was no adapter or list to update.
            panelLayout.setVisibility(View.GONE);
            return;
        }
        allSelected = true;
        selectAllText.setText(getString(R.string.unselect_all));
        if (adapter != null && (sharedUserGroups.size() > 0 || documentGroups.size() > 0)) {
            SelectionHolder.selection.setAllSelected(allSelected);
            selectedCountText.setText(String.valueOf(SelectionHolder.selection.getSelectedCount()));
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setSharedItems(ArrayList items) {
        sharedItems = items;
    }

    /**
     * Same as the single-document popup but built without a document id, for two or more selected
     * results.
     */
    public void showMultiActionPopup() {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm() {
                String operation = operationPopup.cleanTagText();
                runUpdate(SharedWithMeFragment.this, "2", operation, "");
            }

            @Override
            public void onCancel() {
                // Intentionally empty
            }
        };
        operationPopup = new ActionPopup(getActivity(), callback);
        operationPopup.show();
    }

    /**
     * Showing the panel slides it up, turns the edit icon green, wires the delete and select-all
     * containers to onClick and calls setAllEditable(true) when there is a list; hiding slides it
     * down, turns the icon white and calls setAllEditable(false).
     */
    public void toggleHiddenPanel() {
        if (!isPanelVisible()) {
            Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
            editIcon.setTextColor(getResources().getColor(R.color.theme_green));
            hiddenPanel.startAnimation(bottomUp);
            hiddenPanel.setVisibility(View.VISIBLE);
            // Listeners are set again each time the panel opens; a new click listener replaces the
            // old one, so repeats do not stack.
            hiddenPanel.setOnClickListener(this);
            ((RelativeLayout) hiddenPanel.findViewById(R.id.delete_container)).setOnClickListener(this);
            ((RelativeLayout) hiddenPanel.findViewById(R.id.selectall_container)).setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.tvdelete)).setTypeface(DriefCaseApplication.getIconTypeface());
            ((TextView) rootView.findViewById(R.id.tvselectall)).setTypeface(DriefCaseApplication.getIconTypeface());
            if (adapter != null && (sharedUserGroups.size() > 0 || documentGroups.size() > 0)) {
                MemberDocumentAdapter.instance.setAllEditable(true);
            }
        } else {
            Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
            editIcon.setTextColor(getResources().getColor(R.color.white));
            hiddenPanel.startAnimation(bottomDown);
            hiddenPanel.setVisibility(View.GONE);
            if (adapter != null && (sharedUserGroups.size() > 0 || documentGroups.size() > 0)) {
                MemberDocumentAdapter.instance.setAllEditable(false);
            }
        }
    }

    /**
     * Handles the reply to the removal request sent by submitBulkUpdate.
     */
    class UpdateDocumentCallback implements Callback {
        final SharedWithMeFragment this$0;

        UpdateDocumentCallback(SharedWithMeFragment sharedWithMeFragment) {
            this.this$0 = sharedWithMeFragment;
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Hidden before any check, matching the show in submitBulkUpdate.
            LoaderManager.getInstance().hide();
            if (response.isSuccessful() && response.body() != null) {
                // The count panel is refreshed on any successful non-null reply, before the body
                // is parsed.
                this.this$0.refreshCountPanel();
                try {
                    ResponseBaseModel deleteResponse = new ResponseBaseModel();
                    deleteResponse = new Gson().fromJson((String) response.body(), ResponseBaseModel.class);
                    // An error reply only shows its message; a non-error reply with an empty
                    // message does nothing further, and only a non-empty message triggers the
                    // reload and the select-all reset.
                    if (deleteResponse.isError()) {
                        ToastHelper.getInstance().show(this.this$0.getActivity(), deleteResponse.getMessage());
                    } else if (!deleteResponse.getMessage().isEmpty()) {
                        ToastHelper.getInstance().show(this.this$0.getActivity(), deleteResponse.getMessage());
                        this.this$0.loadSharedDocuments();
                        // Reachable because this is an inner class; resetting it makes the next
                        // select-all tap select again, matching the relabelled button.
                        this.this$0.allSelected = false;
                        SharedWithMeFragment.getSelectAllText(this.this$0).setText(this.this$0.getString(R.string.select_all));
                    }
                } catch (Exception e) {
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            LoaderManager.getInstance().hide();
            // getActivity returns null once the fragment is detached, and the toast is skipped
            // then.
            if (this.this$0.getActivity() != null) {
                ToastHelper.getInstance().show(this.this$0.getActivity(), this.this$0.getString(R.string.alert_network_error));
            }
        }
    }
}
