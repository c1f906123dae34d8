/*
 * Lists hospitals from a paged search API and lets the user sort them by name or by distance from
 * the device. The first onResume sends a request built from the Intent's ids. Each non-empty page
 * is parsed, appended to hospitalList, announced to the adapter, and followed by another request
 * carrying the returned uniqueId, until a page comes back empty or an error stops the chain.
 * Sorting by distance goes through a fixed sequence: permission check or request, a location
 * settings check with an optional resolution dialog, the last known location, and finally a fresh
 * current location as fallback. The static accessors at the end let the anonymous Retrofit
 * callback reach the activity's fields.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.PMJAYHospitalListModel;
import apps.driefcase.com.model.PMJAYHospitalSearchResultRequest;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DistanceUtils;
import unnamed.HospitalListAdapter;
import unnamed.LoaderManager;
import androidx.core.content.PermissionChecker;
import unnamed.RetrofitClient;
import unnamed.ToastHelper;

public class PMJAYHospitalsListActivity extends AppBaseAppCompatActivity {

    /**
     * Created once on the first onResume and reused on later resumes, so the list view keeps the
     * same adapter.
     */
    private HospitalListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Raw list taken from DriefCaseApplication.getRecentSearches(). It holds
     * PMJAYHospitalListModel items, which is why NAME_COMPARATOR casts to that type.
     */
    private ArrayList hospitalList;
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.CleverTapAPI cleverTapApi;
    private LinearLayout editSearchResultLayout;
    private LinearLayout sortByLayout;

    private Context context;
    private FusedLocationProviderClient locationClient;
    private SettingsClient settingsClient;
    private LocationSettingsRequest locationSettingsRequest;
    /**
     * Set on the first onResume so that returning to the foreground does not start a second search
     * chain. It is a plain field, so a recreated activity starts with false again.
     */
    private boolean searchStarted;
    /**
     * Compares facility names ignoring case, e.g. "apollo" sorts before "City".
     */
    private static final Comparator NAME_COMPARATOR = (Comparator<PMJAYHospitalListModel>) (first, second) -> first.getFacilityName().compareToIgnoreCase(second.getFacilityName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_pm_jay_hospital_list);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        DriefCaseApplication.setHostContext(context);
        hospitalList = DriefCaseApplication.getRecentSearches();
        recyclerView = findViewById(R.id.rvHospitalList);
        analytics = FirebaseAnalytics.getInstance(context);
        cleverTapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
        editSearchResultLayout = findViewById(R.id.editSearchResult);
        sortByLayout = findViewById(R.id.sortByLayout);
        ((ImageView) findViewById(R.id.icBack)).setOnClickListener(view -> finish());
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        // This request (high accuracy, 5000 ms interval) is only used to describe the needed
        // settings to the settings check; it never starts location updates.
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000).build();
        // setAlwaysShow(true) asks Play Services to show the enable-location dialog whenever the
        // settings check fails in a resolvable way.
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout manager and adapter are reattached on every resume, but the adapter object
        // itself is built only once.
        if (adapter == null) {
            adapter = new HospitalListAdapter(context, hospitalList);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // The first resume starts the search chain from the Intent's ids with record_from "0".
        // Results are appended; this method does not clear hospitalList.
        String transactionId = getIntent().getStringExtra("transactionId");
        String messageId = getIntent().getStringExtra("messageId");
        String uniqueId = getIntent().getStringExtra("uniqueId");
        // The request is built on every resume, but it is only sent when searchStarted is still
        // false.
        PMJAYHospitalSearchResultRequest request = new PMJAYHospitalSearchResultRequest();
        request.setTransactionId(transactionId);
        request.setMessageId(messageId);
        request.setRecord_from("0");
        request.setUniqueId(uniqueId);
        if (!searchStarted) {
            searchStarted = true;
            requestSearchResults(request);
        }
        PMJAYHospitalsListActivity activity = this;
        // The listeners are set again on each resume; each one just replaces the previous one.
        editSearchResultLayout.setOnClickListener(view -> activity.onEditSearchClicked(view));
        sortByLayout.setOnClickListener(view -> activity.showSortByOptions(view));
    }

    /**
     * Logs both analytics events, then finishes, which returns to the activity below this one in
     * the back stack.
     */
    private void onEditSearchClicked(View view) {
        analytics.logEvent("pm_jay_hospital_result_edit_btn_clicked", new Bundle());
        cleverTapApi.pushEvent("PM-JAY Hospital Search Result Edit Button Clicked");
        finish();
    }

    /**
     * Sends one page request as an asynchronous Retrofit call and reads the body as a JSON string.
     * The same request object is reused for every page: only uniqueId changes, and record_from
     * stays "0". The chain ends on network failure, a non-2xx response, a null body, a missing
     * "result" key, an empty array, or any JSON error.
     */
    private void requestSearchResults(PMJAYHospitalSearchResultRequest request) {
        RetrofitClient.getInstance("").getApiService("").pmjayFacilitySearchResult("PMJAYHEM", request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable th) {
                // A network failure only hides the loader; no toast is shown, and no further page
                // is requested.
                LoaderManager.getInstance().hideLoader();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    AppUtils.logMessage("PMJAYHospitalListApiImpl", "PMJAY hospital Search Result response: " + ((String) response.body()));
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) response.body());
                            // A present but empty "result" array ends the chain silently. A
                            // missing "result" key shows the no-hospital toast instead.
                            if (jsonObject.has("result")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    PMJAYHospitalListModel hospModel;
                                    // The size is taken before appending so the insert range is
                                    // correct. For example, 20 existing rows plus 10 new ones
                                    // notify an insert at position 20 with a count of 10.
                                    int previousSize = getHospitalList(PMJAYHospitalsListActivity.this).size();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject hospitalJson = jsonArray.getJSONObject(i);
                                        hospModel = new PMJAYHospitalListModel();
                                        // getString throws JSONException if any of these keys is
                                        // absent. The outer catch then ends the page: hospitals
                                        // already added from this page stay in the list, but the
                                        // adapter is not notified and no next page is requested.
                                        hospModel.setFacilityId(hospitalJson.getString("facilityId"));
                                        hospModel.setAddress(hospitalJson.getString("address"));
                                        hospModel.setFacilityName(hospitalJson.getString("facilityName"));
                                        hospModel.setFacilityType(hospitalJson.getString("facilityType"));
                                        hospModel.setSpecialities(hospitalJson.getString("specialities"));
                                        hospModel.setPhoneNumber(hospitalJson.getString("phoneNumber"));
                                        hospModel.setEmail(hospitalJson.getString("email"));
                                        hospModel.setEstablishmentDate(hospitalJson.getString("establishmentDate"));
                                        hospModel.setEmpaneledDate(hospitalJson.getString("empaneledDate"));
                                        // This inner try keeps a hospital even when its gps is
                                        // missing or malformed. setGps runs before parsing, so the
                                        // raw text is stored even if the coordinates stay unset.
                                        // For example, "12.9716,77.5946" gives latitude 12.9716
                                        // and longitude 77.5946. Text without a comma makes
                                        // indexOf return -1, so substring(0, -1) throws and is
                                        // caught here.
                                        try {
                                            String gps = hospitalJson.getString("gps");
                                            hospModel.setGps(gps);
                                            hospModel.setLatitude(Double.parseDouble(gps.substring(0, gps.indexOf(","))));
                                            hospModel.setLongitude(Double.parseDouble(gps.substring(gps.indexOf(",") + 1)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        getHospitalList(PMJAYHospitalsListActivity.this).add(hospModel);
                                    }
                                    getAdapter(PMJAYHospitalsListActivity.this).notifyItemRangeInserted(previousSize, jsonArray.length());
                                    // Keep requesting with the returned uniqueId until an empty result arrives
                                    String uniqueId = jsonObject.getString("uniqueId");
                                    request.setUniqueId(uniqueId);
                                    // enqueue returns immediately and the next response arrives in
                                    // a new callback, so this chaining does not deepen the call
                                    // stack.
                                    runSearchRequest(PMJAYHospitalsListActivity.this, request);
                                    return;
                                }
                                return;
                            }
                            // Reached when the body parses but has no "result" key.
                            ToastHelper.getInstance().showToast((Activity) getActivityContext(PMJAYHospitalsListActivity.this), getActivityContext(PMJAYHospitalsListActivity.this).getString(R.string.no_hospital_found));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Reached when the response is successful but its body is null.
                    ToastHelper.getInstance().showToast((Activity) getActivityContext(PMJAYHospitalsListActivity.this), getActivityContext(PMJAYHospitalsListActivity.this).getString(R.string.no_hospital_found));
                    return;
                }
                // Any non-2xx response shows the generic error toast and stops the chain.
                ToastHelper.getInstance().showToast((Activity) getActivityContext(PMJAYHospitalsListActivity.this), getActivityContext(PMJAYHospitalsListActivity.this).getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Inflates the sort sheet and applies the app font to it. The dialog is passed to both option
     * handlers so each one can dismiss it.
     */
    private void showSortByOptions(View view) {
        analytics.logEvent("pmjay_hospital_result_sortby_btn_clicked", new Bundle());
        cleverTapApi.pushEvent("PM-JAY Hospital Search Result Sort By Button Clicked");
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.pmjay_hospital_sort_by_bottom_sheet);
        ViewGroup sheetView = bottomSheetDialog.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(sheetView);
        bottomSheetDialog.show();
        LinearLayout hospitalNameLayout = bottomSheetDialog.findViewById(R.id.hospitalNameLayout);
        LinearLayout nearestHospitalLayout = bottomSheetDialog.findViewById(R.id.nearestHospitalLayout);
        PMJAYHospitalsListActivity activity = this;
        hospitalNameLayout.setOnClickListener(v -> activity.sortByHospitalName(bottomSheetDialog, v));
        nearestHospitalLayout.setOnClickListener(v -> activity.sortByNearest(bottomSheetDialog, v));
    }

    /**
     * Sorts the list in place and hands the same list to the adapter. Every position may move, so
     * the whole list is refreshed.
     */
    private void sortByHospitalName(BottomSheetDialog bottomSheetDialog, View view) {
        Collections.sort(hospitalList, NAME_COMPARATOR);
        adapter.setList(hospitalList);
        adapter.notifyDataSetChanged();
        bottomSheetDialog.dismiss();
    }

    /**
     * The sheet is closed before any permission or settings dialog starts. If fine location is
     * already granted, the settings check runs directly; otherwise the result arrives in
     * onRequestPermissionsResult.
     */
    private void sortByNearest(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
        if (hasLocationPermission()) {
            checkLocationSettings();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Checks only ACCESS_FINE_LOCATION; coarse-only access counts as not granted here.
     */
    private boolean hasLocationPermission() {
        return PermissionChecker.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // The same request code is checked in onRequestPermissionsResult and is also used for the
        // settings resolution.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQUEST
        );
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // grantResults can be empty if the permission dialog is interrupted, so the length
            // check comes before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocationSettings();
            } else {
                ToastHelper.getInstance().showToast(this, "Location permission is required to get nearest hospitals");
            }
        }
    }

    /**
     * Permission results and settings-resolution results arrive in different callbacks, so sharing
     * this value does not mix them up.
     */
    private final static int LOCATION_PERMISSION_REQUEST = 1001;

    /**
     * Asynchronous check. On success it goes to fetchLastLocation; on failure it either starts the
     * resolution dialog or shows a toast.
     */
    private void checkLocationSettings() {
        PMJAYHospitalsListActivity activity = this;
        settingsClient
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(response -> activity.onLocationSettingsSuccess(response))
                .addOnFailureListener(e -> activity.onLocationSettingsFailure(e));
    }

    private void onLocationSettingsSuccess(LocationSettingsResponse response) {
        fetchLastLocation();
    }

    /**
     * getLastLocation can report null, which onLastLocation handles. If permission has been
     * revoked, the SecurityException is caught here. Passing the activity to the listener ties it
     * to this activity's lifecycle.
     */
    private void fetchLastLocation() {
        try {
            PMJAYHospitalsListActivity activity = this;
            locationClient.getLastLocation().addOnSuccessListener(this, location -> activity.onLastLocation(location));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void onLocationSettingsFailure(Exception e) {
        // A ResolvableApiException means the user can switch location on from a system dialog; its
        // outcome comes back through onActivityResult.
        if (e instanceof ResolvableApiException) {
            try {
                ResolvableApiException resolvable = (ResolvableApiException) e;
                resolvable.startResolutionForResult(
                        this,
                        LOCATION_PERMISSION_REQUEST
                );
            } catch (IntentSender.SendIntentException sendEx) {
                sendEx.printStackTrace();
            }
        } else {
            ToastHelper.getInstance().showToast(this, "GPS is not available on this device");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues to fetch the location; if the user cancels the dialog, the list
        // stays in its current order.
        if (requestCode == LOCATION_PERMISSION_REQUEST && resultCode == Activity.RESULT_OK) {
            fetchLastLocation();
        }
    }

    /**
     * With no cached fix, the method falls back to requesting a fresh one. With a fix, it passes
     * the list and the device coordinates to DistanceUtils.sortByDistance and then refreshes the
     * whole list.
     */
    private void onLastLocation(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            DistanceUtils.sortByDistance(hospitalList, latitude, longitude);
            adapter.notifyDataSetChanged();
        } else {
            requestCurrentLocation();
        }
    }

    private void requestCurrentLocation() {
        try {
            // This check accepts either fine or coarse permission. Outside the permission check,
            // any exception from the location client is caught and only printed.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                PMJAYHospitalsListActivity activity = this;
                locationClient
                        .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                        .addOnSuccessListener(location -> activity.onLocationUpdated(location));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null fresh location leaves the order unchanged and shows no message.
     */
    private void onLocationUpdated(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            DistanceUtils.sortByDistance(hospitalList, latitude, longitude);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * These static accessors let the anonymous Callback in requestSearchResults reach the adapter,
     * context and list through an explicit activity argument.
     */
    static HospitalListAdapter getAdapter(PMJAYHospitalsListActivity activity) {
        return activity.adapter;
    }

    static Context getActivityContext(PMJAYHospitalsListActivity activity) {
        return activity.context;
    }

    static ArrayList getHospitalList(PMJAYHospitalsListActivity activity) {
        return activity.hospitalList;
    }

    /**
     * Lets the response callback queue the next page request on the same activity.
     */
    static void runSearchRequest(PMJAYHospitalsListActivity activity, PMJAYHospitalSearchResultRequest request) {
        activity.requestSearchResults(request);
    }
}
