/*
 * Fetches a patient's linked health data providers from the server and hands them to a callback.
 * loadProviders checks connectivity, then looks up a cached login-status response by the trimmed
 * patient reference to get an access token. If none is cached, it hides the loader and stops. The
 * link request is sent asynchronously through Retrofit. Each outcome is logged under a name and a
 * key built from the mobile number, the patient reference and the day-month. A successful response
 * that parses without an error is split into provider lists and maps keyed by provider id.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.PatientHealthDataProviderModel;
import apps.driefcase.com.model.PatientLinkRequest;
import apps.driefcase.com.model.PatientLinkResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProviderManagerImpl implements HealthDataProviderList {

    /**
     * Cast to Activity when a toast is shown, so callers pass an Activity.
     */
    Context context = null;
    /**
     * Notified only when a successful response parses without a reported error.
     */
    ProviderListCallback view = null;

    public ProviderManagerImpl(Context context, ProviderListCallback view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadProviders(String mobileNumber, String patientRef) {

        // When offline, only a network-error toast appears; no loader is shown and no request is
        // sent.
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().showLoader();

            // Cached login-status responses keyed by patient reference; the reference is trimmed
            // so surrounding spaces don't cause a miss.
            Hashtable<String, CheckUserLoginStatusResponse> pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
            if (pendingRequestMap.get(patientRef.trim()) != null) {

                CheckUserLoginStatusResponse livelyResponse;
                String accessToken;

                livelyResponse = pendingRequestMap.get(patientRef.trim());

                accessToken = livelyResponse.getAccessToken();

                PatientLinkRequest request = new PatientLinkRequest();
                // The token goes into the request's auth field with a Bearer prefix and is also
                // passed as a separate argument to the call.
                request.setXAUTHTOKEN("Bearer " + accessToken);

                // the request carries the bearer token, so its body is not written to the log
                AppUtils.logMessage("ProviderListImpl", "getHealthDataProviders Req: /patients/links");

                String logName = DriefCaseApplication.getMobileNumber() + "_" + patientRef;
                final String ddmm = DateUtils.formatNow("ddMM");

                //mobileNumberRefKey for logs
                String mobileNumberRefKey = DriefCaseApplication.mobileNumber + "_" + ddmm;

                // Captured before enqueueing, so the log shows when the call was issued, not when
                // its callback ran.
                String startTime = DateUtils.formatNow("HH:mm:ss");


                CmApiFactory.create("")
                        .withRequestJson(new Gson().toJson(request))
                        .createPatientLink(mobileNumber, mobileNumberRefKey, accessToken, request)
                        .enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, Throwable t) {

                                // Only timeouts are written to the call log; other failures just
                                // hide the loader and show the user nothing.
                                if (t instanceof SocketTimeoutException) {

                                    String buildLogLine = AppConstants.buildLogLine("Timeout", logName, "cm/patients/links", "", startTime, "", "", "");
                                    AppUtils.logIfEnabled(buildLogLine, mobileNumberRefKey);
                                }

                                LoaderManager.getInstance().hideLoader();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {

                                String stopTime = DateUtils.formatNow("HH:mm:ss");
                                // Logged as Success for any HTTP response, whatever its status;
                                // the code itself goes into the line.
                                String buildLogLine = AppConstants.buildLogLine("Success", logName, "cm/patients/links", "", startTime, String.valueOf(response.code()), "", stopTime);
                                AppUtils.logIfEnabled(buildLogLine, mobileNumberRefKey);

                                AppUtils.logMessage("ProviderListImpl", "getHealthDataProviders Reps: response.code(): " + response.code());

                                LoaderManager.getInstance().hideLoader();
                                // Responses that are not successful stop here after logging, and
                                // the view is not notified.
                                if (response.isSuccessful()) {
                                    try {
                                        // The body is read as a raw string and parsed with Gson; a
                                        // null parse result skips all further handling.
                                        String body = (String) response.body();
                                        PatientLinkResponse responseModel = new PatientLinkResponse();
                                        responseModel = new Gson().fromJson(body, PatientLinkResponse.class);
                                        AppUtils.logMessage("ProviderListImpl", "getHealthDataProviders Resp parsed: " + (responseModel != null));

                                        if (responseModel != null) {
                                            if (responseModel.getError() != null) {

                                                // An error reported by the server is shown as a
                                                // toast, and no providers are loaded.
                                                ToastHelper.getInstance().show((Activity) context, responseModel.getError().getMessage());

                                            } else {
                                                // Filled together for each link: the list keeps
                                                // providers in order, the two maps key care contexts
                                                // and reference numbers by provider id, and the
                                                // model list holds one entry per link.
                                                ArrayList hips = new ArrayList<>();

                                                HashMap careContextsByHip = new HashMap<>();

                                                HashMap referenceNumbersByHip = new HashMap<>();

                                                ArrayList<PatientHealthDataProviderModel> providerHealthDataModelArray = new ArrayList<>();

                                                for (int i = 0; i < responseModel.getPatient().getLinks().size(); i++) {
                                                    PatientHealthDataProviderModel providermodel = new PatientHealthDataProviderModel();
                                                    providermodel.setDisplay(responseModel.getPatient().getLinks().get(i).getDisplay());
                                                    providermodel.setReferenceNumber(responseModel.getPatient().getLinks().get(i).getReferenceNumber());
                                                    providermodel.setCareContexts(responseModel.getPatient().getLinks().get(i).getCareContexts());
                                                    providermodel.setHip((responseModel.getPatient().getLinks().get(i).getHip()));
                                                    providerHealthDataModelArray.add(providermodel);

                                                    hips.add(responseModel.getPatient().getLinks().get(i).getHip());
                                                    // A repeated provider id overwrites its map entries:
                                                    // two links for provider A leave two list entries
                                                    // but only one map entry, holding the later link's
                                                    // values.
                                                    careContextsByHip.put(responseModel.getPatient().getLinks().get(i).getHip().getId(), responseModel.getPatient().getLinks().get(i).getCareContexts());
                                                    referenceNumbersByHip.put(responseModel.getPatient().getLinks().get(i).getHip().getId(), responseModel.getPatient().getLinks().get(i).getReferenceNumber());
                                                }
                                                view.onProvidersLoaded(hips, careContextsByHip, referenceNumbersByHip, providerHealthDataModelArray);

                                            }
                                        }
                                    } catch (Exception e) {
                                        // Parse and mapping exceptions are logged and swallowed,
                                        // so the view gets no callback.
                                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                    }
                                }

                            }
                        });


            } else {
                // Hides the loader shown earlier, since no request is made.
                LoaderManager.getInstance().hideLoader();
                return;
            }

        } else {
            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }

    }

}
