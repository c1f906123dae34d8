/*
 * Shows a paged list of consents for one ABHA address, chosen from a spinner. onCreateView wires
 * the views and the presenter, and each onResume rebuilds the adapter and the scroll listener and
 * starts a token refresh. The refresh reports to onTokenReceived, which asks the presenter for
 * addresses, and those addresses arrive through onAbhaAddressesLoaded to fill the spinner.
 * Selecting an address resets the paging state and loads page 1, after which downward scrolling
 * near the end loads further pages. The paging state in selectedAbha, pageNumber, loading and
 * endReached is shared by the scroll listener, the selection handler and the response callbacks,
 * and any response for an address other than selectedAbha is dropped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.ConsentRequestActivity;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.ConsentDetail;
import apps.driefcase.com.model.ConsentListRequest;

import com.google.gson.Gson;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConsentListFragment extends Fragment implements AbhaAddressListener, AuthCallback {
    /**
     * Assigned in onCreateView and later used by loadConsentList, its callbacks and the spinner
     * adapter, so those depend on onCreateView having run.
     */
    private Context context;
    private Spinner abhaSpinner;
    RecyclerView recyclerView;
    /**
     * Raw list shared with the adapter. onResume keeps it across resumes, each page appends to it,
     * and a new selection clears it.
     */
    ArrayList consentList;
    ConsentListAdapter consentAdapter;
    AbhaAddressPresenter presenter;
    /**
     * Starts as the application's dashboard value and then holds the lowercased spinner choice.
     * Responses whose address differs from it are ignored.
     */
    private String selectedAbha = DriefCaseApplication.getHealthIdOnDashboard();
    /**
     * True while a page request is in flight, which stops the scroll listener from starting
     * another one.
     */
    private boolean loading;
    /**
     * Set when a successful page contains no consents. It blocks further paging until a new
     * address is selected.
     */
    private boolean endReached;
    /**
     * The page last requested. It is rolled back by one when that request fails, so the same page
     * is requested again.
     */
    private int pageNumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also stores the context in the field as a side effect.
        AppConstants.applyAppLocale(context = getContext());
        View view = inflater.inflate(R.layout.consent_list_layout, container, false);
        DriefCaseApplication.setHostContext(getContext());
        ViewGroup parent = view.findViewById(R.id.parent);
        this.abhaSpinner = view.findViewById(R.id.abhaAddressSpinner);
        View upArrow = (ImageView) view.findViewById(R.id.downArrow);
        View backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        AppConstants.applyFontRecursively(parent);
        recyclerView = view.findViewById(R.id.rvConsentList);
        View createConsentBtn = (FloatingActionButton) view.findViewById(R.id.createConsentImg);
        // The presenter receives this fragment as its listener, and the addresses come back
        // through onAbhaAddressesLoaded.
        presenter = new AbhaAddressPresenterImpl(getContext(), this);
        ((RelativeLayout) view.findViewById(R.id.emptyLayout)).setVisibility(View.GONE);
        ConsentListFragment fragment = this;
        createConsentBtn.setOnClickListener(v -> fragment.openCreateConsent(v));
        backBtn.setOnClickListener(v -> fragment.openAppNavigation(v));
        upArrow.setOnClickListener(v -> fragment.openAbhaDropdown(v));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh reports to onTokenReceived, so the address list is reloaded on every resume.
        new AuthTokenManager(this.getContext(), this).refreshToken();
        if (consentList == null) {
            this.consentList = new ArrayList();
        }
        // A new adapter is built over the same list each time, so pages loaded earlier stay
        // visible after returning to the fragment.
        this.consentAdapter = new ConsentListAdapter(this.getContext(), this.consentList);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.consentAdapter);
        // Removes the listener added on the previous resume, so only one paging listener exists at
        // a time.
        this.recyclerView.clearOnScrollListeners();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    // Load the next page when the end of the list is reached.
                    if (!loading && !endReached && (visibleItemCount + firstVisibleItemPosition) >= (totalItemCount
                        - 1)) {

                        // Example: 5 visible items starting at position 14 of 20 gives 19 >= 19,
                        // so the next page is requested for the current address.
                        pageNumber++;
                        loadConsentList(selectedAbha, pageNumber);
                    }
                }
            }
        });
    }

    private void openCreateConsent(View view) {
        startActivity(new Intent(getActivity(), ConsentRequestActivity.class));
    }

    private void openAppNavigation(View view) {
        // Reuses a running AppNavigationActivity through getInstance when there is one, and
        // otherwise starts a new one.
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        } else {
            startActivity(new Intent(this.context, AppNavigationActivity.class));
        }
    }

    private void openAbhaDropdown(View view) {
        // Tapping the arrow image opens the spinner's drop-down by simulating a click on the
        // spinner.
        this.abhaSpinner.performClick();
    }

    @Override
    public void onTokenReceived(String token, int errorCode, String message) {
        // None of the arguments are read, so any completed refresh starts the address load.
        this.presenter.loadAbhaAddresses();
    }

    public void loadConsentList(final String abhaAddress, final int pageId) {
        // Set before the request so scrolling cannot start a second load. It is cleared on failure
        // or on any response.
        loading = true;
        // The loader is shown once per request and dismissed in both callbacks, before the address
        // check.
        ProgressLoader.getInstance().show();
        final ConsentListRequest consentListRequest = new ConsentListRequest();
        consentListRequest.setAbha_addess(abhaAddress);
        consentListRequest.setPageNumber(String.valueOf(pageId));

        AppUtils.logMessage("ConsentListImpl", "ConsentList Req: " + new Gson().toJson(consentListRequest));

        // Each page request refreshes the token first and sends the request from that callback,
        // passing the new token to getConsentList.
        new AuthTokenManager(this.context, (token, errorCode, message) -> {
            Call call = ApiClient.getClient("").withBody(new Gson().toJson(consentListRequest)).getConsentList(token, AppUtils.buildLogStreamName(), consentListRequest);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable th) {
                    ProgressLoader.getInstance().dismiss();
                    // A failure for an address that is no longer selected changes nothing, because
                    // the newer selection has already reset the paging state.
                    if (!abhaAddress.equals(selectedAbha)) {
                        return;
                    }
                    // Example: if page 3 fails, pageNumber becomes 2 and the next qualifying
                    // scroll requests page 3 again.
                    pageNumber = pageId - 1;
                    loading = false;
                }

                @Override
                public void onResponse(Call call, Response response) {
                    ProgressLoader.getInstance().dismiss();
                    AppUtils.logMessage("ConsentListImpl", "ConsentList response.code(): " + response.code() + " | response.body(): " + ((String) response.body()));
                    if (!abhaAddress.equals(selectedAbha)) {
                        return;
                    }
                    // A non-success reply frees paging as a failure does, so the next scroll asks
                    // for the same page again.
                    if (!response.isSuccessful()) {
                        pageNumber = pageId - 1;
                        loading = false;
                    }
                    // A 401 shows a toast and stops. Paging was already freed above, because a 401
                    // is not successful.
                    if (response.code() == 401) {
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.Unauthorized_access));
                        return;
                    }
                    if (response.isSuccessful()) {
                        ArrayList consents = new ArrayList();
                        try {
                            // The body is parsed as a JSON object string holding a
                            // consentDetailList array, and each entry must have every key read
                            // below.
                            JSONArray consentArr = new JSONObject((String) response.body()).getJSONArray("consentDetailList");
                            AppUtils.logMessage("ConsentListImpl", "ConsentList response consentArr.length(): " + consentArr.length());
                            for (int i = 0; i < consentArr.length(); i++) {
                                JSONObject consentObj = consentArr.getJSONObject(i);
                                ConsentDetail consentDetail = new ConsentDetail(consentObj.getString("ConsentId"), consentObj.getString("HealthId"), consentObj.getString("RequestStatus"), consentObj.getString("ConsentCreatedOn"), consentObj.getString("ConsentGrantedOn"), consentObj.getString("ConsentExpiryOn"), consentObj.getString("Name"));
                                consentDetail.setFilesAvailable(consentObj.getInt("FilesAvailable"));
                                consents.add(consentDetail);
                            }
                        } catch (Exception e) {
                            // Any parse error is logged and ends the loop. Consents parsed before
                            // the error are still added.
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        }

                        // An empty page ends paging, and this includes a page whose parsing failed
                        // at its first entry.
                        if (consents.isEmpty()) {
                            endReached = true;
                        } else {
                            consentList.addAll(consents);
                            // Computed after addAll. For example, 10 existing items plus 5 new
                            // ones gives a size of 15 and a start of 10.
                            int start = consentList.size() - consents.size();
                            AppUtils.logMessage("ConsentListImpl", "ConsentList Resp: consentList.size(): " + consents.size());
                            consentAdapter.notifyItemRangeInserted(start, consents.size());
                        }

                        // Paging is freed here only on the success path, since the other paths
                        // freed it earlier.
                        loading = false;
                    }

                }
            });
        }).refreshToken();
    }

    @Override
    public void onAbhaAddressesLoaded(ArrayList list) {
        // The array holds the non-empty addresses in list order.
        ArrayList<String> addresses = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            if (!((AbhaAddressDetails) list.get(index)).getAbhaAddress().isEmpty())
                addresses.add(((AbhaAddressDetails) list.get(index)).getAbhaAddress());
        }
        String[] abhaAddressList = addresses.toArray(new String[0]);
        try {
            // The closed spinner shows its entry in the medium typeface at size 18, while
            // drop-down rows use the regular typeface.
            ArrayAdapter dataAdapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_item, abhaAddressList) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                    view.setTypeface(DriefCaseApplication.getRegularTypeface());
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTypeface(DriefCaseApplication.getMediumTypeface());
                    view.setTextSize(18.0f);
                    return view;
                }
            };

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.abhaSpinner.setAdapter(dataAdapter);
            this.abhaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onNothingSelected(AdapterView parent) {
                }

                @Override
                public void onItemSelected(AdapterView parent, View view, int i, long id) {
                    // The chosen address is stored lowercased, and later response checks compare
                    // against that form.
                    selectedAbha = abhaAddressList[i].toLowerCase();
                    // A new selection restarts paging at page 1 and clears the shown list before
                    // requesting that page.
                    pageNumber = 1;
                    loading = false;
                    endReached = false;
                    consentList.clear();
                    consentAdapter.notifyDataSetChanged();
                    loadConsentList(selectedAbha, pageNumber);
                }
            });

            // Preselects the entry that matches the stored address. The comparison ignores case
            // because the stored value may be lowercased while the list entries may not be.
            if (!selectedAbha.isEmpty()) {
                for (int i = 0; i < this.abhaSpinner.getCount(); i++) {
                    if (selectedAbha.equalsIgnoreCase(String.valueOf(this.abhaSpinner.getItemAtPosition(i)))) {
                        this.abhaSpinner.setSelection(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while building the spinner is printed, and the spinner stays as far as
            // it was set up.
            e.printStackTrace();
        }
    }
}
