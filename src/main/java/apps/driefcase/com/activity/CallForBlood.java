/*
 * Shows the signed-in user's blood requests in a list and reloads them each time the screen
 * resumes. onRefresh builds a request holding the app user id, shows a loader and asks
 * AuthTokenManager for a token. The token callback starts the list call, and RequestCallback then
 * fills the shared requests field and the recycler view through the static accessors below. Two
 * buttons lead back to the navigation screen or on to the create-request screen.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.BloodRequestDetail;
import apps.driefcase.com.model.UserIdRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.BloodRequestStatusListener;

public class CallForBlood extends AppBaseAppCompatActivity implements BloodRequestStatusListener {

    /**
     * Assigned in onCreate and null until then, so any response handled by RequestCallback depends
     * on onCreate having already run.
     */
    private RecyclerView recyclerView;
    private Context context;
    /**
     * RequestCallback replaces this with a fresh list on each successful load and then fills it,
     * and the adapter receives this same list instance.
     */
    private ArrayList<BloodRequestDetail> requests;
    private FirebaseAnalytics analytics;
    private CleverTapAPI cleverTap;

    /**
     * These package-level static accessors give RequestCallback, which sits in the same package,
     * read and write access to the private fields.
     */
    static ArrayList<BloodRequestDetail> getRequests(CallForBlood callForBlood) {
        return callForBlood.requests;
    }

    static Context getContext(CallForBlood callForBlood) {
        return callForBlood.context;
    }

    static RecyclerView getRecyclerView(CallForBlood callForBlood) {
        return callForBlood.recyclerView;
    }

    static void setRequests(CallForBlood callForBlood, ArrayList<BloodRequestDetail> requests) {
        callForBlood.requests = requests;
    }

    // Fetch blood requests for a given user id
    private void fetchBloodRequests(UserIdRequest request, String token, int errorCode, String errorMessage) {
        // The reply, whether success or failure, goes to RequestCallback, which also dismisses the
        // loader shown in onRefresh.
        ApiClient
                .getInstance("")
                .getService("")
                .getBloodRequests(token, request)
                .enqueue(new RequestCallback(this));
    }

    /**
     * Besides being called from onResume, this is the BloodRequestStatusListener method, and the
     * activity is passed to BloodRequestsAdapter as that listener.
     */
    @Override
    public void onRefresh() {
        UserIdRequest request = new UserIdRequest();
        request.UserID = DriefCaseApplication.getAppUserId();

        // Log and show loader
        AppUtils.logMessage("CallForBlood", "Get Blood requests:- " + new Gson().toJson(request));
        // The loader stays up until RequestCallback dismisses it in either onResponse or
        // onFailure.
        LoaderManager.getInstance(context).show();

        // Start the token refresh; call fetch with current token
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> fetchBloodRequests(request, token, errorCode, errorMessage)).refreshToken();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyAppLocale(this);
        // Kept in a field so the click lambdas and RequestCallback can reach the activity as a
        // Context.
        this.context = this;

        setContentView(R.layout.activity_call_for_blood);

        analytics = FirebaseAnalytics.getInstance(context);
        cleverTap = CleverTapAPI.getDefaultInstance(context);
        Button createRequest = findViewById(R.id.btnCreateRequest);
        ImageView backArrow = findViewById(R.id.backCall);
        backArrow.setOnClickListener(v -> {
            Intent intent = new Intent(CallForBlood.this.context, AppNavigationActivity.class);
            CallForBlood.this.startActivity(intent);
            // Finishing removes this screen from the back stack once the navigation screen has
            // been opened.
            CallForBlood.this.finish();
        });

        createRequest.setOnClickListener(v -> {
            analytics.logEvent("cfb_create_new_request_btn_clicked", new Bundle());
            cleverTap.pushEvent("CFB Create New Request Button Clicked");
            Intent intent = new Intent(CallForBlood.this, CreateRequestForBloodActivity.class);
            // Only this entry point sets isRequestExists to true, because RequestCallback opens
            // the same screen with no extras when there is nothing to list.
            intent.putExtra("isRequestExists", true);
            CallForBlood.this.startActivity(new Intent(intent));
        });

        // The layout manager and adapter are attached only later, after a successful response that
        // yields at least one entry.
        recyclerView = findViewById(R.id.rvRequestForBlood);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload the request list every time the screen is shown
        onRefresh();
    }
}
