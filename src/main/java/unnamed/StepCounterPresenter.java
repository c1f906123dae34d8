/*
 * Builds a report request for the app user and fetches a fresh API token through AuthTokenManager.
 * It then sends the request with that token and a new random id. The reply's responseData is
 * parsed as a JSON array of rows, and the per-row step counts are summed. The rows and total are
 * handed to the view method that matches the report code.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetStepCountReportRequest;
import apps.driefcase.com.model.StepCountGraphData;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the user's step count report for a day ("D"), week ("W") or month ("M") and hands it to
 * the view. The report's data is a list of {forvalue, totalstep}; an error reply or an empty list
 * shows an empty report.
 */
public class StepCounterPresenter {

    private final Context context;
    private final ReportView view;

    public StepCounterPresenter(Context context, ReportView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * reportFor, startDate and endDate go to the server as given; reportFor also chooses the view
     * method later.
     */
    public void loadStepCountReport(String reportFor, String startDate, String endDate) {
        GetStepCountReportRequest request = new GetStepCountReportRequest();
        request.setUserid(DriefCaseApplication.getAppUserId());
        request.setReportfor(reportFor);
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        AppUtils.logMessage("StepCounterPresenter", "step report request: " + new Gson().toJson(request));
        // The request is sent only after refreshToken returns a token, and the errorCode given
        // with it is not checked.
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
            // A new random UUID is generated for every request.
            Call<String> call = ApiClient.getInstance("").getApiService("").getStepCountReport(token, UUID.randomUUID().toString(), request);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppUtils.logMessage("StepCounterPresenter", "step report response: " + response.body());
                    // Defaults to an empty list and a zero total, which is what reaches the view
                    // for error codes, empty bodies or parse failures.
                    ArrayList<StepCountGraphData> data = new ArrayList<>();
                    int total = 0;
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                            // Only error code 0 with non-null data is read; any other code shows
                            // an empty report.
                            if (errorModel.getErrorCode() == 0 && errorModel.getResponseData() != null) {
                                JSONArray rows = new JSONArray(errorModel.getResponseData());
                                for (int i = 0; i < rows.length(); i++) {
                                    JSONObject row = rows.getJSONObject(i);
                                    StepCountGraphData item = new StepCountGraphData();
                                    item.setForvalue(row.optString("forvalue"));
                                    // A missing totalstep counts as "0". For rows
                                    // {"forvalue":"Mon","totalstep":"120"} and
                                    // {"forvalue":"Tue","totalstep":"80"}, total becomes 200.
                                    item.setTotalstep(row.optString("totalstep", "0"));
                                    // A non-numeric count throws, and the catch below keeps the
                                    // rows and total gathered so far.
                                    total += Integer.parseInt(item.getTotalstep());
                                    data.add(item);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    // Runs on every response path, including after an exception, so the view
                    // always gets an answer.
                    show(reportFor, data, String.valueOf(total));
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    show(reportFor, new ArrayList<>(), "0");
                }
            });
        }).refreshToken();
    }

    private void show(String reportFor, ArrayList<StepCountGraphData> data, String total) {
        // Anything other than "W" or "M", including null, is shown as a day report.
        if ("W".equals(reportFor)) {
            view.showWeekReport(data, total, "");
        } else if ("M".equals(reportFor)) {
            view.showMonthReport(data, total, "");
        } else {
            view.showDayReport(data, total, "");
        }
    }
}
