/*
 * Lets the user choose a state, district and speciality, enter a facility name and either type a
 * pin code or use the current location, then hands all of it to the presenter as one search
 * request. The presenter is built with this activity as its LocationView, and the showStates,
 * showDistrict and showSpecialities overrides fill the three spinners from the lists they receive.
 * The current-location path runs permission check, location-settings check (with the system dialog
 * if needed), last known location or one fresh fix, then Geocoder to a pin code that feeds a state
 * and district lookup. flagState marks that such a lookup is pending so the show callbacks
 * preselect the returned state and district.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.NameCodeWrapper;
import apps.driefcase.com.model.SearchPMJAYHospitalRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import unnamed.AppUtils;
import unnamed.LocationDataImpl;
import unnamed.LocationInteractor;
import unnamed.LocationView;
import unnamed.NameCodeAdapter;
import androidx.core.content.PermissionChecker;
import unnamed.AppConstants;
import unnamed.ToastHelper;

public class PMJAYSearchHospitalsActivity extends AppBaseAppCompatActivity implements LocationView {

    /**
     * Set by the spinner listeners and read when the search request is built.
     */
    private String specialityCode, specialityName,districtName, districtCode, latitude, longitude;
    /**
     * Empty until a district is first chosen, so the first choice never clears a pin code that was
     * filled in beforehand.
     */
    private String previousDistrictName = "";
    /**
     * "0" means no state chosen, matching the code of the placeholder entry; the search button
     * refuses to run while it is "0".
     */
    private  String stateCode = "0";
    private String stateName = "";
    /**
     * Tracks the last selected state so the pin code is cleared only when the user moves from one
     * real state to another.
     */
    private String previousStateName="";
    private EditText etPinCode, etFacilityName;
    private RadioButton pinCodeRadio, currentLocationRadio;
    private LocationInteractor presenter;
    private Context context;
    /**
     * Lists of NameCodeWrapper whose indexes match the spinner positions the listeners receive.
     */
    private ArrayList districts, states;
    private ArrayList specialities = new ArrayList();
    private Spinner districtSpinner,  spinnerSpeciality;
    private Spinner spinnerState;
    /**
     * True while a pin-code lookup is pending; showDistrict resets it once the matching district
     * is selected, and onResume skips loading the plain state list while it is set.
     */
    private boolean flagState = false;
    // GPS location fetching
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI cleverTapInstance;
    private SettingsClient settingsClient;
    private LocationSettingsRequest locationSettingsRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_pm_jay_search_hospital);
        AppConstants.applyFontRecursively(findViewById(R.id.parent));
        DriefCaseApplication.setHostContext(context);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Initialize SettingsClient and location settings request
        settingsClient = LocationServices.getSettingsClient(this);
        // This high-accuracy request with a 5000 ms interval is used only to check the device's
        // location settings, not to receive updates.
        LocationRequest locationRequest = new LocationRequest.Builder(
                com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY,
                5000).build();
        // setAlwaysShow(true) asks for the enable-location dialog to be shown when settings need
        // changing.
        locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();
        spinnerState = findViewById(R.id.stateSpinner);
        districtSpinner = findViewById(R.id.districtSpinner);
        spinnerSpeciality = findViewById(R.id.specialitySpinner);
        etPinCode = findViewById(R.id.etPinCode);
        etFacilityName = findViewById(R.id.etFacilityName);
        pinCodeRadio = findViewById(R.id.pinCodeRadio);
        currentLocationRadio = findViewById(R.id.currentLocationRadio);

        // The presenter is given this activity as its view, so its results come back through the
        // show callbacks below.
        presenter = new LocationDataImpl(context, this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        cleverTapInstance = CleverTapAPI.getDefaultInstance(context);
        ImageView back = findViewById(R.id.icBack);
        back.setOnClickListener(v -> {
            finish();
        });

        etPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input to six characters. Pasting "5600011" leaves "560001" and shows a
                // toast; the setText call fires this watcher again, but the length is then six so
                // it stops.
                if(etPinCode.getText().toString().trim().length()>6){
                    etPinCode.setText(etPinCode.getText().toString().substring(0,6));
                    ToastHelper.getInstance().showToast(PMJAYSearchHospitalsActivity.this, getString(R.string.Pin_code_cannot_be_greater_than_6_digits));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        Button searchBtn = findViewById(R.id.btnSearch);
        searchBtn.setOnClickListener(v -> {
            // 1. Log GA Event
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("pmjay_search_btn_clicked", bundle);

// 2. Log CleverTap Event
            cleverTapInstance.pushEvent("PM-JAY Search Button Clicked");
            // The state is the only required choice; district, speciality, facility name and pin
            // code may be empty or null.
            if(stateCode.equals("0")){
                ToastHelper.getInstance().showToast(this, getString(R.string.please_select_state));
                return;
            }
            SearchPMJAYHospitalRequest requestData = new SearchPMJAYHospitalRequest();
            // A fresh random id is attached to every search.
            String requestId = UUID.randomUUID().toString();
            requestData.setRequestId(requestId);
            requestData.setStateCode(stateCode);
            requestData.setStateName(stateName);
            requestData.setDistrictCode(districtCode);
            requestData.setDistrictName(districtName);
            // A speciality code of "-1" is treated as no speciality, so neither code nor name is
            // sent.
            if(specialityCode!=null && !specialityCode.equalsIgnoreCase("-1")){
                requestData.setSpecialityCode(specialityCode);
                requestData.setSpeciality(specialityName);
            }

            requestData.setFacilityName(etFacilityName.getText().toString());
            requestData.setLatitude(latitude);
            requestData.setLongitude(longitude);
            requestData.setPincode(etPinCode.getText().toString().trim());
            presenter.searchHospitals(requestData);


        });
        // Prefills the main user's pin code and, when no state is selected yet, sets flagState and
        // looks up its state and district so both spinners can be preselected.
        if(DriefCaseApplication.getMainUserPin()!=null){
            etPinCode.setText(DriefCaseApplication.getMainUserPin());
            if(!DriefCaseApplication.getMainUserPin().isEmpty() && spinnerState.getSelectedItem()==null){
                flagState = true;
                presenter.getStateDistrictByPinCode(DriefCaseApplication.getMainUserPin());
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is also used for the location-settings dialog, but that result arrives in
        // onActivityResult, not here.
        if (requestCode == 1001) {
            boolean granted = false;
            // Fine and coarse are requested together; either one granted is enough to go on.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            if (granted) {
                checkLocationSettings();
            } else {
                ToastHelper.getInstance().showToast(this, "Location permission denied. Can't get current location.");
            }
        }
    }
    @Override
    public void showSpecialities(ArrayList  specialities){
        // Replaced wholesale so the speciality listener indexes into the same list the adapter
        // shows.
        this.specialities = specialities;
        NameCodeAdapter adapter = new NameCodeAdapter(this, specialities);
        spinnerSpeciality.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        DriefCaseApplication.setHostContext(context);
        // Only fetch states if not already selected
        if(!flagState && spinnerState.getSelectedItem()==null){
            presenter.getStatesList();
        }

        try {
            // Listeners are set on every resume; each call replaces the previous listener.
            spinnerState.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

                    try{
                            // The district is reset on each state choice so a district from the
                            // previous state is never sent with the new one.
                            districtCode=null;
                            districtName = null;
                             stateCode = ((NameCodeWrapper) states.get(position)).getCode();
                             stateName = ((NameCodeWrapper) states.get(position)).getName();
                            // Clears the pin code only on a switch between two states; on the
                            // first selection previousStateName is empty, so a prefilled pin code
                            // survives.
                            if(!previousStateName.isEmpty() && !previousStateName.equals(stateName)){
                                etPinCode.setText("");
                            }
                            if(!previousStateName.equals(stateName)){
                                previousStateName=stateName;
                            }
                            // For the placeholder state (code "0" or empty) the district spinner
                            // gets a single "select" entry with code "0" instead of a lookup.
                            if(!stateCode.isEmpty() && !stateCode.equals("0")){
                                presenter.getDistrictsList(stateCode);
                        }
                        else{
                                districts = new ArrayList();
                                NameCodeWrapper nameCodeWrapper = new NameCodeWrapper();
                                nameCodeWrapper.setName(getString(R.string.select));
                                nameCodeWrapper.setCode("0");
                                districts.add(nameCodeWrapper);
                                NameCodeAdapter adapter = new NameCodeAdapter(context, districts);
                                districtSpinner.setAdapter(adapter);

                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }


                }
                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            districtSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    try{
                        // Choosing the "0" placeholder leaves districtCode and districtName as
                        // they were, which is null right after a state change.
                        if(!((NameCodeWrapper) districts.get(position)).getCode().equals("0")){
                             districtCode = ((NameCodeWrapper) districts.get(position)).getCode();
                            districtName = ((NameCodeWrapper) districts.get(position)).getName();
                        }
                        if(!previousDistrictName.isEmpty() && !previousDistrictName.equals(districtName)){
                            etPinCode.setText("");
                        }
                        // The null check keeps previousDistrictName non-null, since the line above
                        // calls isEmpty on it.
                        if(districtName != null && !previousDistrictName.equals(districtName)){
                            previousDistrictName=districtName;
                        }

                    }
                    catch (Exception e){
                        AppUtils.logMessage("Exception","Error: "+e.getMessage());
                    }
                }
                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            spinnerSpeciality.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // Handle speciality selection
                    specialityCode = ((NameCodeWrapper) specialities.get(position)).getCode();
                    specialityName = ((NameCodeWrapper) specialities.get(position)).getName();
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // The two radio buttons are kept exclusive by hand: checking one unchecks the other and
        // shows or hides the pin-code field.
        pinCodeRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                etPinCode.setVisibility(View.VISIBLE);
                currentLocationRadio.setChecked(false);
            } else {
                etPinCode.setVisibility(View.GONE);
            }
        });
        currentLocationRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                pinCodeRadio.setChecked(false);
                etPinCode.setVisibility(View.GONE);
                // Starts the chain permission, settings, location, pin code.
                checkLocationPermission();
            }
        });
        // Takes the first non-null fix, then removes itself so only one location is handled per
        // request.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                android.location.Location location = locationResult.getLastLocation();
                if (location != null) {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    handleLocation(lat, lng);
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                }
            }
        };

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any pending single-fix request when the screen is no longer visible.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    // Checks location permission and requests it if missing
    private void checkLocationPermission() {
        try {
            // Either permission is enough; the request below asks for both when neither is
            // granted.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                checkLocationSettings();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1001);
            }
        }
        catch (Exception e){
            AppUtils.logMessage("Exception","Exception: "+e.getMessage());
        }
    }
    private void checkLocationSettings() {
        // Success means location is already on and the fetch can start; failure goes to the
        // handler that may show the system dialog.
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(response -> {
                    // GPS is already on
                    onLocationSettingsSuccess(response);
                })
                .addOnFailureListener(exception -> {
                    // GPS needs to be enabled
                    onLocationSettingsFailure(exception);
                });

    }

    private void onLocationSettingsSuccess(LocationSettingsResponse response) {
        // GPS is enabled, fetch location
        fetchLastLocation();
    }

    /**
     * A resolvable failure opens the system dialog; any other failure means location cannot be
     * turned on here, so only a toast is shown.
     */
    private void onLocationSettingsFailure(Exception exception) {
        if (exception instanceof ResolvableApiException) {
            try {
                ResolvableApiException resolvable = (ResolvableApiException) exception;
                // Opens the system dialog to turn on location. onActivityResult fetches the
                // location once the user turns it on there.
                resolvable.startResolutionForResult(this, 1001);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.getInstance().showToast(this, "GPS is not available on this device");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Location was turned on from the settings dialog, fetch location
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            fetchLastLocation();
        }
    }

    private void fetchLastLocation() {
        // Returns silently if neither permission is granted, since this method can also be reached
        // from onActivityResult.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    // Successfully got last known location
                    onLastLocationReceived(location);
                })
                .addOnFailureListener(e -> {
                    // Failed to get last location
                    onLastLocationFailure(e);
                });
    }

    /**
     * A null last location is common when no recent fix exists, so one fresh update is requested
     * instead.
     */
    private void onLastLocationReceived(android.location.Location location) {
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            handleLocation(lat, lng);
        } else {
            // Last location is null, request new updates
            startLocationUpdates();
        }
    }

    private void onLastLocationFailure(Exception e) {
        ToastHelper.getInstance().showToast(this, "Failed to get location: " + e.getMessage());
    }

    private void startLocationUpdates() {
        // Zero intervals and setNumUpdates(1) ask for a single fix as soon as possible.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY)
                .setInterval(0)
                .setFastestInterval(0)
                .setNumUpdates(1);

        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Delivered on the main looper so the callback can update views directly.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    private void handleLocation ( double lat, double lng){
        String locationText = "Latitude: " + lat + "\nLongitude: " + lng;
        AppUtils.logMessage("PMJAYSearchHospitalsActivity", "Location: " + locationText);
        fetchPinCodeFromCoordinates(context, lat, lng);
    }

    /**
     * Takes the first of up to five addresses that has a postal code, puts it in the pin field and
     * starts the state and district lookup; if none has one, nothing changes.
     */
    public void fetchPinCodeFromCoordinates (Context context, double latitude, double longitude){
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            java.util.List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);
            if (addresses != null && !addresses.isEmpty()) {
                for (int i = 0; i < addresses.size(); i++) {
                    Address address = addresses.get(i);
                    if (address.getPostalCode() != null) {
                        AppUtils.logMessage("getPostalCodeByCoordinates", "Postal code: " + address.getPostalCode());
                        etPinCode.setText(address.getPostalCode());
                        // Set before the lookup so showStates and showDistrict preselect the
                        // returned entries.
                        flagState = true;
                        presenter.getStateDistrictByPinCode(address.getPostalCode());
                        break;
                    }
                }

            }
        } catch (Exception e) {
            // Any geocoder failure is only printed; the pin field is left unchanged.
            e.printStackTrace();
        }
    }


    @Override
    public void showDistrict (ArrayList districtList, String districtName, String districtCode){
        // The listener reads from districts, so it must be replaced before the new adapter is
        // shown.
        districts = districtList;
        NameCodeAdapter adapter = new NameCodeAdapter(context, districtList);
        districtSpinner.setAdapter(adapter);
        // Preselects only during a pin-code lookup; flagState is cleared only when a district with
        // a matching code is found, otherwise it stays set.
        if (flagState && !districtCode.isEmpty() && !districtName.isEmpty()) {
            for (int i = 0; i < districts.size(); i++) {
                if (districtCode.equals(((NameCodeWrapper) districts.get(i)).getCode())) {
                    districtSpinner.setSelection(i);
                    flagState = false;
                    break;
                }
            }
        }
    }

    @Override
    public void showStates (ArrayList statesList, String stateCode, String stateName){
        // Stored before the adapter is set because the state listener indexes into states by
        // position.
        states = statesList;
        NameCodeAdapter adapter = new NameCodeAdapter(this, statesList);
        spinnerState.setAdapter(adapter);

        // Selecting the matching state lets the state listener load its districts; flagState is
        // left set so showDistrict can then preselect the district.
        if(flagState && !stateCode.isEmpty() && !stateName.isEmpty()){
            for (int i = 0; i < statesList.size(); i++) {
                NameCodeWrapper nameCodeWrapper = (NameCodeWrapper) statesList.get(i);
                if (stateCode.equals(nameCodeWrapper.getCode())) {
                    spinnerState.setSelection(i);
                    break;
                }
            }
        }
    }
}
