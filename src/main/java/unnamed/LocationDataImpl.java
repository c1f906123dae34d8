/*
 * Supplies a LocationView with specialities, states, districts, a pin code's state and district,
 * and hospital search results. Specialities, states and pin-code details are cached in
 * internal-storage files that hold a 19-character timestamp followed by the raw response. The
 * cached copy is shown at once, and a remote fetch follows when the file is missing or unreadable
 * or its minute count exceeds DriefCaseApplication.getCacheDuration(). A pin-code lookup fills the
 * state and district fields and then loads states, so the view gets the states together with those
 * codes. StatesCallback, DistrictsCallback and PincodeCallback handle those replies through this
 * object's package-visible members.
 */
package unnamed;

import okio.BufferedSource;
import okio.BufferedSink;
import okio.Okio;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.PMJAYHospitalsListActivity;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.EuaAuthLoginRequestModel;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.NameCodeWrapper;
import apps.driefcase.com.model.PMJAYHospitalListModel;
import apps.driefcase.com.model.PMJAYHospitalSearchResultRequest;
import apps.driefcase.com.model.SearchPMJAYHospitalRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationDataImpl implements LocationInteractor {
    /**
     * Orders specialities by name while ignoring case, so "cardiology" sorts after "Anesthesia"
     * even though plain string order puts lowercase letters after uppercase.
     */
    private static final Comparator nameComparator = (Comparator<NameCodeWrapper>) (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    /**
     * Every ToastHelper call casts this to Activity, so the constructor must receive an Activity
     * or those calls throw ClassCastException.
     */
    final Context context;
    final LocationView view;
    /**
     * One list object serves the whole lifetime. fetchSpecialities clears it and parseSpecialities
     * appends to it, so the view is handed the same instance each time.
     */
    private final ArrayList specialities = new ArrayList();
    /**
     * states and districts are replaced with new lists on each successful parse rather than
     * cleared. DistrictsCallback assigns districts directly.
     */
    ArrayList states = new ArrayList();
    ArrayList districts = new ArrayList();
    private String authToken;
    /**
     * Filled from the first row of a pin-code lookup and passed to the view with the state and
     * district lists. The state pair starts empty and the district pair starts null. A key missing
     * from a later lookup leaves the previous value in place.
     */
    String stateName = "", stateCode = "", districtName, districtCode;

    public LocationDataImpl(Context mContext, LocationView mView) {
        context = mContext;
        view = mView;
        // Loading starts in the constructor. On a valid cache hit, showSpecialities reaches the
        // view before the constructor returns.
        getSpecialityList();
    }

    private void getSpecialityList() {
        try {

            String getSpecJSON = readCache(AppConstants.specialityListFile);
            if (getSpecJSON == null) {
                getSpecJSON = "";
            }
            // readCache returns an empty string for a missing file. The literal text "null" is
            // treated the same way, and both cases go straight to the network.
            if (getSpecJSON.isEmpty() || getSpecJSON.equalsIgnoreCase("null")) {
                //fetch from remote
                fetchAuthToken();
            } else {
                //fetch from cache
                String oldCacheDate = getSpecJSON.substring(0, 19);
                // The pattern yyyy-MM-dd HH:mm:ss is exactly 19 characters, matching the prefix
                // written by fetchSpecialities. A file shorter than that makes substring throw,
                // and the catch turns this into a remote fetch.
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache time: " + oldCacheDate);
                int mins = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), oldCacheDate, "yyyy-MM-dd HH:mm:ss");
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Cache time difference: " + mins);

                getSpecJSON = getSpecJSON.substring(19);
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache Response: " + getSpecJSON);
                //load cache first, then re-fetch remote if the cache is stale
                parseSpecialities(getSpecJSON, true);
                // The cached list is already on screen. A stale cache only adds a refresh, whose
                // reply rebuilds the list after fetchSpecialities clears it.
                if (mins > DriefCaseApplication.getCacheDuration()) {
                    //fetch from remote
                    fetchAuthToken();
                }
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            // Any failure here, such as a file too short to split, falls back to a full login and
            // fetch.
            fetchAuthToken();
        }
    }


    @Override
    public void getDistrictsList(String stateCode) {
        // The token refresh runs first, and its callback forwards the token with the state code to
        // fetchDistrictsRemote. Districts are not written to any cache file.
        new AuthTokenManager(context,
                (authToken, errorCode, errorMessage) -> fetchDistrictsRemote(stateCode, authToken, errorCode, errorMessage)).refreshToken();
    }

    @Override
    public void searchHospitals(SearchPMJAYHospitalRequest reqBean) {
        final String startTime = DateUtils.formatNow("HH:mm:ss");
        // This loader stays up across the five-second wait and is dismissed by fetchSearchResult.
        // It is dismissed here instead on an error reply, an empty body, a failed call or a parse
        // exception.
        LoaderManager.getInstance().show();
        AppUtils.logMessage("PMJAYHospitalListApiImpl", "PMJAY hospital Search request: " + new Gson().toJson(reqBean));
        RetrofitClient.getInstance("").getApiService("").searchPmjayFacility(reqBean).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String endTime = DateUtils.formatNow("HH:mm:ss");
                // Every reply, successful or not, is logged with its HTTP code, the request JSON
                // and the start and end times.
                String logLine = AppConstants.buildLogLine("Success", DriefCaseApplication.mobileNumber, "eua/eua/pmjay/facility/search", new Gson().toJson(reqBean), startTime, String.valueOf(response.code()), (String) response.body(), endTime);
                AppUtils.logIfEnabled(logLine, AppUtils.buildLogStreamName());

                if (response.isSuccessful()) {
                    AppUtils.logMessage("PMJAYHospitalListApiImpl", "PMJAY hospital Search response: " + response.body());
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) response.body());

                            // The search counts as accepted only when the raw body text contains
                            // error set to null in one of these two exact spellings. Any other
                            // spacing goes to the else branch.
                            if (((String) response.body()).contains("\"error\": null") ||
                                    ((String) response.body()).contains("\"error\":null")) {
                                // transactionId and messageId identify the search for the
                                // follow-up request. A missing key throws into the catch, which
                                // dismisses the loader without a message.
                                String transId = jsonObject.getString("transactionId");
                                String messageId = jsonObject.getString("messageId");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        //ask for the search result after 5000 milli seconds
                                        PMJAYHospitalSearchResultRequest reqBean = new PMJAYHospitalSearchResultRequest();
                                        reqBean.setTransactionId(transId);
                                        reqBean.setMessageId(messageId);
                                        reqBean.setRecord_from("0");
                                        reqBean.setUniqueId("0");
                                        fetchSearchResult(reqBean);
                                    }
                                }, 5000);
                            } else {
                                String error = jsonObject.getString("error");
                                LoaderManager.getInstance().dismiss();
                                ToastHelper.getInstance().showMessage((Activity) context, error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LoaderManager.getInstance().dismiss();
                        }
                    } else {
                        LoaderManager.getInstance().dismiss();
                        ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.no_hospital_found));
                    }
                } else {
                    LoaderManager.getInstance().dismiss();
                    ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.no_hospital_found));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                LoaderManager.getInstance().dismiss();
                ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.no_hospital_found));
            }
        });
    }

    @Override
    public void getStateDistrictByPinCode(String pinCode) {
        //fetch from cache
        try {
            // Each pin code has its own cache file, so lookups for different codes do not
            // overwrite each other's cached data.
            String getPinCodeJSON = readCache(AppConstants.userProfileFilePrefix + pinCode + ".txt");
            if (getPinCodeJSON == null) {
                getPinCodeJSON = "";
            }
            if (getPinCodeJSON.isEmpty() || getPinCodeJSON.equalsIgnoreCase("null")) {
                //fetch from remote
                fetchPincodeDetails(pinCode);
            } else {
                //fetch from cache
                String oldCacheDate = getPinCodeJSON.substring(0, 19);
                // Uses the same 19-character timestamp prefix as the other caches; PincodeCallback
                // writes it.
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache time: " + oldCacheDate);
                int mins = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), oldCacheDate, "yyyy-MM-dd HH:mm:ss");
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Cache time difference: " + mins);

                getPinCodeJSON = getPinCodeJSON.substring(19);
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache Response: " + getPinCodeJSON);
                //load cache first, then re-fetch remote if the cache is stale
                parsePincodeResponse(getPinCodeJSON, pinCode, true);
                // parsePincodeResponse has already chained into getStatesList with the cached
                // values. A stale file adds a remote lookup whose reply runs the same chain again.
                if (mins > DriefCaseApplication.getCacheDuration()) {
                    //fetch from remote
                    fetchPincodeDetails(pinCode);
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            fetchPincodeDetails(pinCode);
        }
    }

    @Override
    public void getStatesList() {
        //fetch from cache
        try {
            // States share one cache file, which StatesCallback writes with the same timestamp
            // prefix.
            String getStatesJSON = readCache(AppConstants.statesListFile);
            if (getStatesJSON == null) {
                getStatesJSON = "";
            }
            if (getStatesJSON.isEmpty() || getStatesJSON.equalsIgnoreCase("null")) {
                //fetch from remote
                fetchStatesList();
            } else {
                //fetch from cache
                String oldCacheDate = getStatesJSON.substring(0, 19);
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache time: " + oldCacheDate);
                int mins = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), oldCacheDate, "yyyy-MM-dd HH:mm:ss");
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Cache time difference: " + mins);

                getStatesJSON = getStatesJSON.substring(19);
                AppUtils.logMessage("BloodStockListApiImpl", "Get pincode Old cache Response: " + getStatesJSON);
                //load cache first, then re-fetch remote if the cache is stale
                parseStates(getStatesJSON, true);
                // The true flag lets parseStates refetch when the cached text cannot be parsed. A
                // stale but valid cache is shown first and then refreshed.
                if (mins > DriefCaseApplication.getCacheDuration()) {
                    //fetch from remote
                    fetchStatesList();
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            fetchStatesList();
        }
    }

    public void fetchAuthToken() {
        // authToken is reset to the bare "Bearer " prefix before each login so repeated calls do
        // not stack tokens. The access_token is appended only when the reply contains that key.
        authToken = "Bearer ";
        EuaAuthLoginRequestModel eua_authLoginRequestModel;
        eua_authLoginRequestModel = new EuaAuthLoginRequestModel();
        RetrofitClient.getInstance("").getApiService("").login(eua_authLoginRequestModel).enqueue(new Callback() {
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObj = new JSONObject((String) response.body());
                        if (jsonObj.has("access_token")) {
                            String accessToken = jsonObj.getString("access_token");
                            authToken = authToken + accessToken;
                        }
                        // The token is stored application-wide before the specialities request
                        // uses it. A reply without access_token still proceeds with the bare
                        // prefix.
                        DriefCaseApplication.setSessionId(authToken);
                        fetchSpecialities(authToken);
                    } catch (Exception e_main) {
                        AppUtils.logMessage("Exception", "Exception: " + e_main.getMessage());
                    }
                }
            }

            // A login failure is only logged. No loader was shown on this path, and the view
            // receives no specialities.
            public void onFailure(Call call, Throwable t) {
                AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "EUA Failed " + t.getMessage());
            }
        });
    }

    public void fetchSpecialities(String authToken) {
        // Clearing before the request keeps the reply from being appended to entries already
        // loaded from cache.
        specialities.clear();
        LoaderManager.with(context).show();
        RetrofitClient.getInstance("").getApiService("").medicalSpecialities(authToken).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                LoaderManager.with(context).dismiss();
                if (response.isSuccessful()) {
                    AppUtils.logMessage("FindDoctorAppointmentHistoryImpl", "Speciality list response: " + response.body());

                    if (response.body() != null) {
                        //Save cache
                        String strDateMain = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                        // The timestamp goes before the body so cache readers can split off the
                        // first 19 characters. The cache is written before parsing, so even a body
                        // that fails to parse is stored.
                        writeCache(strDateMain + ((String) response.body()), AppConstants.specialityListFile);
                        // false stops parseSpecialities from starting another login when this
                        // server body cannot be parsed. Without it, a bad body would repeat the
                        // fetch and parse without end.
                        parseSpecialities((String) response.body(), false);

                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                LoaderManager.with(context).dismiss();
            }
        });
    }

    /**
     * Expects an object with a medicalSpeciality array of id and speciality pairs. Entries are
     * appended and sorted by name, then a "Select Speciality" entry with code "-1" is put at index
     * 0. For example, [Urology, anesthesia] becomes Select Speciality, anesthesia, Urology.
     */
    private void parseSpecialities(String jsonString, boolean remote) {
        try {
            JSONObject jsonObject_main = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject_main.getJSONArray("medicalSpeciality");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                NameCodeWrapper model = new NameCodeWrapper();
                model.setCode(jsonObject.getString("id"));
                model.setName(jsonObject.getString("speciality"));
                specialities.add(model);
            }
            Collections.sort(specialities, nameComparator);
            NameCodeWrapper model = new NameCodeWrapper();
            model.setCode("-1");
            model.setName("Select Speciality");
            specialities.add(0, model);
            view.showSpecialities(specialities);

        } catch (Exception e_main) {
            e_main.printStackTrace();
            // Only a cached copy that fails to parse triggers a fresh login and fetch.
            if (remote) {
                fetchAuthToken();
            }
        }
    }

    /**
     * writes the given text to a file in internal storage
     *
     * @param lines    text-content
     * @param fileName name of the cache file
     */
    void writeCache(String lines, String fileName) {
        try {
            String filePath = context.getFilesDir().getAbsolutePath();
            File myFile = new File(filePath, fileName);
            // The file is deleted first because createNewFile returns false for an existing file.
            // If creation still fails, nothing is written and the old content is already gone.
            if (myFile.exists()) {
                myFile.delete();
            }
            boolean isCreated = myFile.createNewFile();
            if (isCreated) {
                BufferedSink sink = Okio.buffer(Okio.sink(myFile));
                try {
                    sink.writeUtf8(lines);
                } finally {
                    sink.close();
                }
            }

        } catch (Exception e) {
            // Write errors are logged, not thrown, so callers go on to parse the reply whether or
            // not it was cached.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Package-visible bridge that lets PincodeCallback reach the private parser. The flag is
     * passed through unchanged.
     */
    void applyPincodeResponse(String response, String pinCode, boolean loadFromCache) {
        parsePincodeResponse(response, pinCode, loadFromCache);
    }

    private void fetchSearchResult(final PMJAYHospitalSearchResultRequest reqBean) {
        // Called only from the delayed runnable in searchHospitals, while the loader is still
        // showing. Both callbacks below dismiss it.
        final String startTime = DateUtils.formatNow("HH:mm:ss");
        RetrofitClient.getInstance("").getApiService("").pmjayFacilitySearchResult("PMJAYHEM", reqBean).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                LoaderManager.getInstance().dismiss();
                String endTime = DateUtils.formatNow("HH:mm:ss");
                String logLine = AppConstants.buildLogLine("Success", DriefCaseApplication.mobileNumber, "eua/eua/pmjay/facility/search/result", new Gson().toJson(reqBean), startTime, String.valueOf(response.code()), (String) response.body(), endTime);
                AppUtils.logIfEnabled(logLine, AppUtils.buildLogStreamName());

                if (response.isSuccessful()) {
                    AppUtils.logMessage("PMJAYHospitalListApiImpl", "PMJAY hospital Search Result response: " + response.body());
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) response.body());
                            // A body without a result key, or with an empty array, shows the
                            // no-hospital message and opens nothing.
                            if (jsonObject.has("result")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                AppUtils.logMessage("PMJAYHospitalListApiImpl", "PMJAY hospital Search Result length: " + jsonArray.length());
                                if (jsonArray.length() > 0) {
                                    ArrayList<PMJAYHospitalListModel> modelList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject hospitalJson = jsonArray.getJSONObject(i);
                                        PMJAYHospitalListModel model = new PMJAYHospitalListModel();
                                        // Every field is read with getString, so one hospital
                                        // missing any of these keys sends the whole list into the
                                        // outer catch, which shows the generic error.
                                        model.setFacilityId(hospitalJson.getString("facilityId"));
                                        model.setAddress(hospitalJson.getString("address"));
                                        model.setFacilityName(hospitalJson.getString("facilityName"));
                                        model.setFacilityType(hospitalJson.getString("facilityType"));
                                        model.setSpecialities(hospitalJson.getString("specialities"));
                                        model.setPhoneNumber(hospitalJson.getString("phoneNumber"));
                                        model.setEmail(hospitalJson.getString("email"));
                                        model.setEstablishmentDate(hospitalJson.getString("establishmentDate"));
                                        model.setEmpaneledDate(hospitalJson.getString("empaneledDate"));
                                        try {
                                            // gps holds latitude and longitude separated by a
                                            // comma. For "12.5,77.25", indexOf returns 4, so
                                            // latitude is 12.5 and longitude is 77.25. The raw
                                            // string is set first, so a value without a comma
                                            // keeps gps but throws before either coordinate is
                                            // set; only this row's coordinates are affected.
                                            String gps = hospitalJson.getString("gps");
                                            model.setGps(gps);
                                            model.setLatitude(Double.parseDouble(gps.substring(0, gps.indexOf(","))));
                                            model.setLongitude(Double.parseDouble(gps.substring(gps.indexOf(",") + 1)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        modelList.add(model);
                                    }
                                    // The rows are stored application-wide rather than put in the
                                    // intent. The activity gets only the three identifiers.
                                    DriefCaseApplication.setRecentSearches(modelList);
                                    Intent intent = new Intent(context, PMJAYHospitalsListActivity.class);
                                    intent.putExtra("transactionId", reqBean.getTransactionId());
                                    // A response with results but no uniqueId throws here, so the
                                    // activity is not started and an error message is shown.
                                    intent.putExtra("uniqueId", jsonObject.getString("uniqueId"));
                                    intent.putExtra("messageId", reqBean.getMessageId());
                                    context.startActivity(intent);
                                } else {
                                    ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.no_hospital_found));
                                }
                            } else {
                                ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.no_hospital_found));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.something_went_wrong));
                        }
                    } else {
                        ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.no_hospital_found));
                    }
                } else {
                    ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A failed result call only hides the loader and shows no message.
                LoaderManager.getInstance().dismiss();
            }
        });
    }

    private String readCache(String fileName) {
        // Returns the whole file as UTF-8 text, or an empty string when the file does not exist.
        // On an exception it returns the text read so far, which is empty unless only the close
        // failed.
        String lines = "";
        try {
            String filePath = context.getFilesDir().getAbsolutePath();
            File myFile = new File(filePath, fileName);
            if (myFile.exists()) {
                BufferedSource source = Okio.buffer(Okio.source(myFile));
                lines = source.readUtf8();
                source.close();
                return lines;
            } else {
                return "";
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            return lines;
        }
    }

    private void fetchPincodeDetails(final String pinCode) {
        // The loader is shown before the token refresh; PincodeCallback dismisses it on both
        // success and failure.
        LoaderManager.getInstance().show();
        GetPinCodeDetailsRequest reqBean = new GetPinCodeDetailsRequest();
        reqBean.setPinCode(pinCode);
        // These values are captured now, before the token refresh, so the log line records when
        // the lookup began. The stream name joins the mobile number and the day and month as ddMM.
        final String logStreamName = (DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM")),
                startTime = DateUtils.formatNow("HH:mm:ss"),
                mobileNo = DriefCaseApplication.mobileNumber;
        new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> fetchPincodeRemote(logStreamName, reqBean, mobileNo, startTime, pinCode, authToken, errorCode, errorMessage)).refreshToken();
    }

    private void parsePincodeResponse(String response, String pinCode, boolean loadCache) {
        try {
            // Gson maps the whole body onto ErrorModel. A body it cannot map, or one that maps to
            // null such as an empty string, throws into the outer catch.
            ErrorModel errorModel = new ErrorModel();
            errorModel = new Gson().fromJson(response, ErrorModel.class);

            // An error code above zero shows its message, but getStatesList below still runs, so
            // the state list appears either way.
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().showMessage((Activity) context, errorModel.getErrorMessage());
            } else {
                try {
                    if (errorModel.getResponseData() != null) {
                        JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                        if (jsonArray.length() > 0) {
                            // Only the first row of responseData is read, and each of its four
                            // keys is optional.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (jsonObject.has("StateName")) {
                                stateName = jsonObject.getString("StateName");
                            }
                            if (jsonObject.has("DistrictName")) {
                                districtName = jsonObject.getString("DistrictName");
                            }
                            if (jsonObject.has("StateCode")) {
                                stateCode = jsonObject.getString("StateCode");
                            }
                            if (jsonObject.has("DistrictCode")) {
                                districtCode = jsonObject.getString("DistrictCode");
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
            // Runs after every parse that gets past the Gson step, including error and empty
            // replies. States are then shown with whatever stateCode and stateName hold.
            getStatesList();
        } catch (Exception ignored) {
            // A cached body that cannot be mapped triggers a remote lookup. A remote body that
            // cannot be mapped is dropped, which stops a fetch loop.
            if (loadCache) {
                fetchPincodeDetails(pinCode);
            }
        }
    }

    private void fetchStatesList() {
        // Shows the loader, which StatesCallback dismisses on success or failure, then gets a
        // token before requesting states.
        LoaderManager.getInstance().show();
        new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> fetchStatesRemote(authToken, errorCode, errorMessage)).refreshToken();
    }

    private void fetchStatesRemote(String authToken, int errorCode, String errorMessage) {
        AppUtils.logMessage("BloodStockListApiImpl", "getState Req: ");
        // StatesCallback handles the reply: it caches the body and calls parseStates.
        CmApiFactory.getInstance("https://cm.records-service.example/").getApiService("").loadStates(authToken).enqueue(new StatesCallback(this));
    }

    /**
     * Expects ErrorModel JSON whose responseData is an array of objects with stateName and
     * stateCode. For example, two states yield a three-item list, with the localized select entry
     * (code "0") first.
     */
    void parseStates(String jsonResponse, boolean loadFromCache) {
        try {
            ErrorModel errorModel = new ErrorModel();
            errorModel = new Gson().fromJson(jsonResponse, ErrorModel.class);

            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().showMessage((Activity) context, errorModel.getErrorMessage());
            } else {
                states = new ArrayList();
                NameCodeWrapper model = new NameCodeWrapper();
                model.setName(context.getString(R.string.select));
                model.setCode("0");
                states.add(model);
                JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject stateJson = jsonArray.getJSONObject(i);
                    NameCodeWrapper state = new NameCodeWrapper();
                    state.setName(stateJson.getString("stateName"));
                    state.setCode(stateJson.getString("stateCode"));
                    states.add(state);
                }
                if (!states.isEmpty()) {
                    // The view receives stateCode and stateName from the last pin-code lookup, or
                    // empty strings if none has run.
                    view.showStates(states, stateCode, stateName);
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            // Only a cached copy that fails triggers a refetch; a failing remote reply stops here.
            if (loadFromCache) {
                fetchStatesList();
            }
        }
    }

    private void fetchDistrictsRemote(final String stateCode, String authToken, int errorCode, String errorMessage) {
        LoaderManager.getInstance().show();

        String logStreamName = (DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM"));

        CmApiFactory.getInstance("https://cm.records-service.example/").getApiService("").loadDistricts(authToken, logStreamName, String.valueOf(stateCode)).enqueue(new DistrictsCallback(this));
    }

    private void fetchPincodeRemote(String logStreamName, GetPinCodeDetailsRequest reqBean, String mobileNo, String startTime, String pinCode, String authToken, int errorCode, String errorMessage) {
        // PincodeCallback receives the logging values captured in fetchPincodeDetails together
        // with the pin code. It uses them to log the exchange and to name the per-pin cache file.
        CmApiFactory.getInstance("").getApiService("").getPinCodeDetails(authToken, logStreamName, reqBean).enqueue(new PincodeCallback(this, mobileNo, reqBean, startTime, logStreamName, pinCode));
    }
}
