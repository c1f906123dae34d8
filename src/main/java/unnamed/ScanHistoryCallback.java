/*
 * Completes the feedback button flow. After the token-history request it hides the global loader,
 * takes the hospital name and hipId from the history, builds a survey URL and asks the dialog to
 * open it. Failure and success both end in openSurveyForm, so the form opens even when the request
 * fails. On failure the URL carries only user_id.
 */
package unnamed;

import android.net.Uri;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ScanHistoryCallback implements Callback {
    final TokenDetailsDialog owner;

    ScanHistoryCallback(TokenDetailsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        LoaderManager.getInstance().hide();
        // A non-empty getCurrentUserId() becomes the URL base; when it is empty a fixed form
        // address is used instead. user_id is appended either way.
        String surveyFormUrl = DriefCaseApplication.getCurrentUserId() + "?user_id=" + DriefCaseApplication.getAppUserId();
        if (DriefCaseApplication.getCurrentUserId().isEmpty()) {
            surveyFormUrl = "https://assets.records.example/survey-form/v1/initSurveyForm.html/?user_id=" + DriefCaseApplication.getAppUserId();
        }
        this.owner.openSurveyForm(surveyFormUrl, this.owner.hipId, this.owner.hospitalName);
    }

    @Override
    public void onResponse(Call call, Response response) {
        JSONArray arrHistory;
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("UserDashBoardFragment", "Get scan & share token history response: " + new Gson().toJson(response.body()));
            if (response.body() != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String)response.body());
                    arrHistory = jsonObject.getJSONArray("userAppointmentTokenHistory");
                    // Later entries overwrite earlier ones: with three entries that all have
                    // providerName, the third entry's name is kept.
                    for (int i = 0; i < arrHistory.length(); ++i) {
                        JSONObject obj = arrHistory.getJSONObject(i);
                        if (obj.has("providerName")) {
                            this.owner.hospitalName = obj.getString("providerName");
                        }
                        if (obj.has("hipId")) {
                            this.owner.hipId = obj.getString("hipId");
                        }
                    }
                }
                catch (Exception e) {
                    // A missing array or bad JSON ends the loop early, but values copied before
                    // the error stay on the dialog.
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        }
        String surveyFormUrl = DriefCaseApplication.getCurrentUserId() + "?user_id=" + DriefCaseApplication.getAppUserId();
        if (DriefCaseApplication.getCurrentUserId().isEmpty()) {
            surveyFormUrl = "https://assets.records.example/survey-form/v1/initSurveyForm.html/?user_id=" + DriefCaseApplication.getAppUserId();
        }
        // hip_id and hospital_name are added only when both are non-empty, and each goes through
        // Uri.encode so spaces or "&" in a name keep the query intact.
        if (!this.owner.hospitalName.isEmpty() && !this.owner.hipId.isEmpty()) {
            surveyFormUrl = surveyFormUrl + "&hip_id=" + Uri.encode(this.owner.hipId) + "&hospital_name=" + Uri.encode(this.owner.hospitalName);
        }
        this.owner.openSurveyForm(surveyFormUrl, this.owner.hipId, this.owner.hospitalName);
    }
}
