/*
 * Shows a locker setup request taken from the application-wide holder and fills three consent
 * checkboxes, all checked, with text built around the requester's name. When a request is present,
 * onCreate creates the presenter, refreshes the auth token and, in the token callback, submits
 * access for the request's patient id. Results arrive through the LockerRequestView methods, of
 * which only showProviders does anything here. showProviders builds one expandable group per
 * provider and stamps the subscription period on that provider's record types before handing both
 * to the adapter.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.EditSubscriptionHipModel;
import apps.driefcase.com.model.HIRequestDateRange;
import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.LockerSetupRequestModel;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConstants;
import unnamed.AuthCallback;
import unnamed.AuthTokenManager;
import unnamed.LockerRequestPresenter;
import unnamed.LockerRequestPresenterImpl;
import unnamed.LockerRequestView;
import unnamed.SubscriptionRequestEditAdapter;

public class LockerRequestUpdateActivity extends AppBaseAppCompatActivity implements LockerRequestView {

    Context context;
    LockerRequestPresenter presenter;

    ExpandableListView providerListView;

    CheckBox autoFetchCheck;
    CheckBox autoLinkCheck;
    CheckBox autoConsentCheck;

    LockerSetupRequestModel lockerRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.locker_request_update_activity);

        context = this;
        DriefCaseApplication.setHostContext(this);

        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));

        // Initialize views
        TextView requesterName = findViewById(R.id.tvRequester);

        autoFetchCheck = findViewById(R.id.chkAutoFetchHealthData);
        autoLinkCheck = findViewById(R.id.chkAutoLinkHealthData);
        autoConsentCheck = findViewById(R.id.chkAutoGrantConsent);

        providerListView = findViewById(R.id.providerList);

        ImageButton backButton = findViewById(R.id.backBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lockerRequest = DriefCaseApplication.getLockerSetupRequest();
        // With no stored request, no text is filled, no token refresh happens and presenter stays
        // null.
        if(lockerRequest != null) {

            presenter = new LockerRequestPresenterImpl(this, this);

            // The requester's name is reused in the title and in all three checkbox texts.
            String name = lockerRequest.getSubscription().getHiu().getName();

            requesterName.setText(name + " access request");

            String autoFetchHealthData = getString(R.string.when_new_data_is_available_allow) + " " + name + " " + getString(R.string.to_automatically_fetch_and_store_records);
            autoFetchCheck.setChecked(true);
            autoFetchCheck.setText(autoFetchHealthData);

            String autoLinkHealthData = getString(R.string.allow_health_records_from) + " " + name + " " + getString(R.string.to_be_linked);
            autoLinkCheck.setText(autoLinkHealthData);
            autoLinkCheck.setChecked(true);

            String autoGrantConsent = getString(R.string.automatically_grant_consent_request_by) + " " + name;
            autoConsentCheck.setText(autoGrantConsent);
            autoConsentCheck.setChecked(true);

            new AuthTokenManager(context, new AuthCallback() {
                @Override
                public void onTokenReceived(String authToken, int statusCode, String error) {
                    // submitAccess is called with whatever token the callback delivers; statusCode
                    // and error are not consulted here.
                    presenter.submitAccess(authToken, lockerRequest.getAuthorization().getPatientId());
                }
            }).refreshToken();
        }
    }

    @Override
    public void showProviders(ArrayList hipList, HashMap providerMap) {
        ArrayList<EditSubscriptionHipModel> parentList = new ArrayList<>();
        // Reads lockerRequest, so this depends on onCreate having found a stored request.
        HIRequestDateRange dateRange = lockerRequest.getSubscription().getPeriod();

        // One group per hipList entry, in the same order. Entries with no record types in
        // providerMap still get a group but no date range.
        for(int i=0; i<hipList.size(); i++) {
            EditSubscriptionHipModel model = new EditSubscriptionHipModel(((HipId)hipList.get(i)).getName(), ((HipId)hipList.get(i)).getId(), true);
            parentList.add(model);

            // Set Date Range in Medical Records
            if(providerMap.get(((HipId)hipList.get(i)).getId()) != null){
                ((HiTypeModel)providerMap.get(((HipId)hipList.get(i)).getId())).setFromDate(dateRange.getFrom());
                ((HiTypeModel)providerMap.get(((HipId)hipList.get(i)).getId())).setToDate(dateRange.getTo());
            }
        }

        // The adapter receives the same providerMap objects that were just updated in place, so
        // the groups and their children share the period dates.
        SubscriptionRequestEditAdapter requestAdapter = new SubscriptionRequestEditAdapter(context, parentList, providerMap, true);
        providerListView.setAdapter(requestAdapter);
    }

    /**
     * Submission results need no handling on this screen, so this callback is left empty.
     */
    @Override
    public void onRequestSubmitted(String status, String message, String consentDetails) {

    }

    @Override
    public void showHiTypeDialog(HiTypeModel hiTypeModel, String providerId) {

    }
}
