package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.AllReelsData;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetReelsRequest;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ReelsCallback implements Callback {

    final DashboardRepository dashboardRepository;
    final String mobileNumber;
    final GetReelsRequest request;
    final String time;
    final String fileName;

    ReelsCallback(DashboardRepository dashboardRepository, String mobileNumber, GetReelsRequest request, String time, String fileName) {
        this.dashboardRepository = dashboardRepository;
        this.mobileNumber = mobileNumber;
        this.request = request;
        this.time = time;
        this.fileName = fileName;
    }
    @Override
    public void onFailure(Call call, Throwable t) {

        if (t instanceof SocketTimeoutException) {

            String result = AppConstants.buildLogLine(

                    "Timeout",
                    mobileNumber,
                    "portalapp/reels/getall", // Endpoint
                    new Gson().toJson(request),
                    time, // Start time
                    "", // Response code
                    "", // Response body
                    ""  // End time
            );

            AppUtils.logIfEnabled(result, fileName);
        }
    }


    @Override
    public void onResponse(Call call, Response response) {
        String apiCallTimeReels = DateUtils.formatNow("HH:mm:ss");
        String result = AppConstants.buildLogLine(
                "Success",
                mobileNumber,
                "portalapp/reels/getall",
                new Gson().toJson(request),
                time,
                String.valueOf(response.code()),
                (String) response.body(),
                apiCallTimeReels
        );
        AppUtils.logIfEnabled(result, fileName);
        if (response.isSuccessful()) {
            AppUtils.logMessage("DashboardImpl", "Get reels response: " + response.body());
            if (response.body() == null) {
                return;
            }

            String responseBody = (String) response.body();
            String data = "u0022";

            AppUtils.logMessage("DashboardImpl", "Before Get reels Response: " + responseBody);

            if (responseBody != null && responseBody.contains("\\u0022")) {
                String replacement = "\"";
                responseBody = responseBody.replaceAll(data, replacement);
            }

            AppUtils.logMessage("DashboardImpl", "After Get reels Response: " + responseBody);

            ErrorModel errorModel = new ErrorModel();
            Gson jsonMapper = new Gson();
            errorModel = jsonMapper.fromJson(responseBody, ErrorModel.class);

            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance()
                        .show((Activity) DashboardRepository.contextOf(dashboardRepository), errorModel.getErrorMessage());

            } else {
                try {
                    JSONArray jsonArray = new JSONArray(errorModel.getResponseData());

                    if (jsonArray.length() > 0) {
                        ArrayList<AllReelsData> mutableList = new ArrayList<>();
                        ArrayList<AllReelsData> mutableListFree = new ArrayList<>();
                        ArrayList<AllReelsData> listAll = new ArrayList<>();


                        for (int i = 0; i < jsonArray.length(); i++) {

                            AllReelsData allReelsData = new AllReelsData();
                            JSONObject object = jsonArray.getJSONObject(i);

                            if (object.has("ismonetory")) {

                                if (object.getInt("ismonetory") == 0) {

                                    if (object.has("reels_id")) {
                                        allReelsData.setReels_id(object.getString("reels_id"));
                                    }
                                    if (object.has("video_url_360")) {
                                        allReelsData.setVideo_url_360(object.getString("video_url_360"));
                                    }
                                    if (object.has("video_url_240")) {
                                        allReelsData.setVideo_url_240(object.getString("video_url_240"));
                                    }
                                    if (object.has("sort_order")) {
                                        allReelsData.setSort_order(object.getInt("sort_order"));
                                    }
                                    if (object.has("ctatitle")) {
                                        allReelsData.setCtatitle(object.getString("ctatitle"));
                                    }
                                    if (object.has("ctasubtitle")) {
                                        allReelsData.setCtasubtitle(object.getString("ctasubtitle"));
                                    }
                                    if (object.has("ctabuttontitle")) {
                                        allReelsData.setCtabuttontitle(object.getString("ctabuttontitle"));
                                    }
                                    if (object.has("servicedetailsid")) {
                                        allReelsData.setServicedetailsid(object.getString("servicedetailsid"));
                                    }
                                    if (object.has("shortcode")) {
                                        allReelsData.setShortcode(object.getString("shortcode"));
                                    }
                                    if (object.has("iswatched")) {
                                        allReelsData.setIswatched(object.getInt("iswatched"));
                                    }
                                    mutableListFree.add(allReelsData);
                                    listAll.add(allReelsData);
                                } else {
                                    if (object.has("reels_id")) {
                                        allReelsData.setReels_id(object.getString("reels_id"));
                                    }
                                    if (object.has("video_url_360")) {
                                        allReelsData.setVideo_url_360(object.getString("video_url_360"));
                                    }
                                    if (object.has("video_url_240")) {
                                        allReelsData.setVideo_url_240(object.getString("video_url_240"));
                                    }
                                    if (object.has("sort_order")) {
                                        allReelsData.setSort_order(object.getInt("sort_order"));
                                    }
                                    if (object.has("ctatitle")) {
                                        allReelsData.setCtatitle(object.getString("ctatitle"));
                                    }
                                    if (object.has("ctasubtitle")) {
                                        allReelsData.setCtasubtitle(object.getString("ctasubtitle"));
                                    }
                                    if (object.has("ctabuttontitle")) {
                                        allReelsData.setCtabuttontitle(object.getString("ctabuttontitle"));
                                    }
                                    if (object.has("servicedetailsid")) {
                                        allReelsData.setServicedetailsid(object.getString("servicedetailsid"));
                                    }
                                    if (object.has("shortcode")) {
                                        allReelsData.setShortcode(object.getString("shortcode"));
                                    }
                                    if (object.has("iswatched")) {
                                        allReelsData.setIswatched(object.getInt("iswatched"));
                                    }
                                    mutableList.add(allReelsData);
                                    listAll.add(allReelsData);
                                }

                            }
                        }

                        if (!mutableList.isEmpty()) {
                            Collections.sort(mutableList, DashboardRepository.comparatorOf(dashboardRepository));
                            DriefCaseApplication.setMonetoryReels(mutableList);
                        }

                        if (!mutableListFree.isEmpty()) {
                            Collections.sort(mutableListFree, DashboardRepository.comparatorOf(dashboardRepository));
                            DriefCaseApplication.setStepSummaries(mutableListFree);
                            DashboardRepository.viewOf(dashboardRepository).onReelsLoaded(mutableListFree);
                        }

                        if (!listAll.isEmpty()) {
                            Collections.sort(listAll, DashboardRepository.comparatorOf(dashboardRepository));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
