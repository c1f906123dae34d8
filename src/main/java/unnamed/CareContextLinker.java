/*
 * Sends one discovery call through the consent manager HealthApi with the auth token, a log stream
 * name, an access token, the ABHA address and the application's HIP id. It turns the asynchronous
 * reply into listener calls. Success means a 2xx reply whose body Gson parses into a response with
 * no error. Every other outcome, including a network failure, calls onLinkingFailed and then
 * navigateToHome.
 */
package unnamed;

import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.PatientCarecontextLinkConfirmResponse;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the health information provider the user signed up at (HIP id) to discover the care contexts
 * of an ABHA address, so its records get linked, and reports the reply to the listener.
 */
public class CareContextLinker {

    private final Context context;
    private final CareContextLinkListener listener;

    public CareContextLinker(Context context, CareContextLinkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void linkCareContext(String authToken, String healthId) {
        // This short form sends an empty access token and reports to the listener given to the
        // constructor.
        linkCareContextWithToken(authToken, "", healthId, listener);
    }

    public void linkCareContextWithToken(String authToken, String accessToken, String healthId, CareContextLinkListener linkListener) {
        // A missing HIP id is sent as an empty string, and spaces around it are trimmed.
        String hipId = DriefCaseApplication.getHipId() == null ? "" : DriefCaseApplication.getHipId().trim();
        String logStreamName = AppUtils.buildLogStreamName();
        CmApiFactory.getClient("https://cm.service.example/").getService("")
                .discoverPatientCareContexts(authToken, logStreamName, accessToken, healthId, hipId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A non-2xx status, a missing body, a body that parses to null, a reply
                        // with an error set, or malformed JSON caught below all fall through to
                        // the failure pair.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                PatientCarecontextLinkConfirmResponse confirmResponse = new Gson().fromJson(response.body(), PatientCarecontextLinkConfirmResponse.class);
                                if (confirmResponse != null && confirmResponse.getError() == null) {
                                    linkListener.onLinkConfirmed(confirmResponse);
                                    // Returning here skips the failure calls, so on success
                                    // navigateToHome is not called.
                                    return;
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("CareContextLinker", "Error: " + e.getMessage());
                            }
                        }
                        linkListener.onLinkingFailed();
                        linkListener.navigateToHome();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        linkListener.onLinkingFailed();
                        linkListener.navigateToHome();
                    }
                });
    }
}
