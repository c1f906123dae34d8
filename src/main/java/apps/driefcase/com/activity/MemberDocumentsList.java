/*
 * Lists one member's documents in four expandable groups, fills them from a local store and keeps
 * that store in step with the server. On each resume while online it logs in again (requestType
 * 5), fetches changed documents (type "1"), saves them on a background task, fetches the
 * shared-by-me list (type "3") and then refreshes document types; each step is started from the
 * previous reply. The int requestType is shared state: it is set just before a request and read
 * when a reply comes back through onResponse or DocumentListCallback, so a newer request changes
 * how an older reply is handled. Tag, delete, easy access, mark-as-error and unshare act on the
 * items checked in SelectionHolder.selection and reload the list on success.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import unnamed.AppConstants;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.model.DocumentTitleGroupModel;
import apps.driefcase.com.requestmodels.CheckDocumentShareRequestModel;
import apps.driefcase.com.requestmodels.DocumentLevelUnshareRequestModel;
import apps.driefcase.com.requestmodels.GetMemberDocumentDetailsRequestModel;
import apps.driefcase.com.requestmodels.LoginRequestModel;
import apps.driefcase.com.requestmodels.RequestBaseModel;
import apps.driefcase.com.requestmodels.UpdateDocumentDetailsRequestModel;
import apps.driefcase.com.responsemodels.CheckDocumentSharerResponseModel;
import apps.driefcase.com.responsemodels.GetMemberDocumentDetailsResponceModel;
import apps.driefcase.com.responsemodels.LoginResponseModel;
import apps.driefcase.com.responsemodels.ResponseBaseModel;
import apps.driefcase.com.responsemodels.ResponseGetDocumentName;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.CleverTapInstanceConfig;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;

import unnamed.AbhaApiService;
import unnamed.ApiCaller;
import unnamed.ValueRegistry;
import unnamed.AlertHelper;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.CleverTapListener;
import unnamed.ConfirmDialog;
import unnamed.DialogActionListener;
import unnamed.DocumentActionListener;
import unnamed.DocumentExpandableAdapter;
import unnamed.SelectionHolder;
import unnamed.MarkErrorDialog;
import unnamed.HeaderLayout;
import com.google.gson.Gson;
import unnamed.LoadingDialog;
import unnamed.LoginListener;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.LocalDocumentStore;
import unnamed.SessionRequest;
import unnamed.TaskScreen;
import unnamed.ActivityNavigator;
import unnamed.SharedDocumentAlert;
import unnamed.ActionPopup;

public class MemberDocumentsList extends AppBaseAppCompatActivity implements View.OnClickListener, LoginListener, CleverTapListener, ActivityNavigator, DocumentActionListener
{
    /**
     * Set in onCreate; onResume, onResponse and onDestroy read skipReload and progressDialog
     * through it rather than through this.
     */
    public static MemberDocumentsList instance;

    private final static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * True between onResume and onPause.
     */
    public static boolean resumed;
    public static boolean refreshFlag = false;

    /**
     * Tells which request an incoming reply belongs to: 1 document list, 2 shared-by-me list, 3
     * tag result, 4 unshare, 5 re-login, 6 share check. Each request overwrites it, so only the
     * latest value counts when a reply arrives.
     */
    int requestType;
    private TextView topSelectAllText, bottomSelectAllText, editIcon, topUnshareIcon, unshareText, topEasyAccessText, bottomEasyAccessText;
    /**
     * When skipReload is true, the next resume or successful re-login skips one list rebuild and
     * clears the flag. shareAllowed holds the argument of the last handleShareAction call and is
     * read again in onRequestPermissionsResult.
     */
    public Boolean skipReload = false, shareAllowed;

    private ExpandableListView expandableList;
    private DocumentExpandableAdapter adapter;
    /**
     * myDocuments, errorDocuments, markedDocuments and sharedDocuments are passed to
     * setupExpandableList; the adapter gets markedDocuments and sharedDocuments, while its other
     * children come from documentDb.
     */
    private ArrayList groups, myDocuments, errorDocuments, pendingList, selectedDocuments, unshareDocuments, markedDocuments, sharedDocuments, inProcessDocuments;
    /**
     * Refilled from documentDb on each layout rebuild and handed to the adapter; when it is empty
     * and in-process documents exist, the In Process group opens.
     */
    ArrayList cachedChildren;
    /**
     * Index of the open group, 0 to 3 in the order built by createGroups. It is static, so it
     * carries over to the next instance until onDestroy resets it to 0.
     */
    public static int expandedGroup;
    /**
     * Last tapped document, kept so that a later permission grant can still open it.
     */
    private DocumentListChildModel currentDocument;
    /**
     * Assigned just before the mark-as-error dialog is shown and read by that dialog's OK handler.
     */
    private MarkErrorDialog errorDialog;
    /**
     * Set by both tag dialogs and read in their OK handlers.
     */
    private ActionPopup tagDialog;

    private boolean easyAccessOn;
    private String memberId, memberName;
    /**
     * Static so that the static isActionPanelVisible can read it. This top panel serves groups 0
     * and 1, while bottomPanel serves groups 2 and 3.
     */
    private static View actionPanel;
    private View bottomPanel;
    private RelativeLayout unshareContainer;
    public Dialog progressDialog;
    private MessageDialog logoutDialog;

    /**
     * allSelected mirrors the select-all labels. sharePending is true from a share tap until
     * onResume or a denied permission clears it.
     */
    private Boolean allSelected = false, sharePending = false;

    private int pendingPosition;
    /**
     * panelOpen is passed as expandPanel whenever the list is rebuilt outside togglePanel. busy
     * follows the edit icon and, while true, stops the automatic switch to the In Process group.
     */
    private boolean panelOpen = false, busy = false;
    /**
     * Stays null if CleverTap setup fails in onCreate; each pushEvent call in this class checks
     * for that.
     */
    private CleverTapAPI cleverTapInstance = null;

    // Local document database
    LocalDocumentStore documentDb;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed: it opens the home navigation screen and finishes this one instead of
        // popping the stack.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back goes to the home screen.
            AppConstants.hideKeyboardForActivity(MemberDocumentsList.this);
            startActivity(new Intent(MemberDocumentsList.this, AppNavigationActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onDocumentSelected(DocumentListChildModel model) {
        // Stored before the online check, so onRequestPermissionsResult can still open it later.
        currentDocument = model;

        if(!AppLogger.isOnline(this)) {
            return;
        }
        adapter.openDocument(currentDocument);
    }

    @Override
    public void onPanelToggle() {
        togglePanel();
    }

    @Override
    public void onResponse(String response) {
        // A reply has arrived, so the edit-mode flag is cleared before dispatching on requestType.
        busy = false;
        // Replies from ApiCaller land here and are routed by requestType. There is no case 4
        // because unshare replies go to UnshareCallback instead.
        switch (requestType){
            case 1:
                processDocumentListResponse(response);
                break;
            case 2:
                processSharedByMeResponse(response);
                break;
            case 3:
                // The panel is closed first, as TagCallback does, before the reply can start a
                // reload.
                togglePanel();
                processTagResponse(response);
                break;
            case 5:
                try{
                    LoginResponseModel model = new Gson().fromJson(response, LoginResponseModel.class);
                    if(model.isError()){
                        // An error reply to the re-login opens the session-expired dialog, whose
                        // OK leads back to the login screen.
                        showSessionExpired(this, model.getMessage());
                    } else {
                        // IsVerify true means the re-login succeeded. The list is redrawn from the
                        // local store at once and then refreshed from the server, unless
                        // skipReload asks to skip one round.
                        if(model.Result.IsVerify){
                            if(instance.skipReload){
                                instance.skipReload = false;
                            } else {
                                setupExpandableList(panelOpen, 0, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                                AppLogger.debug(getClass().getSimpleName(), "<======= onGetDocumentListRequest ======>");

                                // Type "1" sends the stored last-updated date, so only changes
                                // since then come back.
                                fetchDocumentList("1");
                            }
                        } else {
                            // IsVerify false shows the invalid-password text and leaves the list
                            // as it is.
                            AlertHelper.getInstance().showMessage(this, getString(R.string.Password_is_invalid));
                        }
                    }
                }catch (Exception ex)
                {
                    AppLogger.error(getClass().getSimpleName(),"Msg==",ex.fillInStackTrace());
                }
                break;
            case 6:
                AppLogger.debug(getClass().getSimpleName(), "CheckDocumentShare Res"+response);
                try{
                    CheckDocumentSharerResponseModel model = new Gson().fromJson(response, CheckDocumentSharerResponseModel.class);
                    if(model.isError()){
                        AppLogger.debug(getClass().getSimpleName(), "CheckDocumentShare Res Error: "+model.getMessage());
                        AlertHelper.getInstance().showMessage(this, model.getMessage());
                    } else {
                        // A null Result ends the flow with no message. A shared document needs the
                        // user to accept a warning popup before the mark-as-error dialog opens;
                        // otherwise the dialog opens straight away.
                        if(model.Result != null) {
                            if (model.Result.IsShared) {
                                AppLogger.debug(getClass().getSimpleName(), "CheckDocumentShare Res PopupMsg: " + model.Result.PopupMsg);
                                showSharedPopup(model.Result.PopupMsg);
                            } else {
                                AppLogger.debug(getClass().getSimpleName(), "CheckDocumentShare Res PopupMsg: " + model.Result.IsShared);
                                confirmMarkAsError();
                            }
                        }
                    }
                }catch (Exception ex)
                {
                    AppLogger.error(getClass().getSimpleName(),"Msg==",ex.fillInStackTrace());
                }
                break;

            case 7:
                AppLogger.debug(getClass().getSimpleName(), "<----#2---->");
                break;
            case 8:
                AppLogger.debug("Get DocumentName Response", response);
                try{
                    ResponseGetDocumentName responseBaseModel = new Gson().fromJson(response, ResponseGetDocumentName.class);
                    if (responseBaseModel.isError()) {
                        AlertHelper.getInstance().showMessage(this, responseBaseModel.getMessage());
                    } else  {
                        String file_name = responseBaseModel.Result.DocumentName;
                        AppLogger.debug(getClass().getSimpleName(), "DocumentName = "+file_name);
                        // The name is lowercased first, so "Scan.MP4" also plays in
                        // PlayMediaFileActivity; any other name is opened by the adapter.
                        if(file_name.toLowerCase().indexOf(".mp4") != -1){
                            Intent play = new Intent(this, PlayMediaFileActivity.class);
                            play.putExtra("DocumentName", file_name);
                            startActivity(play);
                        } else{
                            adapter.openDocument(currentDocument);
                        }
                    }

                }catch (Exception ex)
                {
                    AppLogger.debug(getClass().getSimpleName(),"Error : "+ex);
                }
                break;
        }
    }

    @Override
    public void onMessage(String message) {

    }


    @Override
    public void onClick(View v) {
        // Serves both panels: each action container except unshare exists in the top and the
        // bottom panel, and both copies use this listener.
        switch (v.getId()){
            case R.id.easyaccess_container:

                // The analytics event is pushed only when online and only if CleverTap was set up.
                if(NetworkUtils.isOnline()){
                    if (cleverTapInstance != null) {
                        cleverTapInstance.pushEvent("Easy Access");
                    }
                }
                // Each action rebuilds selectedDocuments from the items checked in
                // SelectionHolder.selection, so the list reflects the checks at the moment of the
                // tap.
                selectedDocuments = new ArrayList();
                for(int i = 0; i < SelectionHolder.selection.getItems().size(); i++){
                    if(SelectionHolder.selection.getItems().get(i).isChecked()){
                        selectedDocuments.add(SelectionHolder.selection.getItems().get(i));
                    }
                }
                if(selectedDocuments.size() > 0){
                    // Either branch sends operation "1" with empty tags and error text;
                    // easyAccessOn only decides which star icon both panels show.
                    if (!easyAccessOn) {
                        easyAccessOn = true;
                        topEasyAccessText.setText(getString(R.string.icon_star));
                        bottomEasyAccessText.setText(getString(R.string.icon_star));
                        sendDocumentOperation("1","","");
                    } else {
                        easyAccessOn = false;
                        topEasyAccessText.setText(getString(R.string.icon_starAcc));
                        bottomEasyAccessText.setText(getString(R.string.icon_starAcc));
                        sendDocumentOperation("1","","");
                    }
                } else {
                    AlertHelper.getInstance().showMessage(this,getString(R.string.Please_select_atleast_one_document));
                }



                break;
            case R.id.title_upload_icon:
                // Uploads for the member shown on this screen, while the header upload icon passes
                // the signed-in user instead.
                Intent uploadIntent = new Intent(MemberDocumentsList.this, DocumentUploadActivity.class);
                uploadIntent.putExtra("UserId", memberId);
                uploadIntent.putExtra("UserName", memberName);
                startActivity(uploadIntent);
                finish();
                break;
            case R.id.delete_container:

                selectedDocuments = new ArrayList();
                for(int i = 0; i < SelectionHolder.selection.getItems().size(); i++){
                    if(SelectionHolder.selection.getItems().get(i).isChecked()){
                        selectedDocuments.add(SelectionHolder.selection.getItems().get(i));
                    }
                }
                if(selectedDocuments.size() > 0){
                    // The confirm dialog's OK sends operation "3" for the checked items.
                    confirmDelete();
                } else {
                    AlertHelper.getInstance().showMessage(this,getString(R.string.Please_select_atleast_one_document));
                }
                break;
            case R.id.unshare_container:
                selectedDocuments = new ArrayList();
                for(int i = 0; i < SelectionHolder.selection.getItems().size(); i++){
                    if(SelectionHolder.selection.getItems().get(i).isChecked()){
                        selectedDocuments.add(SelectionHolder.selection.getItems().get(i));
                    }
                }
                if(selectedDocuments.size() > 0){
                    // This case is reached only while togglePanel has set this activity as the
                    // unshare container's listener, which it does for group 0. For group 1,
                    // togglePanel sets an unshare listener instead.
                    checkDocumentShare();
                } else {
                    AlertHelper.getInstance().showMessage(this,getString(R.string.Please_select_atleast_one_document));
                }
                break;
            case R.id.selectall_container:
                // Flips between select all and unselect all, keeps both panels' labels in step and
                // tells SelectionHolder.selection to check or uncheck all items.
                if (allSelected) {
                    allSelected = false;
                    topSelectAllText.setText(getString(R.string.select_all));
                    bottomSelectAllText.setText(getString(R.string.select_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                } else {
                    allSelected = true;
                    topSelectAllText.setText(getString(R.string.unselect_all));
                    bottomSelectAllText.setText(getString(R.string.unselect_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                }
                break;
            case R.id.tag_container:
                AppConstants.hideKeyboardForActivity(this);
                selectedDocuments = new ArrayList();
                for(int i = 0; i < SelectionHolder.selection.getItems().size(); i++){
                    if(SelectionHolder.selection.getItems().get(i).isChecked()){
                        selectedDocuments.add(SelectionHolder.selection.getItems().get(i));
                    }
                }
                if(selectedDocuments.size() > 0){
                    // One document opens the tag popup for that id; several open it without an id.
                    // Either way, OK sends operation "2" with the cleaned tag text.
                    if(selectedDocuments.size() == 1){
                        showTagDialog(((DocumentListChildModel) selectedDocuments.get(0)).getDocumentId());
                    } else {
                        showMultiTagDialog();
                    }
                } else {
                    AlertHelper.getInstance().showMessage(this,getString(R.string.Please_select_atleast_one_document));
                }
                break;
            case R.id.share_container:
                // sharePending stays true until onResume, which then calls handleShareAction(true)
                // to clean up after the share screen.
                sharePending = true;
                handleShareAction(false);
                break;
        }
    }

    /**
     * With false, it collects the checked documents and opens the share dialog. With true, it
     * deletes each file whose name contains "-dec" from each selected document's folder, using the
     * selectedDocuments left by the earlier false call. The true path runs from onResume or the
     * permission result after a share.
     */
    public void handleShareAction(Boolean sharePermitted) {
        shareAllowed = sharePermitted;
        if(!AppLogger.isOnline(this)){
            return;
        }
        if(shareAllowed){
            for(int i = 0; i < selectedDocuments.size(); i++){
                String file_path = this.getApplicationContext().getFilesDir().getAbsolutePath();
                // Folder layout: filesDir/.DRiefcase/<DriefCaseApplication.getAppUserId()>/<documentId>. The
                // save task and the permission result use the same layout.
                File dirFileFwd = new File(file_path, ".DRiefcase/"
                        + DriefCaseApplication.getAppUserId()+"/"+((DocumentListChildModel) selectedDocuments.get(i)).getDocumentId());
                File list[] = dirFileFwd.listFiles();
                if(dirFileFwd.exists()){
                    for (int j = 0; j < list.length; j++)
                    {
                        if(list[j].getName().contains("-dec")){
                            list[j].delete();
                        }
                    }
                }
            }

        } else {
            selectedDocuments = new ArrayList();
            for(int i = 0; i < SelectionHolder.selection.getItems().size(); i++){
                if(SelectionHolder.selection.getItems().get(i).isChecked()){
                    selectedDocuments.add(SelectionHolder.selection.getItems().get(i));
                }
            }
            if(selectedDocuments.size() > 0){
                showShareConfirm();
            } else {
                AlertHelper.getInstance().showMessage(this,getString(R.string.Please_select_atleast_one_document));
            }
        }
    }


    /**
     * documentDb must be set before the first layout pass, because the listener added by
     * setupExpandableList reads it then. memberId is still unset here, but it is read only inside
     * that layout listener, which runs after initViews has filled it.
     */
    private void initLists() {
        documentDb = DriefCaseApplication.getAppStorage();
        expandableList = findViewById(R.id.exp_list);
        groups = createGroups();
        myDocuments = new ArrayList();
        sharedDocuments = new ArrayList();
        errorDocuments = new ArrayList();
        markedDocuments = new ArrayList();
        panelOpen = false;

        setupExpandableList(false, 0, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
        initViews();
    }

    /**
     * Static because it reads the static actionPanel. Both panel checks need initViews to have run
     * first.
     */
    private static boolean isActionPanelVisible() {
        return (actionPanel.getVisibility() == View.VISIBLE);
    }

    private boolean isBottomPanelVisible() {
        return (bottomPanel.getVisibility() == View.VISIBLE);
    }

    /**
     * Sends the unshareDocuments list built by the group-1 unshare listener. The reply goes to
     * UnshareCallback, which closes the panel and reloads the list on success.
     */
    private void sendUnshareRequest() {
        requestType = 4;
        DocumentLevelUnshareRequestModel model = new DocumentLevelUnshareRequestModel();
        model.UserId = DriefCaseApplication.getAppUserId();
        model.DocumentList = unshareDocuments;
        SessionRequest sessionRequest;
        AppLogger.debug("MemberDocumentsList", "UnShareDoc Link Request: "+ValueRegistry.getInstance().toJson(model));
        // SessionRequest passes its token to the lambda, which then enqueues the Retrofit call
        // with it.
        sessionRequest = new SessionRequest(this.getApplicationContext(), (token, errorCode, error) -> sendDocumentLevelUnshare(model, token, errorCode, error));
        sessionRequest.execute();
    }

    // Rebuilds the adapter once the list has been laid out and wires the group listeners.
    private void setupExpandableList(boolean expandPanel, int expanded, ArrayList myDocuments, ArrayList errorDocuments, ArrayList markedDocuments, ArrayList sharedDocuments) {
        // The adapter is built on the next global layout, so expandableList.getHeight() is already
        // measured. The listener removes itself, so each call rebuilds the adapter once. The list
        // parameters shadow the fields of the same names.
        ViewTreeObserver vto = expandableList.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                expandableList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Only the passed myDocuments list is emptied; that list is not handed to the
                // adapter.
                if (myDocuments.size() > 0) {
                    myDocuments.clear();
                }

                cachedChildren = new ArrayList();
                // The children are read from documentDb for DriefCaseApplication.getAppUserId() and this
                // memberId.
                cachedChildren = documentDb.getDocuments(DriefCaseApplication.getAppUserId(), memberId);
                inProcessDocuments = new ArrayList();
                inProcessDocuments = documentDb.getInProcessDocuments(DriefCaseApplication.getAppUserId(), memberId);
                // With no panel open and not in edit mode, an empty My Documents set with
                // in-process items opens In Process. For example, 0 cached and 2 in process gives
                // expandedGroup 2.
                if (!expandPanel && !busy) {
                    if (cachedChildren.size() <= 0 && inProcessDocuments.size() > 0) {
                        expandedGroup = 2;
                    }
                }

                // sharedDocuments is read from the field when the layout fires, so a list replaced
                // after this call still reaches the adapter. markedDocuments is the list passed
                // in.
                adapter = new DocumentExpandableAdapter(MemberDocumentsList.this, MemberDocumentsList.this, MemberDocumentsList.this, groups, expandableList.getHeight(), expandPanel, cachedChildren, inProcessDocuments, markedDocuments, MemberDocumentsList.this.sharedDocuments, memberName, memberId);
                expandableList.setAdapter(adapter);
                expandableList.expandGroup(expandedGroup);
            }
        });

        // Only one group stays open: expanding another collapses the previous one. If a panel was
        // showing, it is hidden and the list is rebuilt closed. That rebuild runs on the next
        // layout, after expandedGroup has been set to the new group below, so the new adapter
        // opens that group.
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (expandedGroup != -1 && groupPosition != expandedGroup) {
                    expandableList.collapseGroup(expandedGroup);
                    if (isActionPanelVisible() || isBottomPanelVisible()) {
                        actionPanel.setVisibility(View.GONE);
                        bottomPanel.setVisibility(View.GONE);
                        setupExpandableList(false, expandedGroup, myDocuments, errorDocuments, markedDocuments, MemberDocumentsList.this.sharedDocuments);
                    }
                    editIcon.setTextColor(getResources().getColor(R.color.white));
                }
                expandedGroup = groupPosition;
            }
        });

        // Returning true stops the default collapse toggle, so tapping an open header keeps it
        // open. Any panel that is showing is closed.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View itemView, int itemPosition, long itemId) {
                expandableList.expandGroup(itemPosition);

                if (isActionPanelVisible()) {
                    togglePanel();
                } else if (isBottomPanelVisible()) {
                    togglePanel();
                }

                return true;
            }
        });

    }

    /**
     * Home and settings both open AppNavigationActivity, but only home finishes this screen; the
     * center icon does nothing. The upload icon starts an upload for the signed-in user, not for
     * the member shown.
     */
    private void setupHeader() {
        HeaderLayout headerLayout = new HeaderLayout(this);
        headerLayout.homeIcon.setVisibility(View.VISIBLE);
        headerLayout.centerIcon.setVisibility(View.VISIBLE);
        headerLayout.uploadIcon.setVisibility(View.VISIBLE);
        headerLayout.settingsIcon.setVisibility(View.VISIBLE);
        headerLayout.headerBackground.setBackgroundColor(AppConstants.getColorCompat(this, R.color.theme_blue));
        headerLayout.homeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Intent casesIntent = new Intent(MemberDocumentsList.this, AppNavigationActivity.class);
                startActivity(casesIntent);
                finish();
            }
        });

        headerLayout.centerIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            }
        });

        headerLayout.uploadIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Intent fwdIntent = new Intent(MemberDocumentsList.this, DocumentUploadActivity.class);
                fwdIntent.putExtra("UserId", DriefCaseApplication.getAppUserId());
                fwdIntent.putExtra("UserName", DriefCaseApplication.getFirstName()+" "+DriefCaseApplication.getLastName());
                startActivity(fwdIntent);
                finish();
            }
        });

        headerLayout.settingsIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Intent settingsIntent = new Intent(MemberDocumentsList.this, AppNavigationActivity.class);
                startActivity(settingsIntent);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // The member's id and name come from the launching intent's UserId and UserName extras.
        // memberId keys the local queries and the last-updated preference.
        memberId = getIntent().getStringExtra("UserId");
        memberName = getIntent().getStringExtra("UserName");
        editIcon = findViewById(R.id.title_edit_icon);
        TextView uploadIcon = findViewById(R.id.title_upload_icon);
        uploadIcon.setVisibility(View.GONE);
        TextView centerIcon = findViewById(R.id.title_icon);
        TextView titleText = findViewById(R.id.title_text);
        TextView iconInitial = findViewById(R.id.title_icon_initial);
        titleText.setText(memberName);
        iconInitial.setText("");
        titleText.setPadding(getResources().getInteger(R.integer.member_document_title_padding_left), 0,0,0);
        editIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        uploadIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        centerIcon.setTypeface(DriefCaseApplication.getIconTypeface());

        bottomPanel = findViewById(R.id.hidden_panel2);
        bottomPanel.setOnClickListener(this);
        actionPanel = findViewById(R.id.hidden_panel1);
        actionPanel.setOnClickListener(this);

        // The top panel wires each action to this listener. Its unshare container is wired later
        // by togglePanel, and that listener depends on the open group.
        RelativeLayout topEasyAccessContainer = actionPanel.findViewById(R.id.easyaccess_container);
        topEasyAccessContainer.setOnClickListener(this);
        RelativeLayout topTagContainer = actionPanel.findViewById(R.id.tag_container);
        topTagContainer.setOnClickListener(this);
        RelativeLayout topDeleteContainer = actionPanel.findViewById(R.id.delete_container);
        topDeleteContainer.setOnClickListener(this);
        unshareContainer = actionPanel.findViewById(R.id.unshare_container);
        RelativeLayout topShareContainer = actionPanel.findViewById(R.id.share_container);
        topShareContainer.setOnClickListener(this);
        RelativeLayout topSelectAllContainer = actionPanel.findViewById(R.id.selectall_container);
        topSelectAllContainer.setOnClickListener(this);


        topSelectAllText = actionPanel.findViewById(R.id.selectall);

        TextView eaTopIcon = findViewById(R.id.stveasy_access);
        topEasyAccessText = eaTopIcon;
        eaTopIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView tagTopIcon = findViewById(R.id.stvtag);
        tagTopIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView deleteTopIcon = findViewById(R.id.stvdelete);
        deleteTopIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        // The top panel's unshare slot is labelled mark as error at first; togglePanel switches
        // its icon and label per group.
        TextView markErrorTopIcon = findViewById(R.id.stvunshare);
        topUnshareIcon = markErrorTopIcon;
        TextView markErrorText = findViewById(R.id.unshare);
        unshareText = markErrorText;
        markErrorTopIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        markErrorText.setText(getString(R.string.mark_as_error));
        TextView shareTopIcon = findViewById(R.id.stvshare);
        shareTopIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView selectTopIcon = findViewById(R.id.stvselectall);
        selectTopIcon.setTypeface(DriefCaseApplication.getIconTypeface());



        // No unshare listener is set on the bottom panel, so only the top panel offers
        // mark-as-error and unshare.
        RelativeLayout bottomEasyAccessContainer = bottomPanel.findViewById(R.id.easyaccess_container);
        bottomEasyAccessContainer.setOnClickListener(this);
        RelativeLayout bottomTagContainer = bottomPanel.findViewById(R.id.tag_container);
        bottomTagContainer.setOnClickListener(this);
        RelativeLayout bottomDeleteContainer = bottomPanel.findViewById(R.id.delete_container);
        bottomDeleteContainer.setOnClickListener(this);
        RelativeLayout bottomShareContainer = bottomPanel.findViewById(R.id.share_container);
        bottomShareContainer.setOnClickListener(this);
        RelativeLayout bottomSelectAllContainer = bottomPanel.findViewById(R.id.selectall_container);
        bottomSelectAllContainer.setOnClickListener(this);



        bottomSelectAllText = bottomPanel.findViewById(R.id.selectall);
        TextView eaBottomIcon = findViewById(R.id.tveasy_access);
        bottomEasyAccessText = eaBottomIcon;
        eaBottomIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView tagBottomIcon = findViewById(R.id.tvtag);
        tagBottomIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView deleteBottomIcon = findViewById(R.id.tvdelete);
        deleteBottomIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView shareBottomIcon = findViewById(R.id.tvshare);
        shareBottomIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView selectBottomIcon = findViewById(R.id.tvselectall);
        selectBottomIcon.setTypeface(DriefCaseApplication.getIconTypeface());

        // busy flips on each tap and togglePanel runs either way. busy also feeds
        // setupExpandableList, and a reply in onResponse clears it.
        editIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!busy) {
                    busy = true;
                    togglePanel();
                } else {
                    busy = false;
                    togglePanel();
                }
            }
        });

        uploadIcon.setOnClickListener(this);
    }

    /**
     * OK on the warning continues to the mark-as-error dialog; cancel drops the action.
     */
    private void showSharedPopup(String message) {
        DialogActionListener listener = new DialogActionListener() {
            @Override
            public void onOk() {
                confirmMarkAsError();
            }

            @Override
            public void onCancel() {

            }
        };
        SharedDocumentAlert dialog = new SharedDocumentAlert(this, listener, message);
        dialog.show();
    }

    private void confirmDelete() {
        DialogActionListener listener = new DialogActionListener() {
            @Override
            public void onOk() {
                sendDocumentOperation("3","","");
            }

            @Override
            public void onCancel() {

            }
        };
        ConfirmDialog dialog = new ConfirmDialog(this, listener, getString(R.string.dialog_confirm_cancel_text));
        dialog.show();
    }

    /**
     * errorDialog is assigned after the listener is made but before the dialog is shown, so onOk
     * can read its text. Operation "4" carries that text as ErrorText.
     */
    private void confirmMarkAsError() {
        DialogActionListener listener = new DialogActionListener() {
            public void onOk() {
                if (cleverTapInstance != null) {
                    cleverTapInstance.pushEvent("Mark as error");
                }
                sendDocumentOperation("4","",errorDialog.getErrorText());
            }

            @Override
            public void onCancel() {

            }
        };
        errorDialog = new MarkErrorDialog(this, listener,"");
        errorDialog.show();
    }

    /**
     * Both listener callbacks are empty, so closing the dialog changes nothing in this activity.
     */
    private void showShareConfirm() {
        DialogActionListener listener = new DialogActionListener() {
            public void onOk() {
            }
            public void onCancel() {
            }
        };

        TaskScreen dialog = new TaskScreen(this, listener, this.selectedDocuments, this.memberId, this);
        dialog.showShareDialog();
    }

    private void showMultiTagDialog() {
        DialogActionListener listener = new DialogActionListener() {
            public void onOk() {
                // tagDialog is assigned before show, so it is set by the time OK is pressed.
                String tags = tagDialog.cleanTagText();
                sendDocumentOperation("2",tags,"");
            }
            public void onCancel() {
            }
        };

        tagDialog = new ActionPopup(this, listener);
        tagDialog.show();
    }

    private void showTagDialog(String documentId) {
        DialogActionListener listener = new DialogActionListener() {
            public void onOk() {
                //get edited tags
                String tags = tagDialog.cleanTagText();
                sendDocumentOperation("2",tags,"");
            }
            public void onCancel() {
            }
        };
        tagDialog = new ActionPopup(this, listener, documentId);
        tagDialog.show();
    }

    /**
     * Opens or closes the panel for the open group: the top panel for groups 0 and 1, the bottom
     * panel for groups 2 and 3. Opening sets allSelected false and clears the selection. Closing
     * sets allSelected true, so the labels read unselect all and SelectionHolder.selection is told
     * to select every item. Each branch rebuilds the list with expandPanel matching the new panel
     * state.
     */
    public void togglePanel() {
        switch (expandedGroup) {
            case 0://myDocs
                if (!isActionPanelVisible()) {
                    Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
                    allSelected = false;
                    editIcon.setTextColor(getResources().getColor(R.color.theme_green));
                    topUnshareIcon.setText(getString(R.string.icon_flag1));
                    topUnshareIcon.setTextColor(AppConstants.getColorCompat(this, R.color.mark_as_error_icon_color));
                    easyAccessOn = false;
                    topEasyAccessText.setText(getString(R.string.icon_starAcc));
                    bottomEasyAccessText.setText(getString(R.string.icon_starAcc));
                    unshareText.setText(getString(R.string.mark_as_error));
                    // In My Documents the slot means mark as error and routes to the
                    // unshare_container case in onClick.
                    unshareContainer.setOnClickListener(this);

                    actionPanel.startAnimation(slideUp);
                    actionPanel.setVisibility(View.VISIBLE);
                    panelOpen = true;

                    expandedGroup = 0;
                    setupExpandableList(true, 0, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                } else {
                    Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
                    allSelected = true;
                    editIcon.setTextColor(getResources().getColor(R.color.white));
                    actionPanel.startAnimation(slideDown);
                    actionPanel.setVisibility(View.GONE);
                    panelOpen = false;

                    expandedGroup = 0;
                    setupExpandableList(false, 0, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                }
                if (!allSelected) {
                    topSelectAllText.setText(getString(R.string.select_all));
                    bottomSelectAllText.setText(getString(R.string.select_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                } else {
                    topSelectAllText.setText(getString(R.string.unselect_all));
                    bottomSelectAllText.setText(getString(R.string.unselect_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                }
                break;
            case 1://shared by me
                if (!isActionPanelVisible()) {
                    Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
                    allSelected = false;

                    editIcon.setTextColor(getResources().getColor(R.color.theme_green));
                    topUnshareIcon.setText(getString(R.string.icon_remove));
                    topUnshareIcon.setTextColor(AppConstants.getColorCompat(this, R.color.white));
                    easyAccessOn = false;
                    topEasyAccessText.setText(getString(R.string.icon_starAcc));
                    bottomEasyAccessText.setText(getString(R.string.icon_starAcc));
                    unshareText.setText(getString(R.string.unshare));
                    // In Shared By Me the slot unshares instead. The request carries the checked
                    // entries of sharedDocuments, but it is sent only when
                    // SelectionHolder.selection has at least one checked item.
                    unshareContainer.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v)
                        {
                            unshareDocuments = new ArrayList();
                            for(int i = 0; i < sharedDocuments.size(); i++){
                                if(((DocumentListChildModel)sharedDocuments.get(i)).isChecked()){
                                    DocumentLevelUnshareRequestModel documentLevelUnshareRequestModel = new DocumentLevelUnshareRequestModel();
                                    DocumentLevelUnshareRequestModel.DocumentWrapper documentWrapper = documentLevelUnshareRequestModel.new DocumentWrapper();
                                    documentWrapper.DocumentId = ((DocumentListChildModel)sharedDocuments.get(i)).getDocumentId();
                                    unshareDocuments.add(documentWrapper);
                                }
                            }
                            selectedDocuments = new ArrayList();
                            for(int i = 0; i < SelectionHolder.selection.getItems().size(); i++){
                                if(SelectionHolder.selection.getItems().get(i).isChecked()){
                                    selectedDocuments.add(SelectionHolder.selection.getItems().get(i));
                                }
                            }
                            if(selectedDocuments.size() > 0){
                                sendUnshareRequest();
                            } else {
                                AlertHelper.getInstance().showMessage(MemberDocumentsList.this,getString(R.string.Please_select_atleast_one_document));
                            }
                        }
                    });

                    actionPanel.startAnimation(slideUp);
                    actionPanel.setVisibility(View.VISIBLE);
                    panelOpen = true;

                    expandedGroup = 1;
                    setupExpandableList(true, 1, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                } else {
                    Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
                    allSelected = true;
                    editIcon.setTextColor(getResources().getColor(R.color.white));
                    actionPanel.startAnimation(slideDown);
                    actionPanel.setVisibility(View.GONE);
                    panelOpen = false;

                    expandedGroup = 1;
                    setupExpandableList(false, 1, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                }
                if (!allSelected) {
                    topSelectAllText.setText(getString(R.string.select_all));
                    bottomSelectAllText.setText(getString(R.string.select_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                } else {
                    topSelectAllText.setText(getString(R.string.unselect_all));
                    bottomSelectAllText.setText(getString(R.string.unselect_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                }
                break;
            case 2://inprocess
                if (!isBottomPanelVisible()) {
                    Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
                    editIcon.setTextColor(getResources().getColor(R.color.theme_green));
                    easyAccessOn = false;
                    allSelected = false;
                    topEasyAccessText.setText(getString(R.string.icon_starAcc));
                    bottomEasyAccessText.setText(getString(R.string.icon_starAcc));

                    bottomPanel.startAnimation(slideUp);
                    bottomPanel.setVisibility(View.VISIBLE);
                    panelOpen = true;

                    expandedGroup = 2;
                    setupExpandableList(true, 2, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                } else {
                    Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
                    allSelected = true;
                    editIcon.setTextColor(getResources().getColor(R.color.white));
                    bottomPanel.startAnimation(slideDown);
                    bottomPanel.setVisibility(View.GONE);
                    panelOpen = false;

                    expandedGroup = 2;
                    setupExpandableList(false, 2, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                }
                if (!allSelected) {
                    topSelectAllText.setText(getString(R.string.select_all));
                    bottomSelectAllText.setText(getString(R.string.select_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                } else {
                    topSelectAllText.setText(getString(R.string.unselect_all));
                    bottomSelectAllText.setText(getString(R.string.unselect_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                }
                break;
            // Group 3 leaves expandedGroup alone, since it is already 3 when this case runs.
            case 3://error
                if (!isBottomPanelVisible()) {
                    Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
                    easyAccessOn = false;
                    allSelected = false;
                    editIcon.setTextColor(getResources().getColor(R.color.theme_green));
                    topEasyAccessText.setText(getString(R.string.icon_starAcc));
                    bottomEasyAccessText.setText(getString(R.string.icon_starAcc));

                    bottomPanel.startAnimation(slideUp);
                    bottomPanel.setVisibility(View.VISIBLE);
                    panelOpen = true;

                    setupExpandableList(true, expandedGroup, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                } else {
                    Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
                    allSelected = true;
                    editIcon.setTextColor(getResources().getColor(R.color.white));
                    bottomPanel.startAnimation(slideDown);
                    bottomPanel.setVisibility(View.GONE);
                    panelOpen = false;

                    setupExpandableList(false, expandedGroup, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                }
                if (!allSelected) {
                    topSelectAllText.setText(getString(R.string.select_all));
                    bottomSelectAllText.setText(getString(R.string.select_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                } else {
                    topSelectAllText.setText(getString(R.string.unselect_all));
                    bottomSelectAllText.setText(getString(R.string.unselect_all));
                    SelectionHolder.selection.setAllSelected(allSelected);
                }
                break;
        }
    }

    /**
     * Builds the four group headers with documentType 1 to 4 in list order. i carries over between
     * groups, so each group gets exactly one placeholder child numbered like its group: x=1 adds
     * i=0, x=2 adds i=1, and so on. Saved documents use the same numbers through
     * setDocumentNumber.
     */
    public ArrayList createGroups() {
        String[] groupList = {"My Documents", "Shared By Me", "In Process", "Error"};
        ArrayList result = new ArrayList<DocumentTitleGroupModel>();
        int i = 0, x = 1;
        for (String group : groupList) {
            DocumentTitleGroupModel model = new DocumentTitleGroupModel();
            model.setName(group);
            model.setDocumentType(x);
            ArrayList tempGroup = new ArrayList<DocumentListChildModel>();

            for (; i < x; i++) {
                DocumentListChildModel item = new DocumentListChildModel();
                item.setDocumentNumber(x);
                tempGroup.add(item);
            }
            model.setItems(tempGroup);
            result.add(model);
            x++;
        }
        return result;
    }

    /**
     * Type "3" asks for the shared-by-me list with no date and sets requestType 2. Any other type
     * sends this member's stored last-updated date and sets requestType 1. DocumentListCallback
     * uses that requestType to choose the processor.
     */
    public void fetchDocumentList(String type) {
        GetMemberDocumentDetailsRequestModel docDetailModel = new GetMemberDocumentDetailsRequestModel();
        SessionRequest sessionRequest;

        if (type.equals("3")) {
            requestType = 2;
            docDetailModel.UserId = this.memberId;
            docDetailModel.CTDocumentStatus = type;
        } else {
            // The date is stored per member under memberId plus KEY_LAST_UPDATED_DATE by
            // ManipulateDocListResAsyncTask, so each member's list is fetched incrementally.
            String lastUpdatedDate = DriefCaseApplication.readPrefString(this.memberId+AppConstants.KEY_LAST_UPDATED_DATE);
            requestType = 1;
            docDetailModel.LastUpdatedDate = lastUpdatedDate;
            docDetailModel.UserId = this.memberId;
            docDetailModel.CTDocumentStatus = type;
        }
        AppLogger.debug(getClass().getSimpleName(), "Get Doc List Req : "+ValueRegistry.getInstance().toJson(docDetailModel));
        sessionRequest = new SessionRequest(this, (token, errorCode, error) -> sendDocumentListRequest(docDetailModel, token, errorCode, error));
        sessionRequest.execute();
    }


    /**
     * Checks the session again with the stored login email and this device's ANDROID_ID, sending
     * an empty string when there is no push token. The reply goes to onResponse case 5.
     */
    public void loginAgain() {

        requestType = 5;

        LoginRequestModel model = new LoginRequestModel();
        model.setCommandType(AppConstants.loginPath);
        model.Email = DriefCaseApplication.getLoginEmail();
        model.Password = "";
        model.LoginType = AppUtils.LOGIN_TYPE;
        model.DeviceId = getAndroidId();
        if(DriefCaseApplication.getDeviceToken() == null) {
            model.DeviceToken = "";
        } else {
            model.DeviceToken = DriefCaseApplication.getDeviceToken();
        }
        model.DeviceType = "A";
        AppLogger.debug(getClass().getSimpleName(), " Login Request ==> "+ ValueRegistry.getInstance().toJson(model));
        ApiCaller apiCaller = new ApiCaller(this);
        apiCaller.send(this, ValueRegistry.getInstance().toJson(model));
    }

    /**
     * OK ends the session: the launch flag and the secure session key are cleared, and a
     * preference failure is only logged. The stored email is then forgotten. Login starts in a new
     * task with the old one cleared, so back cannot return here. Cancel leaves everything as it
     * is.
     */
    public void showSessionExpired(Activity activity, String message) {
        logoutDialog = new MessageDialog(activity, message, new DialogActionListener() {
            @Override
            public void onOk() {

                DriefCaseApplication.isLaunchComplete = false;
                try {
                    DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, false)
                            .apply();
                } catch (Exception ex) {
                    AppLogger.debug("Exception", "Exception: " + ex.getMessage());
                }
                DriefCaseApplication.setLoginEmail(null);

                Intent intent = new Intent(MemberDocumentsList.this.getApplicationContext(),
                        Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                MemberDocumentsList.this.finish();
            }

            @Override
            public void onCancel() {

            }
        });
        logoutDialog.show();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The flag is true only while this screen is between onStart and onStop.
        DriefCaseApplication.setDialogShown(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DriefCaseApplication.setDialogShown(false);
    }

    /**
     * Sends one update operation for the checked items: "1" easy access, "2" tags, "3" delete and
     * "4" mark as error, as the callers pass them. Nothing is sent when nothing is checked.
     * TagCallback hides the loading dialog shown here, closes the panel and reloads on success.
     * requestType is left alone because this reply does not go through onResponse.
     */
    private void sendDocumentOperation(String OpId, String tags, String errorText) {
        UpdateDocumentDetailsRequestModel model = new UpdateDocumentDetailsRequestModel();
        model.UserId = DriefCaseApplication.getAppUserId();
        model.MemberId = memberId;
        model.OperationId = OpId;
        model.Tags = tags;
        model.ErrorText = errorText;
        ArrayList<UpdateDocumentDetailsRequestModel.DocumentWrapper> docList = new ArrayList<>();
        for(int i = 0; i < SelectionHolder.selection.getItems().size(); i++){
            if(SelectionHolder.selection.getItems().get(i).isChecked()){
                UpdateDocumentDetailsRequestModel.DocumentWrapper doc = model.new DocumentWrapper();
                doc.DocumentId = SelectionHolder.selection.getItems().get(i).getDocumentId();
                docList.add(doc);
            }
        }
        model.DocumentList = docList;

        if(docList.size() > 0){
            LoadingDialog.getInstance().show();
            SessionRequest sessionRequest;
            sessionRequest = new SessionRequest(this.getApplicationContext(), (token, errorCode, error) -> sendUpdateDocumentRequest(model, token, errorCode, error));
            sessionRequest.execute();
        } else {
            AlertHelper.getInstance().showMessage(this,getString(R.string.Please_select_atleast_one_document));
        }
    }

    /**
     * requestType 6 routes the reply to onResponse, where a shared document brings up a warning
     * before the mark-as-error dialog.
     */
    private void checkDocumentShare() {
        requestType = 6;
        CheckDocumentShareRequestModel model = new CheckDocumentShareRequestModel();
        model.setCommandType(AppConstants.apiCheckForDocumentShareKey);
        model.UserId = DriefCaseApplication.getAppUserId();
        ArrayList<CheckDocumentShareRequestModel.DocumentWrapper> docList = new ArrayList<>();
        for(int i = 0; i < SelectionHolder.selection.getItems().size(); i++){
            if(SelectionHolder.selection.getItems().get(i).isChecked()){
                CheckDocumentShareRequestModel.DocumentWrapper doc = model.new DocumentWrapper();
                doc.DocumentId = SelectionHolder.selection.getItems().get(i).getDocumentId();
                docList.add(doc);
            }
        }
        // The checked items are read from SelectionHolder.selection the same way
        // sendDocumentOperation reads them later for operation "4".
        model.DocumentList = docList;
        ApiCaller apiCaller = new ApiCaller(this);
        apiCaller.send(this, ValueRegistry.getInstance().toJson(model));
    }

    private void sendUpdateDocumentRequest(UpdateDocumentDetailsRequestModel model, String token, int errorCode, String error) {
        // The token from SessionRequest is the call's token argument; TagCallback handles the
        // reply.
        Call<String> call = AbhaApiService.create("").withToken("").updateDocumentDetails(token, model);
        call.enqueue(new TagCallback(this));
    }

    private void sendDocumentLevelUnshare(DocumentLevelUnshareRequestModel model, String token, int errorCode, String error) {
        Call<String> call = AbhaApiService.create("").withToken("").documentLevelUnshare(token, model);
        call.enqueue(new UnshareCallback(this));
    }

    private void sendDocumentListRequest(GetMemberDocumentDetailsRequestModel docDetailModel, String token, int errorCode, String error) {
        // The device id goes with the list request, and DocumentListCallback handles the reply.
        Call<String> call = AbhaApiService.create("").withToken("").getMemberDocumentDetails(token, AppLogger.getDeviceId(), docDetailModel);
        call.enqueue(new DocumentListCallback(this));
    }

    private void sendBaseRequestCallback(RequestBaseModel baseModel, String token, int errorCode, String error) {
        // DocumentTypeCallback handles the reply and rewrites the stored document types.
        Call<String> call = AbhaApiService.create("").withToken("").getTypeOfDocument(token, baseModel);
        call.enqueue(new DocumentTypeCallback(this));
    }


    /**
     * Loads document types after each shared-by-me list while online. DocumentTypeCallback hides
     * the loading dialog shown here, on both success and failure.
     */
    public void sendBaseRequest() {
        RequestBaseModel baseModel = new RequestBaseModel();
        SessionRequest sessionRequest;
        AppLogger.debug(getClass().getSimpleName(), "<----#1---->");
        LoadingDialog.getInstance().show();
        sessionRequest = new SessionRequest(MemberDocumentsList.this.getApplicationContext(), (token, errorCode, error) -> sendBaseRequestCallback(baseModel, token, errorCode, error));
        sessionRequest.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's own spinner dialog; onDestroy dismisses it if it is still showing.
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_spinnerdialog);
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(true);
        AppConstants.applyAppLocale(this);

        setContentView(R.layout.activity_member_documents_list);
        // Reply handlers and onResume read skipReload through instance, so it must point at this
        // screen.
        instance = this;
        View v = findViewById(R.id.parent);
        AppConstants.applyFontRecursively((ViewGroup) v);

        DriefCaseApplication.setHostContext(this);

        setupHeader();
        // initLists looks up views, so it must follow setContentView and setupHeader.
        initLists();
        try {
            // A setup failure is logged and leaves cleverTapInstance null, which the event pushes
            // check for.
            CleverTapInstanceConfig config = CleverTapInstanceConfig.createInstance(getApplicationContext(), AppConstants.tenantCode, AppConstants.cipherSpec);
            config.setDebugLevel(CleverTapAPI.LogLevel.DEBUG);
            config.setAnalyticsOnly(true);
            config.useGoogleAdId(true);
            config.enablePersonalization(true);
            cleverTapInstance = CleverTapAPI.instanceWithConfig(getApplicationContext(), config);
            cleverTapInstance.enablePersonalization();
            cleverTapInstance.setSyncListener(this);
        } catch (Exception ex) {
            AppLogger.error(getClass().getSimpleName(),"Msg==",ex.fillInStackTrace());
        }
        pendingList =new ArrayList();
    }

    /**
     * Writes a document-list reply into documentDb off the main thread, then starts the
     * shared-by-me fetch. The activity's lists change only in onPostExecute, on the main thread.
     */
    public class ManipulateDocListResAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * A separate spinner from the activity's progressDialog, shown for the task's lifetime.
         */
        Dialog progressDialog = new Dialog(MemberDocumentsList.this);
        GetMemberDocumentDetailsResponceModel response;
        ArrayList savedMarked;

        public ManipulateDocListResAsyncTask(GetMemberDocumentDetailsResponceModel memberDocumentDetailsResponceModel) {
            this.response = memberDocumentDetailsResponceModel;
        }


        @Override
        protected void onPreExecute() {

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.custom_spinnerdialog);
            progressDialog.setCancelable(true);
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... params) {
            AppLogger.debug("ManipulateDocListResAsyncTask", "call doInBackground.....");
            // Runs off the main thread; it writes only documentDb, the preferences and this task's
            // savedMarked.
            saveDocumentList();
            return null;
        }

        private void saveDocumentList() {
            try {
                // A null Result saves nothing and leaves savedMarked null, so onPostExecute keeps
                // the current lists.
                if (response.Result != null) {

                    savedMarked = new ArrayList();

                    if (response.Result.MemberDocumentDetailsLists.size() > 0) {
                        // One model and one ContentValues are reused for all entries and reset at
                        // the start of each pass, so fields from the previous document do not
                        // carry into the next.
                        DocumentListChildModel documentListChildModel = null;
                        ContentValues cv = new ContentValues();
                        AppLogger.debug(getClass().getSimpleName(), "response.Result.MemberDocumentDetailsLists.size() :==" +
                                "0==> " + response.Result.MemberDocumentDetailsLists.size());
                        for (int i = 0; i < response.Result.MemberDocumentDetailsLists.size(); i++) {
                            cv.clear();
                            if (documentListChildModel == null) {
                                documentListChildModel = new DocumentListChildModel();
                            } else {
                                resetDocument(documentListChildModel);
                            }
                            documentListChildModel.setDocumentId(response.Result.MemberDocumentDetailsLists.get(i).DocumentId);
                            documentListChildModel.setPatientName(response.Result.MemberDocumentDetailsLists.get(i).PatientName);
                            documentListChildModel.setCTStatus(response.Result.MemberDocumentDetailsLists.get(i).CTStatus);
                            documentListChildModel.setIsEasyAccess(response.Result.MemberDocumentDetailsLists.get(i).IsEasyAccess);
                            // For statuses 1 and 2, a date of "NA" in any letter case is kept as
                            // text; every other date goes through AppUtils.formatDate.
                            if (response.Result.MemberDocumentDetailsLists.get(i).CTStatus == 1 || response.Result.MemberDocumentDetailsLists.get(i).CTStatus == 2) {
                                if("NA".equalsIgnoreCase(response.Result.MemberDocumentDetailsLists.get(i).DocumentDate)){
                                    documentListChildModel.setDate(response.Result.MemberDocumentDetailsLists.get(i).DocumentDate);
                                } else {
                                    documentListChildModel.setDate(AppUtils.formatDate(response.Result.MemberDocumentDetailsLists.get(i).DocumentDate));
                                }

                            } else {
                                documentListChildModel.setDate(AppUtils.formatDate(response.Result.MemberDocumentDetailsLists.get(i).DocumentDate));
                            }
                            documentListChildModel.setTags(response.Result.MemberDocumentDetailsLists.get(i).Tags);
                            documentListChildModel.setDr_Name(response.Result.MemberDocumentDetailsLists.get(i).DoctorName);
                            documentListChildModel.setLabName(response.Result.MemberDocumentDetailsLists.get(i).LabName);
                            documentListChildModel.setDocumentType(response.Result.MemberDocumentDetailsLists.get(i).DocumentType);
                            documentListChildModel.setShowCreatedDtmEpoch(response.Result.MemberDocumentDetailsLists.get(i).ShowCreatedDtmEpoch);

                            // Status maps to a group number: 1 to My Documents, 3 and 4 to In
                            // Process, 2 to Error. Any other status sets no number here.
                            switch (response.Result.MemberDocumentDetailsLists.get(i).CTStatus) {
                                case 1:
                                    documentListChildModel.setDocumentNumber(1);
                                    break;
                                case 3:
                                    documentListChildModel.setDocumentNumber(3);
                                    break;
                                case 2:
                                    documentListChildModel.setDocumentNumber(4);
                                    // A copy is kept because the shared model is reset and
                                    // refilled on the next pass.
                                    savedMarked.add(copyDocument(documentListChildModel));
                                    break;
                                case 4:
                                    documentListChildModel.setDocumentNumber(3);
                                    break;
                            }

                            // Deleted entries are removed from the store. A document already
                            // stored is replaced: its row and download record are removed, then
                            // the files in its folder and the folder itself, and then the new
                            // values are written.
                            if(response.Result.MemberDocumentDetailsLists.get(i).IsDeleted){
                                documentDb.deleteDocumentById(documentListChildModel.getDocumentId());
                            } else {
                                if (documentDb.isDocumentExists(documentListChildModel.getDocumentId()) != false) {
                                    //clean up the document
                                    documentDb.deleteDocumentById(documentListChildModel.getDocumentId());
                                    documentDb.deleteDownloadDoc(documentListChildModel.getDocumentId(), DriefCaseApplication.getAppUserId());

                                    String file_path = getApplicationContext().getFilesDir().getAbsolutePath();
                                    File dirFileFwd = new File(file_path, ".DRiefcase/" + DriefCaseApplication.getAppUserId() + "/" + documentListChildModel.getDocumentId());
                                    // Files are removed one level deep before the folder. Deleting
                                    // the folder does not succeed while it still holds subfolders.
                                    if (dirFileFwd.isDirectory()) {
                                        String[] children = dirFileFwd.list();
                                        if (children != null) {
                                            for (int j = 0; j < children.length; j++) {
                                                new File(dirFileFwd, children[j]).delete();
                                            }
                                            dirFileFwd.delete();
                                        }
                                    }
                                    //clean up done..

                                    documentDb.populateDocumentValues(documentListChildModel, false, DriefCaseApplication.getAppUserId(), memberId, cv);
                                } else {
                                    documentDb.populateDocumentValues(documentListChildModel, false, DriefCaseApplication.getAppUserId(), memberId, cv);
                                }
                            }
                        }
                        AppLogger.debug(getClass().getSimpleName(), "response.Result.MemberDocumentDetailsLists.size() :==" +
                                "1==> " + response.Result.MemberDocumentDetailsLists.size());
                    }
                    // Stored even when the list is empty, once every item is saved, so the next fetch sends this value.
                    DriefCaseApplication.putStringPref(memberId+AppConstants.KEY_LAST_UPDATED_DATE, response.Result.LastUpdatedDate);
                }
            } catch (Exception ex) {
                // An exception anywhere skips the last-updated write, so the next fetch asks again
                // from the older date.
                AppLogger.debug("Exception", "Exception: " + ex.getMessage());
                AppLogger.error(getClass().getSimpleName(),"Msg==",ex.fillInStackTrace());
            }
        }

        /**
         * Copies a child's fields so that savedMarked entries do not change when the reused model
         * is refilled.
         */
        public DocumentListChildModel copyDocument(DocumentListChildModel child) {
            DocumentListChildModel newChild = new DocumentListChildModel();
            newChild.setTags(child.getTags());
            newChild.setLabName(child.getLabName());
            newChild.setDr_Name(child.getDr_Name());
            newChild.setHospital_Name(child.getHospital_Name());
            newChild.setReport_Name(child.getReport_Name());
            newChild.setDocumentNumber(child.getDocumentNumber());
            newChild.setDate(child.getDate());
            newChild.setEditable(child.isEditable());
            newChild.setDocumentId(child.getDocumentId());
            newChild.setPatientName(child.getPatientName());
            newChild.setCTStatus(child.getCTStatus());
            newChild.setIsEasyAccess(child.getIsEasyAccess());
            newChild.setDocumentType(child.getDocumentType());
            return newChild;
        }

        /**
         * Blanks the reused model before the next entry fills it.
         */
        public void resetDocument(DocumentListChildModel child) {
            child.setTags("");
            child.setLabName("");
            child.setDr_Name("");
            child.setHospital_Name("");
            child.setReport_Name("");
            child.setDocumentNumber(0);
            child.setDate("");
            child.setEditable(false);
            child.setDocumentId(null);
            child.setPatientName("");
            child.setCTStatus(0);
            child.setIsEasyAccess(false);
            child.setDocumentType("");
        }

        /**
         * Runs on the main thread. When the save reached Result, the lists are replaced: marked
         * documents become savedMarked and the others start empty, to be filled by the
         * shared-by-me reply. The shared-by-me fetch starts in every case, even after a failed
         * save.
         */
        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            if (savedMarked != null) {
                myDocuments = new ArrayList();
                errorDocuments = new ArrayList();
                markedDocuments = savedMarked;
                sharedDocuments = new ArrayList();
            }
            AppLogger.debug("ManipulateDocListResAsyncTask", "call onPostExecute.....");
            fetchDocumentList("3");
        }
    }

    public int getPendingPosition() {
        return pendingPosition;
    }

    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    public ArrayList getPendingList() {
        return pendingList;
    }

    public void setPendingList(ArrayList pendingList) {
        this.pendingList = pendingList;
    }

    @Override
    public void onNoAction() {

    }



    /**
     * With request code 2 and a grant, the .DRiefcase, .DriefCase and .Driefcase folders under the
     * files directory are deleted once, and then the migrated flag is set. A pending share is then
     * continued as in handleShareAction; otherwise the last tapped document opens. A denial only
     * clears a pending share.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {
        if(requestCode == 2){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(!DriefCaseApplication.isMigrated()){
                    String file_path = this.getApplicationContext().getFilesDir().getAbsolutePath();
                    File dirOld = new File(file_path, ".DRiefcase");
                    if (dirOld.exists()) {
                        deleteRecursively(dirOld);
                    }
                    File oldDirCapitalC = new File(file_path, ".DriefCase");
                    if (oldDirCapitalC.exists()) {
                        deleteRecursively(oldDirCapitalC);
                    }
                    File oldDirSmallC = new File(file_path, ".Driefcase");
                    if (oldDirSmallC.exists()) {
                        deleteRecursively(oldDirSmallC);
                    }
                    DriefCaseApplication.setMigrated(true);
                }
                if(sharePending){
                    // shareAllowed is true after onResume finished a share and false after a share
                    // tap, matching the two paths of handleShareAction.
                    if(shareAllowed){
                        for(int i = 0; i < selectedDocuments.size(); i++){
                            String file_path = this.getApplicationContext().getFilesDir().getAbsolutePath();
                            File dirFileFwd = new File(file_path, ".DRiefcase/"
                                    + DriefCaseApplication.getAppUserId()+"/"+((DocumentListChildModel) selectedDocuments.get(i)).getDocumentId());
                            File list[] = dirFileFwd.listFiles();
                            if(dirFileFwd.exists()){
                                for (int j = 0; j < list.length; j++)
                                {
                                    if(list[j].getName().contains("-dec")){
                                        list[j].delete();
                                    }
                                }
                            }
                        }
                    }else {
                        selectedDocuments = new ArrayList();
                        for (int i = 0; i < SelectionHolder.selection.getItems().size(); i++) {
                            if (SelectionHolder.selection.getItems().get(i).isChecked()) {
                                selectedDocuments.add(SelectionHolder.selection.getItems().get(i));
                            }
                        }
                        if (selectedDocuments.size() > 0) {
                            showShareConfirm();
                        } else {
                            AlertHelper.getInstance().showMessage(this, getString(R.string.Please_select_atleast_one_document));
                        }
                    }
                } else {
                    // currentDocument is the document stored by onDocumentSelected.
                    AppLogger.debug(getClass().getSimpleName(), "documentListChildModel.getCTStatus() = "+currentDocument.getCTStatus());
                    adapter.openDocument(currentDocument);
                }
            } else {
                if(sharePending){
                    sharePending = false;
                }
            }
        }
    }

    /**
     * Deletes children depth-first, then the given file, and returns only the result of that last
     * delete. When listFiles gives null, which happens for a plain file, it returns true without
     * deleting it. Plain files inside folders are deleted directly in the loop. A missing file
     * returns the result of delete on it.
     */
    static public boolean deleteRecursively(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null)
                return true;

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return file.delete();
    }

    /**
     * ANDROID_ID is sent as DeviceId in the login request.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Parse errors are not caught here; coming through DocumentListCallback, they end in its
     * generic alert. On success, saving moves to ManipulateDocListResAsyncTask, which then asks
     * for the shared-by-me list.
     */
    void processDocumentListResponse(String response) {
        AppLogger.debug(getClass().getSimpleName(), "Documet Response :====> " + response);
        GetMemberDocumentDetailsResponceModel memberDocumentDetailsResponceModel = new GetMemberDocumentDetailsResponceModel();
        memberDocumentDetailsResponceModel = new Gson().fromJson(response, GetMemberDocumentDetailsResponceModel.class);
        if (memberDocumentDetailsResponceModel.isError()) {
            AlertHelper.getInstance().showMessage(this, memberDocumentDetailsResponceModel.getMessage());
        } else {
            AppLogger.debug(getClass().getSimpleName(), "<==== execute ManipulateDocListResAsyncTask ====> ");
            new ManipulateDocListResAsyncTask(memberDocumentDetailsResponceModel).execute("");
        }
    }

    /**
     * Rebuilds sharedDocuments from the reply, with statuses 1 to 4 all becoming group 2 entries.
     * The list is then redrawn, document types are requested when online, and after 500 ms the
     * AlertHelper progress indicator is hidden. A null Result shows the invalid message but still
     * redraws.
     */
    void processSharedByMeResponse(String response) {
        try {
            AppLogger.debug(getClass().getSimpleName(), "Shared me Response :==> " + response);
            GetMemberDocumentDetailsResponceModel memberDocumentDetailsResponceModel = new GetMemberDocumentDetailsResponceModel();
            memberDocumentDetailsResponceModel = new Gson().fromJson(response, GetMemberDocumentDetailsResponceModel.class);
            if (memberDocumentDetailsResponceModel.isError()) {
                AlertHelper.getInstance().showMessage(this, memberDocumentDetailsResponceModel.getMessage());
            } else {
                if (memberDocumentDetailsResponceModel.Result != null) {
                    sharedDocuments = new ArrayList();
                    if (memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.size() > 0) {
                        AppLogger.debug(getClass().getSimpleName(), "<----here 1---->");
                        for (int i = 0; i < memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.size(); i++) {
                            DocumentListChildModel sharedDocument = new DocumentListChildModel();
                            sharedDocument.setDocumentId(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).DocumentId);
                            sharedDocument.setPatientName(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).PatientName);
                            sharedDocument.setCTStatus(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).CTStatus);
                            sharedDocument.setIsEasyAccess(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).IsEasyAccess);
                            if (memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).CTStatus == 1 || memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).CTStatus == 2) {
                                if("NA".equalsIgnoreCase(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).DocumentDate)){
                                    sharedDocument.setDate(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).DocumentDate);
                                } else {
                                    sharedDocument.setDate(AppUtils.formatDate(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).DocumentDate));
                                }
                            } else {
                                sharedDocument.setDate(AppUtils.formatDate(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).DocumentDate));
                            }
                            sharedDocument.setTags(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).Tags);
                            sharedDocument.setDr_Name(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).DoctorName);
                            sharedDocument.setLabName(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).LabName);
                            sharedDocument.setDocumentType(memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).DocumentType);

                            switch (memberDocumentDetailsResponceModel.Result.MemberDocumentDetailsLists.get(i).CTStatus) {
                                case 1:
                                    sharedDocument.setDocumentNumber(2);
                                    sharedDocuments.add(sharedDocument);
                                    break;
                                case 2:
                                    sharedDocument.setDocumentNumber(2);
                                    sharedDocuments.add(sharedDocument);
                                    break;
                                case 3:
                                    sharedDocument.setDocumentNumber(2);
                                    sharedDocuments.add(sharedDocument);
                                    break;
                                case 4:
                                    sharedDocument.setDocumentNumber(2);
                                    sharedDocuments.add(sharedDocument);
                                    break;
                            }
                            // Inserted outside the switch, so entries with other statuses still
                            // reach the store even though they stay out of sharedDocuments.
                            documentDb.insertDocument(sharedDocument, true, DriefCaseApplication.getAppUserId(), memberId);
                        }
                        AppLogger.debug(getClass().getSimpleName(), "<----here 2---->");
                    }
                } else {
                    AlertHelper.getInstance().showMessage(this, getString(R.string.Invalid));
                }
                AppLogger.debug(getClass().getSimpleName(), "<----1---->");
                // The rebuild happens on the next layout, while refresh acts on the adapter that
                // exists now.
                setupExpandableList(panelOpen, 0, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
                adapter.refresh();
                AppLogger.debug(getClass().getSimpleName(), "<----2---->");

                if(NetworkUtils.isOnline()){
                    sendBaseRequest();
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug(getClass().getSimpleName(), "<---- postDelayed run() ---->");
                        AlertHelper.getInstance().setProgressVisible(false);
                    }
                }, 500);
            }

        }catch (Exception ex)
        {
            AppLogger.error(getClass().getSimpleName(),"Msg==",ex.fillInStackTrace());
        }

    }

    /**
     * The server message is shown either way; only a success reloads the list with type "1".
     */
    void processUnshareResponse(String response) {
        try {

            ResponseBaseModel responseBaseModel = new Gson().fromJson(response, ResponseBaseModel.class);
            if (responseBaseModel.isError()) {
                AlertHelper.getInstance().showMessage(this, responseBaseModel.getMessage());
            } else {
                AlertHelper.getInstance().showMessage(this, responseBaseModel.getMessage());
                fetchDocumentList("1");
            }
        }catch (Exception ex)
        {
            AppLogger.error(getClass().getSimpleName(),"Msg==",ex.fillInStackTrace());
        }

    }

    /**
     * Called after the panel has been closed. A success with a non-empty message records the
     * analytics event, shows the message and reloads; an empty message reloads nothing.
     */
    void processTagResponse(String response) {
        try {
            ResponseBaseModel responseBaseModel = new Gson().fromJson(response, ResponseBaseModel.class);
            if (responseBaseModel.isError()) {
                AlertHelper.getInstance().showMessage(this, responseBaseModel.getMessage());
            } else {
                if (!responseBaseModel.getMessage().isEmpty()) {
                    if (cleverTapInstance != null) {
                        cleverTapInstance.pushEvent("Tag Documents");
                    }
                    AlertHelper.getInstance().showMessage(this, responseBaseModel.getMessage());
                    fetchDocumentList("1");
                }
            }
        }catch (Exception ex)
        {
            AppLogger.error(getClass().getSimpleName(),"Msg==",ex.fillInStackTrace());
        }
    }

    /**
     * A pending share is finished first. Online, the re-login reply drives the whole reload chain;
     * offline, the list is redrawn from documentDb unless skipReload asks to skip once.
     */
    @Override
    protected void onResume() {
        AppLogger.debug(getClass().getSimpleName(), "on resume");
        if(sharePending){
            sharePending = false;
            handleShareAction(true);
        }

        DriefCaseApplication.setHostContext(this);
        if(NetworkUtils.isOnline()){
            loginAgain();
        } else {
            if(instance.skipReload){
                instance.skipReload = false;
            } else {
                setupExpandableList(panelOpen, 0, myDocuments, errorDocuments, markedDocuments, sharedDocuments);
            }
        }
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }


    @Override
    protected void onDestroy() {
        // Reset because expandedGroup is static and would otherwise carry the open group into the
        // next instance.
        expandedGroup = 0;
        if(instance.progressDialog.isShowing()){
            instance.progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
