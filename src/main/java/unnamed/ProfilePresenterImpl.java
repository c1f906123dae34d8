package unnamed;

import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CreateConsentPinRequest;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.V3PhrProfileResponse;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the PHR profile and the patient info (whether a consent PIN is set) for an ABHA token, and
 * creates the consent PIN under the last token loaded. Results go to the listener; failures are
 * logged and leave the screen as it is.
 */
public class ProfilePresenterImpl implements ProfilePresenter {
    private final Context context;
    private final AbhaProfileListener listener;
    private String xToken = "";

    public ProfilePresenterImpl(Context context, AbhaProfileListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void fetchProfile(String xToken) {
        this.xToken = xToken;
        new AuthTokenManager(context, (token, code, message) -> loadProfile(token, xToken)).refreshToken();
    }

    private void loadProfile(String token, String xToken) {
        GetAbhaProfileRequest request = new GetAbhaProfileRequest();
        request.setXToken(xToken);
        HealthApi api = CmApiFactory.getClient("").getService("");
        api.getPhrProfile(token, AppUtils.buildLogStreamName(), "", "", request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                    if (response.isSuccessful() && errorModel != null && errorModel.getErrorCode() == 0) {
                        listener.onProfileLoaded(new Gson().fromJson(errorModel.getResponseData(), V3PhrProfileResponse.class), true);
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("ProfilePresenterImpl", "fetchProfile Error: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.logMessage("ProfilePresenterImpl", "fetchProfile Failure: " + t.getMessage());
            }
        });
        api.getPatientInfo(token, AppUtils.buildLogStreamName(), xToken).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        listener.onPatientInfoLoaded(new Gson().fromJson(response.body(), PatientInfoResponse.class));
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("ProfilePresenterImpl", "patientInfo Error: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.logMessage("ProfilePresenterImpl", "patientInfo Failure: " + t.getMessage());
            }
        });
    }

    @Override
    public void createConsentPin(String pin) {
        CreateConsentPinRequest request = new CreateConsentPinRequest();
        request.setPin(pin);
        LoaderManager.getInstance().show();
        new AuthTokenManager(context, (token, code, message) ->
                CmApiFactory.getClient("").getService("").createConsentPin(token, AppUtils.buildLogStreamName(), xToken, request)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                LoaderManager.getInstance().hide();
                                try {
                                    ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                                    if (response.isSuccessful() && errorModel != null && errorModel.getErrorCode() == 0) {
                                        listener.onConsentPinCreated(true);
                                    } else if (errorModel != null) {
                                        ToastHelper.getInstance().show((android.app.Activity) context, errorModel.getErrorMessage());
                                    }
                                } catch (Exception e) {
                                    AppUtils.logMessage("ProfilePresenterImpl", "createConsentPin Error: " + e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                LoaderManager.getInstance().hide();
                            }
                        })).refreshToken();
    }
}
