/*
 * Shows a list of consent-type requests that can be narrowed by status through a spinner, with the
 * deny and approve buttons hidden. The spinner's entries come from a localized string array, and
 * choosing one maps its position to a fixed English status word and calls filterData. filterData
 * reads the current request list from AbhaDetailsFragment and keeps the entries whose status
 * matches. It then stores the result back through AbhaDetailsFragment.setApprovedConsents and puts
 * a new ConsentRequestListAdapter on the RecyclerView. setupRecyclerView first gives the
 * RecyclerView an adapter over empty lists, and it must run after recyclerView is found in
 * onCreateView.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import java.util.ArrayList;

public class ConsentRequestFragment extends Fragment {
    public ConsentRequestFragment() {
        // Required empty public constructor
    }

    RecyclerView recyclerView;

    ConsentRequestListAdapter adapter;
    /**
     * Localized status labels shown in the spinner; the listener reads them by the selected
     * position, so their order must follow consent_status_array.
     */
    String[] statusOptions;
    private Context context;
    ArrayList approvedRequests = new ArrayList<>();
    /**
     * Holds the list last read from AbhaDetailsFragment; it is empty until filterData runs, so the
     * first adapter shows no rows.
     */
    ArrayList<ConsentItem> userApprovedRequests = new ArrayList<>();

    /**
     * Reads the labels at construction, so the context must not be null here; the no-argument
     * constructor leaves both statusOptions and context null, and the fallback in onCreateView
     * covers that case.
     */
    public ConsentRequestFragment(Context context) {
        this.context=context;
        statusOptions=context.getResources().getStringArray(R.array.consent_status_array);
        AppConstants.applyAppLocale(context);
    }

    /**
     * Needs recyclerView to be set, which is why it is only called at the end of onCreateView;
     * each filterData call replaces the adapter it installs.
     */
    public void setupRecyclerView() {

        adapter = new ConsentRequestListAdapter(getContext(), approvedRequests, userApprovedRequests,true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.user_consent_request_list_view, container, false);
        DriefCaseApplication.setHostContext(getContext());
        try{
            ViewGroup viewGroup=view.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(viewGroup);

        }catch(Exception ex){
            AppLogger.logMessage("ViewGroup","ViewGroup error:"+ex.getMessage());
        }
        recyclerView = view.findViewById(R.id.rv_ConsentList);
        Button buttonDeny = view.findViewById(R.id.btn_deny);
        Button buttonApprove= view.findViewById(R.id.btn_approve);

        // This screen only lists and filters requests, so the action buttons are removed from the
        // layout while the status spinner row is shown instead.
        buttonDeny.setVisibility(View.GONE);
        buttonApprove.setVisibility(View.GONE);

        RelativeLayout spinnerLayout= view.findViewById(R.id.rl_Spinnerlayout);
        spinnerLayout.setVisibility(View.VISIBLE);

        Spinner spinner = view.findViewById(R.id.spinnerRequestType);
        // Set an item selected listener to the spinner
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Map the localized spinner entry to the status value used for filtering
                String sRequestStatus = statusOptions[i];
                // Compares the chosen label with each resource entry in order, turning positions 0
                // to 4 into All, Denied, Expired, Granted or Revoked; for example the second entry
                // yields "Denied". A label that matches none is passed on unchanged. getResources
                // needs the fragment to be attached.
                if (sRequestStatus.equalsIgnoreCase(getResources().getStringArray(R.array.consent_status_array)[0])){
                    sRequestStatus ="All";
                }else if (sRequestStatus.equalsIgnoreCase(getResources().getStringArray(R.array.consent_status_array)[1])){
                    sRequestStatus ="Denied";
                }else if (sRequestStatus.equalsIgnoreCase(getResources().getStringArray(R.array.consent_status_array)[2])){
                    sRequestStatus ="Expired";
                }else if (sRequestStatus.equalsIgnoreCase(getResources().getStringArray(R.array.consent_status_array)[3])){
                    sRequestStatus ="Granted";
                }else if (sRequestStatus.equalsIgnoreCase(getResources().getStringArray(R.array.consent_status_array)[4])){
                    sRequestStatus ="Revoked";
                }

                AppLogger.logMessage("ApprovedConsentRequestFragment","sRequestStatus: "+sRequestStatus);
                filterData(sRequestStatus);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });
        // Runs before the spinner adapter is built, so a fragment made with the no-argument
        // constructor, which has no context, still gets labels: the fixed English list.
        if (statusOptions == null) {
            // Fallback to prevent NPE
            if (context != null) {
                statusOptions = context.getResources().getStringArray(R.array.consent_status_array);
            } else {
                statusOptions = new String[]{"All", "Denied", "Expired", "Granted", "Revoked"};
            }
        }
        // Apply the adapter to the spinner

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, statusOptions) {
            // Both the open drop-down rows and the closed spinner view are given the medium
            // typeface, so every label looks the same.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                v.setTypeface(DriefCaseApplication.getMediumTypeface());
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(DriefCaseApplication.getMediumTypeface());
                return v;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        spinner.setAdapter(dataAdapter);


        setupRecyclerView();
        return view;
    }

    public void filterData(String requestStatus){
        try{
            // Re-reads the full list on each call, so a new filter always starts from every
            // request rather than from the previous result.
            userApprovedRequests=AbhaDetailsFragment.getApprovedRequests();

            ArrayList<ConsentItem> userRequestList=new ArrayList<>();

            AppLogger.logMessage("ApprovedConsentRequestFragment","filterData requestStatus: "+requestStatus);
            AppLogger.logMessage("ApprovedConsentRequestFragment","filterData userApprovedConsentRequestList.size(): "+userApprovedRequests.size());

            // For "All" the same list object is reused without copying, so it is also what gets
            // stored back below.
            if(requestStatus.equals("All")){
                userRequestList=userApprovedRequests;
            }else{

                if (!userApprovedRequests.isEmpty()) {
                    for (int i=0;i<userApprovedRequests.size(); i++) {
                        // Each item is tested by its kind, and a locker request takes its status
                        // from its nested subscription. A status is trimmed and compared without
                        // case, so an item with " granted " matches "Granted".
                        if (userApprovedRequests.get(i).isConsentRequest()){

                            AppLogger.logMessage("ApprovedConsentRequestFragment","ConsentRequest status: "+userApprovedRequests.get(i).getConsentRequest().getStatus());

                            if ( userApprovedRequests.get(i).getConsentRequest().getStatus().trim().equalsIgnoreCase(requestStatus)){
                                userRequestList.add(userApprovedRequests.get(i));
                            }
                        }else if (userApprovedRequests.get(i).isSubscriptionRequest()){
                            AppLogger.logMessage("ApprovedConsentRequestFragment","Subscriptions status: "+userApprovedRequests.get(i).getSubscriptionRequest().getStatus());
                            if ( userApprovedRequests.get(i).getSubscriptionRequest().getStatus().trim().equalsIgnoreCase(requestStatus)){
                                userRequestList.add(userApprovedRequests.get(i));
                            }
                        }else if (userApprovedRequests.get(i).isLockerRequest()){

                            AppLogger.logMessage("ApprovedConsentRequestFragment","LockerSetupRequest status: "+userApprovedRequests.get(i).getLockerRequest().getSubscription().getStatus());
                            if ( userApprovedRequests.get(i).getLockerRequest().getSubscription().getStatus().trim().equalsIgnoreCase(requestStatus)){
                                userRequestList.add(userApprovedRequests.get(i));
                            }
                        }else if (userApprovedRequests.get(i).isAuthRequest()){

                            AppLogger.logMessage("ApprovedConsentRequestFragment","AuthorizationRequest status: "+userApprovedRequests.get(i).getAuthRequest().getStatus());
                            if ( userApprovedRequests.get(i).getAuthRequest().getStatus().trim().equalsIgnoreCase(requestStatus)){
                                userRequestList.add(userApprovedRequests.get(i));
                            }
                        }
                    }
                }
            }
            AppLogger.logMessage("ApprovedConsentRequestFragment","filterData userRequestList.size(): "+userRequestList.size());

            // Writes the filtered list back to AbhaDetailsFragment, so the next call starts from
            // this result.
            AbhaDetailsFragment.setApprovedConsents(userRequestList);
            adapter = new ConsentRequestListAdapter(getContext(),approvedRequests, userRequestList,true);


            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);

        }catch(Exception ex){
            // An exception thrown while filtering, such as a null status reaching trim, is logged
            // here, and the RecyclerView keeps the adapter it had.
            AppLogger.logMessage("Exception","Exception: "+ex.getMessage());
        }
    }
}
