/*
 * Shows a form for searching blood stock by state, district, blood group and blood component. The
 * four spinners are filled through IBloodStockView callbacks (showStates, showDistrict,
 * showBloodGroup, showBloodGroupType) that the API object created in onCreate calls back into.
 * When a main user pin is known, onResume looks up the state and district for that pin, and the
 * show callbacks preselect them while isFetchingStateDistrict is set. Selecting a state loads its
 * districts. The search button builds a request for the current day only after all four choices
 * hold a code other than "0".
 */
package apps.driefcase.com.bloodbank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppBaseAppCompatActivity;
import apps.driefcase.com.model.NameCodeWrapper;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.UUID;

import unnamed.AppLogger;
import unnamed.AppConstants;
import unnamed.DateUtils;
import unnamed.NameCodeAdapter;
import unnamed.ToastHelper;

public class BloodStockAvailabilityActivity extends AppBaseAppCompatActivity implements IBloodStockView {

    private Context context;
    private Spinner stateSpinner, districtSpinner, bloodGroupSpinner, bloodComponentSpinner;
    /**
     * A code of "0" belongs to the placeholder entry, so "0" means nothing is chosen yet. Search
     * stops while any of the four codes is still "0".
     */
    private String stateCode = "0", stateName = "", districtCode = "0", districtName = "";
    /**
     * The same "0" rule applies to the two blood ids. The name fields start empty and are sent in
     * the request beside their codes.
     */
    private String bloodGroup = "", bloodGroupId = "0", bloodGroupType = "", bloodGroupTypeId = "0";
    private ArrayList<NameCodeWrapper> allStateList;
    private ArrayList<NameCodeWrapper> allDistrictList;
    private ArrayList<NameCodeWrapper> allBloodGroupList;
    private ArrayList<NameCodeWrapper> allBloodGroupTypeList;
    private IBloodStockListApi bloodStockListApiImpl;
    /**
     * True while a pin-based lookup is pending. It stops onResume from also fetching the plain
     * state list, and it makes showStates and showDistrict preselect the codes they receive. Only
     * a matching district in showDistrict clears it.
     */
    private boolean isFetchingStateDistrict = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CleverTapAPI cleverTapAPI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_blood_bank_stock);
        AppConstants.applyFontRecursively(findViewById(R.id.parent));

        stateSpinner = findViewById(R.id.stateSpinner);
        districtSpinner = findViewById(R.id.districtSpinner);
        bloodGroupSpinner = findViewById(R.id.bloodGroupSpinner);
        bloodComponentSpinner = findViewById(R.id.bloodComponentSpinner);
        // The implementation gets this activity as its view, which is how the show callbacks below
        // are reached.
        bloodStockListApiImpl = new BloodStockListApiImpl(context, this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        cleverTapAPI = CleverTapAPI.getDefaultInstance(context);

        ((ImageView) findViewById(R.id.icBack)).setOnClickListener(v -> finish());

        Button btnSearch = findViewById(R.id.btnSearch);
        // Analytics events are logged before validation, so rejected taps are counted as well.
        btnSearch.setOnClickListener(v -> {
            mFirebaseAnalytics.logEvent("blood_bank_search_btn_clicked", new Bundle());
            cleverTapAPI.pushEvent("Blood Bank Search Button Clicked");

            // The checks run in form order, so only the first unchosen field is reported. For
            // example, with no state and no district, only the state toast appears.
            if (stateCode.equals("0")) {
                ToastHelper.getInstance().showToast(BloodStockAvailabilityActivity.this, getString(R.string.please_select_state));
                return;
            } else if (districtCode.equals("0")) {
                ToastHelper.getInstance().showToast(BloodStockAvailabilityActivity.this, getString(R.string.please_select_district));
                return;
            } else if (bloodGroupId.equals("0")) {
                ToastHelper.getInstance().showToast(BloodStockAvailabilityActivity.this, getString(R.string.please_select_blood_group));
                return;
            } else if (bloodGroupTypeId.equals("0")) {
                ToastHelper.getInstance().showToast(BloodStockAvailabilityActivity.this, getString(R.string.please_select_blood_component));
                return;
            }
            SearchBloodBankRequest searchBloodBankRequest = new SearchBloodBankRequest();
            // Covers the whole current day. For a day formatted as yyyy-MM-dd, the window runs
            // from that day's T00:00:00 to its T23:59:59.
            searchBloodBankRequest.setFromTime(DateUtils.formatNow("yyyy-MM-dd") + "T00:00:00");
            searchBloodBankRequest.setToTime(DateUtils.formatNow("yyyy-MM-dd") + "T23:59:59");
            searchBloodBankRequest.setStateCode(stateCode);
            searchBloodBankRequest.setStateName(stateName);
            searchBloodBankRequest.setDistrictCode(districtCode);
            searchBloodBankRequest.setDistrictName(districtName);
            searchBloodBankRequest.setBloodGroup(bloodGroup);
            searchBloodBankRequest.setBloodGroupId(bloodGroupId);
            searchBloodBankRequest.setBloodGroupType(bloodGroupType);
            searchBloodBankRequest.setBloodGroupTypeId(bloodGroupTypeId);
            // Each search gets a fresh random id, even when the same choices are searched twice.
            searchBloodBankRequest.setRequestId(UUID.randomUUID().toString());

            bloodStockListApiImpl.searchBloodBank(searchBloodBankRequest);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        DriefCaseApplication.setHostContext(context);
        if (DriefCaseApplication.getMainUserPin() != null && !DriefCaseApplication.getMainUserPin().isEmpty()) {
            // A null selected item means no state adapter is loaded yet. Later resumes with lists
            // already shown fetch nothing again.
            if (stateSpinner.getSelectedItem() == null) {
                isFetchingStateDistrict = true;
                bloodStockListApiImpl.getStateDistrictByPinCode(DriefCaseApplication.getMainUserPin());
            }
        }
        // Reached without a pin, or when the pin path was skipped. The flag keeps both fetches
        // from running on the same resume.
        if (!isFetchingStateDistrict) {
            if (stateSpinner.getSelectedItem() == null) {
                bloodStockListApiImpl.getStatesList();
            }
        }
        // Listeners are reassigned on every resume. Each call replaces the previous listener
        // rather than adding one.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the list stored by showStates, which must have run before the spinner
                // reports a position.
                stateCode = allStateList.get(position).getCode();
                stateName = allStateList.get(position).getName();
                AppLogger.logMessage("AbhaAddressListActivity", "State_Code: " + stateCode);
                // A real state code asks for its districts, which arrive through showDistrict.
                // Otherwise the district spinner is reset to a single "select" entry with code
                // "0". When that spinner reports position 0, the district listener sets
                // districtCode back to "0", which blocks search until a new state and district are
                // chosen.
                if (!stateCode.isEmpty() && !stateCode.equals("0")) {
                    bloodStockListApiImpl.getDistrictsList(stateCode);
                } else {
                    allDistrictList = new ArrayList<>();
                    NameCodeWrapper districtWrapper = new NameCodeWrapper();
                    districtWrapper.setName(getString(R.string.select));
                    districtWrapper.setCode("0");
                    allDistrictList.add(districtWrapper);
                    NameCodeAdapter districtAdapter = new NameCodeAdapter(context, allDistrictList);
                    districtSpinner.setAdapter(districtAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The placeholder only resets the code. districtName keeps its last value, but
                    // search stays blocked by the code.
                    if (allDistrictList.get(position).getCode().equals("0")) {
                        districtCode = "0";
                        return;
                    }
                    districtCode = allDistrictList.get(position).getCode();
                    districtName = allDistrictList.get(position).getName();
                } catch (Exception e) {
                    AppLogger.logMessage("Exception", "Error: " + e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the list stored by showBloodGroup. A placeholder entry with code "0" keeps
                // search blocked.
                bloodGroupId = allBloodGroupList.get(position).getCode();
                bloodGroup = allBloodGroupList.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bloodComponentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Errors are printed and the earlier component values are left unchanged.
                try {
                    bloodGroupTypeId = allBloodGroupTypeList.get(position).getCode();
                    bloodGroupType = allBloodGroupTypeList.get(position).getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void showBloodGroup(ArrayList<NameCodeWrapper> allBloodGroupList) {
        // The list is stored before setAdapter, so a selection event from the new adapter reads
        // the matching list.
        this.allBloodGroupList = allBloodGroupList;
        NameCodeAdapter adapter = new NameCodeAdapter(this, allBloodGroupList);
        bloodGroupSpinner.setAdapter(adapter);
    }

    @Override
    public void showBloodGroupType(ArrayList<NameCodeWrapper> allBloodGroupTypeList) {
        this.allBloodGroupTypeList = allBloodGroupTypeList;
        NameCodeAdapter adapter = new NameCodeAdapter(this, allBloodGroupTypeList);
        bloodComponentSpinner.setAdapter(adapter);
        // Starts the component spinner on position 1 instead of position 0.
        bloodComponentSpinner.setSelection(1);
    }

    @Override
    public void showDistrict(ArrayList<NameCodeWrapper> allDistrictList, String stateCode, String districtCode) {
        this.allDistrictList = allDistrictList;
        NameCodeAdapter adapter = new NameCodeAdapter(this, allDistrictList);
        districtSpinner.setAdapter(adapter);
        // Preselection happens only during a pin lookup. If the returned district code is missing
        // from the list, the flag stays set. Example: when code "12" sits at index 3, index 3 is
        // selected and the flag is cleared.
        if (isFetchingStateDistrict) {
            if (!districtCode.isEmpty() && !stateCode.isEmpty()) {
                for (int i = 0; i < allDistrictList.size(); i++) {
                    if (districtCode.equals(allDistrictList.get(i).getCode())) {
                        districtSpinner.setSelection(i);
                        isFetchingStateDistrict = false;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void showStates(ArrayList<NameCodeWrapper> allStateList, String stateCode, String stateName) {
        this.allStateList = allStateList;
        NameCodeAdapter adapter = new NameCodeAdapter(this, allStateList);
        stateSpinner.setAdapter(adapter);
        // Does not clear the flag. Selecting the matching state fires the state listener, which
        // fetches districts, and showDistrict then finishes the preselection.
        if (isFetchingStateDistrict) {
            if (!stateCode.isEmpty() && !stateName.isEmpty()) {
                for (int i = 0; i < allStateList.size(); i++) {
                    if (stateCode.equals(allStateList.get(i).getCode())) {
                        stateSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

}
