/*
 * A screen that lists a user's ABHA addresses per family member and lets the user search and link
 * an address, create one, delete or re-authorise one, and toggle auto-linking. Most server work
 * goes through the presenter (AbhaLinkImpl), and only after an AuthTokenManager refresh. The
 * fragment's own onTokenReceived picks the presenter call from the isFirstLoad, deleteRequested
 * and relinkRequested flags, while other paths pass their own token callbacks. The presenter
 * answers through the AbhaLinkView2 methods, such as showHealthIdList, onAbhaAddressActive,
 * onAbhaLinkFailed and showConsentList. The create path sends a member-details request whose
 * MemberDetailsCallback starts another activity, and that activity's result comes back through
 * onResultReceived. The memberId and healthId fields carry the working address between these
 * callbacks.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.HealthDetailId;
import apps.driefcase.com.model.LockerSetupRequestModel;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.model.UserConsentResponse;
import apps.driefcase.com.requestmodels.GetMemberDetailsRequestModel;
import apps.driefcase.com.service.DownloadResultReceiver;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;

import retrofit2.Call;

public class LinkAbhaFragment extends Fragment implements AbhaLinkView2, DownloadResultReceiver.Listener, AuthCallback, ConsentResultListener{
    /**
     * The full address list from the last showHealthIdList. The spinner listener puts it back into
     * the adapter before each filter, so a filter always starts from every entry.
     */
    ArrayList consentList= new ArrayList();
    /**
     * Stays null until showHealthIdList runs, and the spinner listener skips filtering until then.
     */
    HealthIdAdapter healthIdAdapter=null;
     /**
      * Spinner data. Index 0 is the "Select Member" placeholder with an empty detail id, and the
      * family members follow it.
      */
     ArrayList members= new ArrayList();
    Spinner memberSpinner;
    /**
     * Working state shared by the callbacks. It is set by spinner selection, fragment arguments,
     * search, the delete and relink confirmations and onResultReceived, and read when a token
     * arrives.
     */
    String memberId="",healthId="";
    RecyclerView healthIdRecyclerView;
    ImageView autoLinkCheckbox;
    /**
     * The OTP dialog that is open now. onActivityResult forwards received SMS text to it.
     */
    private OtpDialog smsHelper;
    AbhaLinkApi presenter;
    Context context;
    /**
     * These three flags choose the action taken by onTokenReceived after each token refresh. They
     * are checked in the order first load, delete, relink, and only one action runs per refresh.
     */
    boolean isFirstLoad;
    /**
     * autoLinkChecked is seeded in showHealthIdList and then changes only in onAutoLinkSaved.
     */
    boolean autoLinkChecked,deleteRequested,relinkRequested;
    FrameLayout progressLayout;
    RelativeLayout abhaListLayout,enterAbhaLayout;
    /**
     * Matched in onActivityResult to pick out the SMS result.
     */
    private final int requestCode=1002;
    private TextView noAbhaError;
    EditText abhaAddressInput;
    Button searchButton;
    /**
     * Together with waitSeconds this forms the search throttle. It holds
     * SystemClock.elapsedRealtime() in milliseconds at the last accepted search.
     */
    private long lastSearchTime = 0;
    /**
     * The length of the throttle window. Each accepted search sets it to the API timeout, and it
     * is set to 0 when the countdown ends or is stopped.
     */
    private int waitSeconds = 30;
    private TextView waitingWarning;
    /**
     * The thread running runCountdown for the latest search. stopCountdown interrupts it.
     */
    private Thread countdownThread;

    BottomSheetDialog bottomSheetDialog;
    RecyclerView consentRecyclerView;


    /**
     * The loader shown here is hidden in MemberDetailsCallback. The request goes out only after
     * the token refresh hands back a key.
     */
    private void fetchMemberDetails() {

        GetMemberDetailsRequestModel requestModel = new GetMemberDetailsRequestModel();
        // A family-member login sends the parent's id as UserId, and the selected member goes in
        // MemberId.
        if (DriefCaseApplication.isFamilyMemberLogin()) {
            requestModel.UserId = DriefCaseApplication.getParentId();
        } else {
            requestModel.UserId = DriefCaseApplication.getAppUserId();
        }
        requestModel.MemberId=memberId;

        AppUtils.logMessage("LinkAbhaFragment","Get Member Details Req:"+ ValueRegistry.getInstance().toJson(requestModel));
        LoaderManager.getInstance().show();
          AuthTokenManager authManager=new AuthTokenManager(context, (authorizationKey, errorCode, errorMessage) -> {
            requestMemberDetails(requestModel,authorizationKey,errorCode,errorMessage);

        });

        authManager.refreshToken();
    }


    /**
     * Chooses one of three request forms. RSA-encrypted JSON is sent with an empty authVersion. If
     * RSA returns null on API 26 or higher, Base64 JSON is sent with authVersion "basedfc" to the
     * same encrypted endpoint. Below API 26 the plain model goes to getMemberDetails.
     */
    private void requestMemberDetails(GetMemberDetailsRequestModel requestModel,String authorizationKey, int errorCode, String errorMessage){
        boolean useRsa=true;
        String requestString=new Gson().toJson(requestModel);
        String authVersion="";
        String encryptedRequest = RsaUtility.encryptRsa(requestString, DriefCaseApplication.getCertificateKey());

        if(encryptedRequest==null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                encryptedRequest = Base64.getEncoder().encodeToString(new Gson().toJson(requestModel).getBytes());
                // Base64 padding is spelled out, so for example "e30=" becomes "e30EQUAL".
                encryptedRequest = encryptedRequest.replaceAll("=", "EQUAL");
                authVersion = "basedfc";
            } else {
                useRsa = false;
            }
        }
         String logStreamName=AppUtils.buildLogStreamName();
        // The encrypted call is always built first and is replaced when useRsa was cleared.
        Call<String> jsonString = ApiClient.getClient("").getApiService("").getMemberDetailsEncrypted(authorizationKey,logStreamName,authVersion,encryptedRequest);
        if(!useRsa){
            jsonString = ApiClient.getClient("").getApiService("").getMemberDetails(authorizationKey,logStreamName,requestModel);
        }
        // Both outcomes of the request are handled by MemberDetailsCallback, which also hides the
        // loader.
        jsonString.enqueue(new MemberDetailsCallback(this));

    }

    /**
     * Uses the running navigation activity when one exists, and otherwise starts a new one.
     */
    private void onBackClicked(View view){

        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        } else {
            startActivity(new Intent(context, AppNavigationActivity.class));
        }
    }

    private void onAddAbhaClicked(View view){
        AppUtils.logMessage("LinkAbhaFragment","MemberId==@@==> "+memberId);
        // The placeholder's empty id, blank ids and "0" all count as no member selected.
        if (memberId == null || memberId.trim().isEmpty() || memberId.trim().equals("0"))
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_select_member));
        else {
            abhaListLayout.setVisibility(View.GONE);
            enterAbhaLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onSearchClicked(View view){
        // The button is disabled before the checks, and each rejected branch enables it again.
        searchButton.setEnabled(false);
        if (abhaAddressInput.getText().toString().trim().length()==0)
        {
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_enter_ABHA_address));
            searchButton.setEnabled(true);
        }
        else if(abhaAddressInput.getText().toString().trim().contains("@"))
        {
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_enter_valid_ABHA_Address));
            searchButton.setEnabled(true);
        } else if (memberId == null || memberId.trim().isEmpty()) {
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_select_member));
            searchButton.setEnabled(true);
        } else {
            searchAbhaAddress();
        }
    }

    /**
     * autoLinkChecked is not flipped here. The presenter gets the inverted value, and
     * onAutoLinkSaved flips the flag once the server has saved it.
     */
    private void onAutoLinkToggled(View view){
        boolean newStatus=!autoLinkChecked;
        AppUtils.deleteFile(context,AppConstants.userSettingsFileName);
        presenter.setAutoLinkCareContext(newStatus);
    }

    /**
     * Creating an address starts with the member-details request, which leads to the creation
     * activity.
     */
    private void onCreateAbhaClicked(View view)
    {
        if (memberId == null || memberId.trim().isEmpty())
            ToastHelper.getInstance().showToast(getActivity(), getString(R.string.Please_select_member));
        else
            fetchMemberDetails();
    }

    /**
     * Called from onResultReceived's token callback with the healthId the creation activity
     * returned. It sends an empty txnId and autoLink true.
     */
    private void linkHealthId(String authorizationKey, int errorCode, String errorMessage){
        String hid=healthId;
        String txnId="";
        presenter.getAbdmUserProfile(authorizationKey,memberId,hid,txnId, true);
    }
    /**
     * Runs on countdownThread. It sleeps one second before posting each value from the API timeout
     * down to 0 to the UI thread. With a timeout of 30 it posts 30, 29 and so on down to 0 over
     * about 31 seconds. If the fragment is detached, getActivity() is null, and the exception ends
     * the loop through the outer catch.
     */
    private void runCountdown(String message,String sec) {
        try {

            // Countdown logic
            for (int i = DriefCaseApplication.getApiTimeoutInterval(); i >= 0; i--) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    // After this the post sends 0, and the loop's decrement to -1 ends it.
                    i = 0; // Post a final update and end the loop if the sleep is interrupted

                }
                int finalI = i;
                getActivity().runOnUiThread(() -> updateCountdown(finalI,message,sec));
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    private void updateCountdown(int remainingTime,String message,String sec) {
        // Any value below 1 ends the wait. The search styling comes back, and waitSeconds drops to
        // 0 so the next search is not throttled.
        if (remainingTime < 1) {
            this.searchButton.setBackground(context.getResources().getDrawable(R.drawable.btn_gradient_bg));
            waitSeconds = 0;
            this.searchButton.setEnabled(true);
            waitingWarning.setVisibility(View.INVISIBLE);
        } else {
            this.searchButton.setEnabled(false);
            // Builds text such as "<wait text> 12 <sec text>" from the two strings read in
            // searchAbhaAddress.
            message=message+" "+remainingTime+" "+sec;
            waitingWarning.setText(message);
            waitingWarning.setVisibility(View.VISIBLE);
            this.searchButton.setBackground(context.getResources().getDrawable(R.drawable.appointment_box_light));
        }
    }

    /**
     * The interrupt makes runCountdown's next sleep throw, so its final update re-enables search.
     * Zeroing waitSeconds lifts the throttle at once.
     */
    private void stopCountdown() {
        try {
            if (countdownThread != null) {
                countdownThread.interrupt(); // Stop the countdown thread
            }
        }catch(Exception e){
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        waitSeconds = 0;
    }
    /**
     * Only the input suffix check in onSearchClicked comes before this, and the arguments path in
     * onCreateView calls it directly.
     */
    private  void searchAbhaAddress(){
        searchButton.setEnabled(false);
        this.searchButton.setBackground(context.getResources().getDrawable(R.drawable.appointment_box_light));

        String message=getString(R.string.please_wait_for);
        String sec=getString(R.string.sec_3_dots);
        LoaderManager.getInstance(context).show();
        //Skip if the previous wait has not passed yet.
        if(SystemClock.elapsedRealtime() - lastSearchTime < waitSeconds*1000L){
            LoaderManager.getInstance(context).hide();
            return;
        }
        lastSearchTime=SystemClock.elapsedRealtime();
        waitSeconds=DriefCaseApplication.getApiTimeoutInterval();
        countdownThread = new Thread(() -> runCountdown(message,sec));
       countdownThread.start(); // Start the countdown in a background thread

         // The input "john" becomes "john@abdm". The presenter answers through onAbhaAddressActive
         // or onAbhaLinkFailed.
         healthId=abhaAddressInput.getText().toString().trim()+"@abdm";
        presenter.createHealthId(healthId,memberId);

    }
    @Override
    public void showNoAbhaError(){
        healthIdRecyclerView.setVisibility(View.GONE);
        noAbhaError.setVisibility(View.VISIBLE);
    }
    @Override
    public void onAbhaLinkFailed(){
        // Ends the countdown so the user can search again right away.
        stopCountdown();
    }
    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        AppUtils.logMessage("LinkAbhaFragment","onReceiveResult: resultCode: " + resultCode + " | resultData: " + resultData);
        if (resultData != null) {
             healthId = resultData.getString("healthId");
            AuthTokenManager authManager=new AuthTokenManager(context, (authorizationKey, errorCode, errorMessage) -> linkHealthId(authorizationKey,errorCode,errorMessage));
            authManager.refreshToken();

        }
    }
    private void updateCheckbox(){
        try {
            // The checkbox is null when showHealthIdList runs before onCreateView, because the
            // list load starts in onAttach.
            if (autoLinkCheckbox != null) {
                if (autoLinkChecked) {
                    autoLinkCheckbox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_active_green));
                } else {
                    autoLinkCheckbox.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_inactive));
                }
            }
        }catch(Exception e){
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * The fields are set before the refresh so onTokenReceived finds deleteRequested. Because
     * isFirstLoad is checked first, the delete runs only after the initial list load has cleared
     * that flag.
     */
    private void confirmDelete(HealthDetailId healthDetailId) {

        DialogCallback dCallback= new DialogCallback() {
            @Override
            public void onConfirm() {
                deleteRequested=true;
                healthId=healthDetailId.getPHRId();
                memberId=healthDetailId.getMemberId();
                AuthTokenManager authManager=new AuthTokenManager(getContext(), (authorizationKey, errorCode, errorMessage) -> {
                    onTokenReceived(authorizationKey,errorCode,errorMessage);
                });

                authManager.refreshToken();

            }

            @Override
            public void onCancel() {

            }

        };
        String message="Do you want to delete ABHA Address "+healthDetailId.getPHRId()+"?";
        ConfirmDialog dialog=new ConfirmDialog(getActivity(), dCallback,message);
        dialog.show();
    }
    /**
     * Keeps only the entries whose subscription status is "REQUESTED", trimmed and in any case.
     * Each kept entry is copied into a new model holding just the subscription and authorization.
     * An empty input gives an empty list. Each entry needs a non-null subscription and status.
     */
    public ArrayList filterRequestedLockers(ArrayList lockerRequest){
        ArrayList locker=new ArrayList();
        if(lockerRequest.size()>0){
            for(int i=0;i<lockerRequest.size();i++){

                AppUtils.logMessage("LinkAbhaFragment","filterLockerRequest: lockerRequest Status: "+((LockerSetupRequestModel)lockerRequest.get(i)).getSubscription().getStatus());
                if(((LockerSetupRequestModel)lockerRequest.get(i)).getSubscription().getStatus().trim().equalsIgnoreCase("REQUESTED")){
                    LockerSetupRequestModel lmodel=new LockerSetupRequestModel();
                    lmodel.setSubscription(((LockerSetupRequestModel)lockerRequest.get(i)).getSubscription());
                    lmodel.setAuthorization(((LockerSetupRequestModel)lockerRequest.get(i)).getAuthorization());
                    locker.add(lmodel);
                }
            }
        }
        AppUtils.logMessage("LinkAbhaFragment","filterLockerRequest: lockerRequest.size(): "+ locker.size());

        return locker;
    }

    /**
     * Called once from onCreateView. It builds the dialog but does not show it, and
     * showConsentList(ArrayList) fills it and shows it later.
     */
    public void showConsentSheet() {
        View view = getLayoutInflater().inflate(R.layout.consent_list_bottom_view, null);
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(view);
        AppConstants.applyFontRecursively(view.findViewById(R.id.parent));
    }

    @Override
    public void showConsentList(UserConsentResponse response) {

        if (response != null) {
            if (response.getLockerSetups() != null) {
                // Once there is at least one request, the sheet is shown even if none of them is
                // REQUESTED. In that case the list is empty.
                if (response.getLockerSetups().requests.size() > 0) {
                    // Show locker request pop
                    ArrayList lockers = filterRequestedLockers(response.getLockerSetups().requests);

                    showConsentList(lockers);
                }
            }

        }
    }

    @Override
    public void showReAuthorise(AbhaAddressDetails abhaAddressDetails) {


        // Same pattern as confirmDelete, except relinkRequested routes onTokenReceived to
        // re-authorisation. The address is trimmed here and lowercased when sent.
        DialogCallback dCallback= new DialogCallback() {
            @Override
            public void onConfirm() {
                relinkRequested=true;
                healthId=abhaAddressDetails.getAbhaAddress().trim();
                memberId=abhaAddressDetails.getUserId();
                AuthTokenManager authManager=new AuthTokenManager(getContext(), (authorizationKey, errorCode, errorMessage) -> {
                    onTokenReceived(authorizationKey,errorCode,errorMessage);
                });

                authManager.refreshToken();

            }

            @Override
            public void onCancel() {

            }

        };
        String message=getString(R.string.Do_you_want_to_Re_Authorise_request_for_ABHA_Address)+" "+abhaAddressDetails.getAbhaAddress()+"?";
        ConfirmDialog dialog=new ConfirmDialog(getActivity(), dCallback,message);
        dialog.setPositiveText(getString(R.string.text_ok_cap));
        dialog.show();
    }

    /**
     * Opens an OTP dialog for the address. When it reports a txnId, a fresh token is fetched and
     * the profile is requested. The captured healthId and autoLink are used, but memberId is the
     * field's value at that moment. A cancelled OTP does nothing.
     */
    public void linkAbhaAddress(String healthId,boolean autoLink) {
        try {
            // Initialize the OTP helper for this address
            smsHelper = new OtpDialog(context, healthId, new AbhaLoadListener() {

                @Override
                public void onAuthTokenReceived(String txnId) {

                    AuthTokenManager authManager=new AuthTokenManager(context, (authorizationKey, errorCode, errorMessage) -> {
                        presenter.getAbdmUserProfile(authorizationKey,memberId,healthId,txnId,autoLink);
                    });

                    authManager.refreshToken();

                }

                @Override
                public void onOtpCancelled(String message) {


                }
            });
            smsHelper.show();
        }catch(Exception e){
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Needs the bottomSheetDialog built by showConsentSheet in onCreateView. Each call makes a new
     * adapter.
     */
    public void showConsentList(ArrayList list)
    {

        ConsentListAdapter consentListAdapter = new ConsentListAdapter(getContext(), list);
        consentRecyclerView = bottomSheetDialog.findViewById(R.id.rv_ConsentList);
        consentRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        consentRecyclerView.setAdapter(consentListAdapter);
        bottomSheetDialog.show();
    }
    @Override
    public void onDeleteHealthId(HealthDetailId healthDetailId) {
        confirmDelete(healthDetailId);
    }
    @Override
    public void onAutoLinkSaved(String message){
        // The flag is flipped only after the server confirms, which matches the inverted value
        // sent in onAutoLinkToggled.
        autoLinkChecked=!autoLinkChecked;
        updateCheckbox();
        ToastHelper.getInstance().showToast(getActivity(), message);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode&&data!=null) {
            // The extra key is the one used by the Play services SMS Retriever. The text goes to
            // the open OTP dialog, if there is one.
            String sms = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            if(smsHelper!=null){
                smsHelper.onOtpReceived(sms);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context){
        super.onAttach(context);
        this.context=context;
        isFirstLoad=true;
        AuthTokenManager authManager=new AuthTokenManager(context, this);
        authManager.refreshToken();

    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState){

        // The context is taken again here, and the app locale is applied before inflating, so the
        // layout picks up the localised strings.
        context = getContext();
        AppConstants.applyAppLocale(context);

        View viewReturn = layoutInflater.inflate(R.layout.add_health_id_layout,container,false);

        DriefCaseApplication.setHostContext(getContext());
        try {
            ViewGroup mainLayout = viewReturn.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(mainLayout);
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }

         autoLinkCheckbox=(ImageView)viewReturn.findViewById(R.id.chkAutoLinkImg);
        ImageButton backButton=(ImageButton)viewReturn.findViewById(R.id.backBtn);
        memberSpinner=(Spinner)viewReturn.findViewById(R.id.selectfamilymem_spinner);
        healthIdRecyclerView= (RecyclerView) viewReturn.findViewById(R.id.rvHealthId);
        FloatingActionButton addButton=(FloatingActionButton)viewReturn.findViewById(R.id.add_fab);
        abhaListLayout=(RelativeLayout)viewReturn.findViewById(R.id.rl_abha_address_list);
        enterAbhaLayout=(RelativeLayout)viewReturn.findViewById(R.id.enterAbhaAddress);
        abhaAddressInput=(EditText)viewReturn.findViewById(R.id.etHealthId);
        searchButton=viewReturn.findViewById(R.id.btnSearch);
        progressLayout=viewReturn.findViewById(R.id.progressBarLayout);
        noAbhaError=(TextView)viewReturn.findViewById(R.id.noAbhaError);
        TextView createNewButton=(TextView) viewReturn.findViewById(R.id.tvCreateHealthId);
        TextView suffix = viewReturn.findViewById(R.id.tvSuffix);
        suffix.setText("@abdm");
        // This replaces any presenter that onTokenReceived created during attach.
        presenter=new AbhaLinkImpl(context,this);
         waitingWarning = viewReturn.findViewById(R.id.warningPleaseWait);


        /*-----**Logic for back button**---*/
        backButton.setOnClickListener((clickedView) -> {
            onBackClicked(clickedView);
        });

         Model_MediaItem mselect=new Model_MediaItem();
         mselect.setTitle("Select Member");
         mselect.setDetailId("");
         // Clearing first stops the members from being duplicated when the view is created again.
         members.clear();
         members.add(mselect);
         ArrayList memList = DriefCaseApplication.getAppStorage().getMembers(DriefCaseApplication.getAppUserId());

        members.addAll(memList);
         FamilyMemberAdapter2 dataAdapter = new FamilyMemberAdapter2(getContext(), members);
        memberSpinner.setAdapter(dataAdapter);
        memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id){
                // On selecting a spinner item
                noAbhaError.setVisibility(View.GONE);
                healthIdRecyclerView.setVisibility(View.VISIBLE);
                // The adapter is reset to the full list, then filtered by the chosen member's id.
                // The placeholder's empty id clears the filter.
                memberId=((Model_MediaItem)members.get(pos)).getDetailId();
                if (healthIdAdapter!=null)
                {
                    healthIdAdapter.setItems(consentList);
                    AppUtils.logMessage("LinkAbhaFragment","MemberId==> "+memberId);
                    if(!memberId.isEmpty())
                        healthIdAdapter.getFilter().filter(memberId.trim());
                    else
                        healthIdAdapter.getFilter().filter(null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });


        /*-----**Enter Abha address**---*/

        if (getArguments() != null) {
            // With linkAbhaAddress set and a member id given, the screen opens on address entry.
            // An address given in the arguments is filled in and searched at once, and the string
            // "null" counts as absent. For example "john@abdm" becomes "john" and is then searched
            // as "john@abdm".
            boolean linkAbhaAddress = getArguments().getBoolean("linkAbhaAddress");
            if (linkAbhaAddress) {
                memberId = getArguments().getString("memberId");
                if (memberId == null)
                    memberId = "";
                if (!memberId.isEmpty()) {
                    abhaListLayout.setVisibility(View.GONE);
                    enterAbhaLayout.setVisibility(View.VISIBLE);
                    String selectedAbhaAddress = getArguments().getString("selectedAbhaAddress");
                    if (selectedAbhaAddress != null && !selectedAbhaAddress.equalsIgnoreCase("null") && !selectedAbhaAddress.isEmpty()) {
                        selectedAbhaAddress = selectedAbhaAddress.replaceAll("@abdm", "");
                        abhaAddressInput.setText(selectedAbhaAddress);
                        // The views that searchAbhaAddress uses are bound above, so calling it
                        // here before the listeners are set works.
                        searchAbhaAddress();
                    }
                }
            }
        }

        addButton.setOnClickListener((clickedView) -> {
            onAddAbhaClicked(clickedView);
        });

        searchButton.setOnClickListener((clicked)->{onSearchClicked(clicked);});
        autoLinkCheckbox.setOnClickListener((clicked)->{onAutoLinkToggled(clicked);

        });

        createNewButton.setOnClickListener((clicked)->{
            onCreateAbhaClicked(clicked);
        });

        // The sheet must exist before showConsentList(ArrayList) is called.
        showConsentSheet();
        return viewReturn;
    }

    @Override
    public void onAbhaAddressActive(boolean autoLink) {
        stopCountdown();
        DriefCaseApplication.setApiEndpoint(healthId);
        Hashtable pendingRequestBank = DriefCaseApplication.getPendingRequestMap();
        AppUtils.logMessage("LinkAbhaFragment","Selected healthID: "+healthId +" | map.get(healthId): "+pendingRequestBank.get(healthId));
        linkAbhaAddress(healthId,autoLink);
    }

    @Override
    public void showHealthIdList(ArrayList list) {
        consentList=list;
        // The auto-link state is seeded from isHapticEnabled each time the list loads.
        autoLinkChecked=DriefCaseApplication.isHapticEnabled();
        updateCheckbox();
        // The fragment is passed as the adapter's delete listener. The recycler view may be null
        // if the view is not yet created.
        healthIdAdapter=new HealthIdAdapter(getContext(), consentList, this);
        if (healthIdRecyclerView != null) {
            healthIdRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            healthIdRecyclerView.setAdapter(healthIdAdapter);
        }

    }

    @Override
    public void onTokenReceived(String authorizationKey, int errorCode, String errorMessage) {
        // onAttach's refresh can finish before onCreateView creates the presenter, so one is
        // created here.
        if(presenter==null)
            presenter=new AbhaLinkImpl(context,this);
         if(isFirstLoad){
            isFirstLoad=false;
            presenter.loadHealthIdList();
        }else if(deleteRequested){
            deleteRequested=false;
            presenter.deleteHealthId(healthId,memberId);
        } else if(relinkRequested){
            relinkRequested= false;
            // The address is lowercased and an empty second argument is sent.
            presenter.requestReAuthorization(healthId.toLowerCase(),"",memberId);
        }
    }

}
