/*
 * Shows a heart-rate report as a scatter chart and lets the user change the time span, change the
 * activity filter or start a camera measurement. The span tabs set graphType and the filter chips
 * set filterType, and both are sent on every fetchHeartRateReport call. That method needs a user
 * id; without one it logs in through fetchReportWithLogin, and LoginCallback fetches again once an
 * id is stored. The report response goes to ReportCallback, which fills the range and date views
 * and calls the plot method for the returned span. Each plot method rewrites the one shared
 * chart's axes and data.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.model.DayHeartBeatData;
import apps.driefcase.com.model.HeartBeatReportRequest;
import apps.driefcase.com.model.LoginUserRequestModel;

import com.github.mikephil.charting.charts.ScatterChart;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;

import retrofit2.Call;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import com.github.mikephil.charting.components.XAxis;
import unnamed.LoaderManager;
import unnamed.PermissionDialog;
import com.github.mikephil.charting.formatter.ValueFormatter;
import unnamed.RsaUtility;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.google.gson.Gson;
import com.github.mikephil.charting.components.YAxis;
import androidx.core.content.ContextCompat;

/**
 * Holds the chart, the text views and the two selection fields that ReportCallback and
 * LoginCallback read or call into. Those classes reach the package-private members directly, so
 * renaming these members or making them private breaks the callbacks.
 */
public class HeartRateInsights extends AppBaseAppCompatActivity {
    /**
     * Assigned in onCreate. ReportCallback switches its visibility against noDataView: each
     * response branch shows one of the two and hides the other.
     */
    ScatterChart chart;
    /**
     * rangeValueView gets the "min - max" text, graphRangeDateView the formatted date or date
     * range, and noDataView takes the chart's place when there is nothing to plot. ReportCallback
     * writes all three, so they must be assigned before a response arrives.
     */
    TextView rangeValueView, graphRangeDateView, noDataView;
    /**
     * Created in onCreate before any listener is set, because every tab, chip and measure click
     * logs an event to this client and to the one below.
     */
    private FirebaseAnalytics firebaseAnalytics;
    private com.clevertap.android.sdk.CleverTapAPI clevertapDefaultInstance;
    /**
     * Span code sent as reportFor, one of H, D, W, M or Y, set by the tab selectors. The default M
     * is what the first fetch in onCreate sends. Which plot method draws the result depends on the
     * ReportFor value that comes back, not on this field.
     */
    String graphType = "M";
    /**
     * Activity filter sent with every fetch: All, Resting, Exercising or Stressed. It is kept when
     * the span changes, so switching tabs refetches with the chip that is already selected.
     */
    String filterType = "All";

    /**
     * Single-entry array, so index 0 serves the permission check and the whole array serves
     * requestPermissions.
     */
    private static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA};
    /**
     * Matched in onRequestPermissionsResult to recognise the camera request made by
     * onMeasureNowClicked; results with any other code are passed to super and otherwise ignored.
     */
    private static final int requestCode = 2005;
    /**
     * Compares MinValue strings as parsed ints, so "9" orders below "60" numerically rather than
     * as text. A value that does not parse throws NumberFormatException, which ReportCallback's
     * catch turns into the no-data view.
     */
    static final Comparator<DayHeartBeatData> minValueComparator = (DayHeartBeatData t, DayHeartBeatData t1) -> Integer.compare(Integer.parseInt(t.getMinValue()), Integer.parseInt(t1.getMinValue()));
    /**
     * Same comparison for MaxValue. ReportCallback sorts with this comparator last, which leaves
     * the entry with the largest maximum at the end of the list.
     */
    static final Comparator<DayHeartBeatData> maxValueComparator = (DayHeartBeatData t, DayHeartBeatData t1) -> Integer.compare(Integer.parseInt(t.getMaxValue()), Integer.parseInt(t1.getMaxValue()));

    /**
     * Requests the report for a filter (activity) and span (reportFor). The user id comes from the
     * tracking id when it is non-null and non-empty, otherwise from the app user id. If that is
     * null or empty, the login flow runs instead and later calls this method again. Example:
     * tracking id "" and app user id null give "", so fetchReportWithLogin runs with the same two
     * arguments.
     */
    void fetchHeartRateReport(String activity, String reportFor) {
        HeartBeatReportRequest requestModel = new HeartBeatReportRequest();
        String userUuId = DriefCaseApplication.getTrackingId();
        if (userUuId != null) {
            if (userUuId.isEmpty()) {
                userUuId = DriefCaseApplication.getAppUserId();
            }
        } else {
            userUuId = DriefCaseApplication.getAppUserId();
        }
        // Null is mapped to an empty string so that the single isEmpty test below decides between
        // fetching and logging in.
        if (userUuId == null) {
            userUuId = "";
        }
        if (!userUuId.isEmpty()) {
            requestModel.setUserID(userUuId);
            requestModel.setActivity(activity);
            requestModel.setReportFor(reportFor);
            // Logs the request body, built from the same model that is sent, as JSON.
            AppUtils.logMessage("HeartRateInsights", "Get heart rate report request: " + new Gson().toJson(requestModel));
            // Show progress loader
            LoaderManager.getInstance().show();
            // The request is built inside the token callback so it uses the token delivered there.
            // ReportCallback hides the loader shown above in both onResponse and onFailure, so
            // once the call is enqueued the loader is cleared on every outcome.
            AuthTokenManager authManager = new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> {
                Call<String> heartRateReport = ApiClient.getClient("").getService("").getHeartBeatReport(authToken, AppUtils.buildLogStreamName(), requestModel);
                // ReportCallback keeps this activity so it can update its views and call its plot
                // methods when the response arrives.
                heartRateReport.enqueue(new ReportCallback(this));
            });
            authManager.refreshToken();
        } else {
            // The filter and span are passed through LoginCallback so the retried fetch asks for
            // what the user selected, not for the field defaults.
            fetchReportWithLogin(activity, reportFor);
        }
    }

    /**
     * Underlines the Year tab and colours it blue, clears the background and greys the text of the
     * other four tabs, stores Y and refetches with the current filter. The tapped tab is the first
     * argument, as in the other span selectors. This tab is hidden in onCreate.
     */
    private void selectYearGraph(TextView tvYear, TextView tvHour, TextView tvDay, TextView tvWeek, TextView tvMonth, View view) {
        firebaseAnalytics.logEvent("hr_insights_year_graph_loaded", new Bundle());
        clevertapDefaultInstance.pushEvent("Heart Rate Insights Year Graph Loaded");
        // Stored before the fetch so this request, and any later filter click, uses the new span.
        graphType = "Y";
        tvYear.setBackground(getResources().getDrawable(R.drawable.bg_blue_bottom_line2));
        tvYear.setTextColor(getResources().getColor(R.color.blue_177ED1));
        tvHour.setBackground(null);
        tvHour.setTextColor(getResources().getColor(R.color.gray_666666));
        tvDay.setBackground(null);
        tvDay.setTextColor(getResources().getColor(R.color.gray_666666));
        tvWeek.setBackground(null);
        tvWeek.setTextColor(getResources().getColor(R.color.gray_666666));
        tvMonth.setBackground(null);
        tvMonth.setTextColor(getResources().getColor(R.color.gray_666666));
        fetchHeartRateReport(filterType, graphType);
    }

    /**
     * Stores All, refetches with the current span, gives the All chip the filled rounded
     * background and gives the other three the bordered one. Here the selected chip is the first
     * TextView argument. In the Resting, Exercising and Stressed selectors it is the last, and the
     * onCreate listeners pass the views to match.
     */
    private void selectAllFilter(TextView tvAll, TextView tvResting, TextView tvExercising, TextView tvStressed, View view) {
        firebaseAnalytics.logEvent("hr_insights_graph_btn_all_clicked", new Bundle());
        clevertapDefaultInstance.pushEvent("Heart Rate Insights Graph Button All Clicked");
        // The field must change as well as the request argument, so that later span changes keep
        // sending All.
        filterType = "All";
        fetchHeartRateReport("All", graphType);
        tvAll.setBackground(getResources().getDrawable(R.drawable.light_blue_bg_rounded_corners));
        tvResting.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvExercising.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvStressed.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));

    }

    /**
     * Stores Resting, refetches with the current span and highlights the Resting chip, which is
     * the last TextView argument here. The other three chips get the bordered background.
     */
    private void selectRestingFilter(TextView tvAll, TextView tvExercising, TextView tvStressed, TextView tvResting, View view) {
        firebaseAnalytics.logEvent("hr_insights_graph_btn_resting_clicked", new Bundle());
        clevertapDefaultInstance.pushEvent("Heart Rate Insights Graph Button Resting Clicked");
        // Kept in the field so the next span change still filters by Resting.
        filterType = "Resting";
        fetchHeartRateReport("Resting", graphType);
        tvAll.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvExercising.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvStressed.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvResting.setBackground(getResources().getDrawable(R.drawable.light_blue_bg_rounded_corners));
    }

    /**
     * Stores Exercising, refetches with the current span and highlights the Exercising chip,
     * passed as the last TextView argument, leaving the other three with the bordered background.
     */
    private void selectExercisingFilter(TextView tvResting, TextView tvAll, TextView tvStressed, TextView tvExercising, View view) {
        firebaseAnalytics.logEvent("hr_insights_graph_btn_exercising_clicked", new Bundle());
        clevertapDefaultInstance.pushEvent("Heart Rate Insights Graph Button Exercising Clicked");
        filterType = "Exercising";
        fetchHeartRateReport("Exercising", graphType);
        tvResting.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvAll.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvStressed.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvExercising.setBackground(getResources().getDrawable(R.drawable.light_blue_bg_rounded_corners));


    }

    /**
     * Stores Stressed, refetches with the current span and highlights the Stressed chip, again the
     * last TextView argument, while the other three chips are reset.
     */
    private void selectStressedFilter(TextView tvResting, TextView tvExercising, TextView tvAll, TextView tvStressed, View view) {
        firebaseAnalytics.logEvent("hr_insights_graph_btn_stressed_clicked", new Bundle());
        clevertapDefaultInstance.pushEvent("Heart Rate Insights Graph Button Stressed Clicked");
        filterType = "Stressed";
        fetchHeartRateReport("Stressed", graphType);
        tvResting.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvExercising.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvAll.setBackground(getResources().getDrawable(R.drawable.transparent_bg_blue_border));
        tvStressed.setBackground(getResources().getDrawable(R.drawable.light_blue_bg_rounded_corners));

    }

    /**
     * Selects span H and refetches with the current filter. The tapped tab is the first argument
     * and the other four are reset to no background and gray text.
     */
    private void selectHourGraph(TextView tvHour, TextView tvDay, TextView tvWeek, TextView tvMonth, TextView tvYear, View view) {
        firebaseAnalytics.logEvent("hr_insights_hour_graph_loaded", new Bundle());
        clevertapDefaultInstance.pushEvent("Heart Rate Insights Hour Graph Loaded");
        graphType = "H";
        tvHour.setBackground(getResources().getDrawable(R.drawable.bg_blue_bottom_line2));
        tvHour.setTextColor(getResources().getColor(R.color.blue_177ED1));
        tvDay.setBackground(null);
        tvDay.setTextColor(getResources().getColor(R.color.gray_666666));
        tvWeek.setBackground(null);
        tvWeek.setTextColor(getResources().getColor(R.color.gray_666666));
        tvMonth.setBackground(null);
        tvMonth.setTextColor(getResources().getColor(R.color.gray_666666));
        tvYear.setBackground(null);
        tvYear.setTextColor(getResources().getColor(R.color.gray_666666));
        fetchHeartRateReport(filterType, graphType);
    }

    /**
     * Selects span D and refetches with the current filter, highlighting the tapped tab passed
     * first and resetting the rest.
     */
    private void selectDayGraph(TextView tvDay, TextView tvHour, TextView tvWeek, TextView tvMonth, TextView tvYear, View view) {
        firebaseAnalytics.logEvent("hr_insights_day_graph_loaded", new Bundle());
        clevertapDefaultInstance.pushEvent("Heart Rate Insights Day Graph Loaded");
        graphType = "D";
        tvDay.setBackground(getResources().getDrawable(R.drawable.bg_blue_bottom_line2));
        tvDay.setTextColor(getResources().getColor(R.color.blue_177ED1));
        tvHour.setBackground(null);
        tvHour.setTextColor(getResources().getColor(R.color.gray_666666));
        tvWeek.setBackground(null);
        tvWeek.setTextColor(getResources().getColor(R.color.gray_666666));
        tvMonth.setBackground(null);
        tvMonth.setTextColor(getResources().getColor(R.color.gray_666666));
        tvYear.setBackground(null);
        tvYear.setTextColor(getResources().getColor(R.color.gray_666666));
        fetchHeartRateReport(filterType, graphType);
    }

    /**
     * Selects span W and refetches with the current filter, with the same highlight and reset as
     * the other span selectors.
     */
    private void selectWeekGraph(TextView tvWeek, TextView tvHour, TextView tvDay, TextView tvMonth, TextView tvYear, View view) {
        firebaseAnalytics.logEvent("hr_insights_week_graph_loaded", new Bundle());
        clevertapDefaultInstance.pushEvent("Heart Rate Insights Week Graph Loaded");
        graphType = "W";
        tvWeek.setBackground(getResources().getDrawable(R.drawable.bg_blue_bottom_line2));
        tvWeek.setTextColor(getResources().getColor(R.color.blue_177ED1));
        tvHour.setBackground(null);
        tvHour.setTextColor(getResources().getColor(R.color.gray_666666));
        tvDay.setBackground(null);
        tvDay.setTextColor(getResources().getColor(R.color.gray_666666));
        tvMonth.setBackground(null);
        tvMonth.setTextColor(getResources().getColor(R.color.gray_666666));
        tvYear.setBackground(null);
        tvYear.setTextColor(getResources().getColor(R.color.gray_666666));
        fetchHeartRateReport(filterType, graphType);
    }

    /**
     * Selects span M, the same value as the field's default, and refetches with the current
     * filter.
     */
    private void selectMonthGraph(TextView tvMonth, TextView tvHour, TextView tvDay, TextView tvWeek, TextView tvYear, View view) {
        firebaseAnalytics.logEvent("hr_insights_month_graph_loaded", new Bundle());
        clevertapDefaultInstance.pushEvent("Heart Rate Insights Month Graph Loaded");
        graphType = "M";
        tvMonth.setBackground(getResources().getDrawable(R.drawable.bg_blue_bottom_line2));
        tvMonth.setTextColor(getResources().getColor(R.color.blue_177ED1));
        tvHour.setBackground(null);
        tvHour.setTextColor(getResources().getColor(R.color.gray_666666));
        tvDay.setBackground(null);
        tvDay.setTextColor(getResources().getColor(R.color.gray_666666));
        tvWeek.setBackground(null);
        tvWeek.setTextColor(getResources().getColor(R.color.gray_666666));
        tvYear.setBackground(null);
        tvYear.setTextColor(getResources().getColor(R.color.gray_666666));
        fetchHeartRateReport(filterType, graphType);
    }

    /**
     * Plots one point per list element at x = 1, 2, ..., n, using the average as y. Each ForValue
     * is relabelled from yyyy-MM-dd to dd-MMM. ReportCallback uses this for a Month report and
     * calls it before sorting, so points keep the server's order. Example: averages "72" and "80"
     * give points (1, 72) and (2, 80).
     */
    void plotDaysBars(ArrayList<DayHeartBeatData> heartBeatDataList) {
        ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            // Float.parseFloat throws on a non-numeric average, and that exception reaches
            // ReportCallback's catch. Starting x at 1 together with the 0.5 axis minimum leaves
            // half a unit of margin before the first point.
            entries.add(new com.github.mikephil.charting.data.BarEntry(i + 1, Float.parseFloat(heartBeatDataList.get(i).getAverageValue())));

        }


        ArrayList<String> xAxisLabels = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            xAxisLabels.add(AppConstants.reformatDate(heartBeatDataList.get(i).getForValue(), "yyyy-MM-dd", "dd-MMM"));
        }
        // Pads the labels to n + 1 entries to match the forced label count below, so the extra
        // label position gets a blank text.
        xAxisLabels.add("");
        final ArrayList<String> labels = xAxisLabels;

        XAxis xLabels = chart.getXAxis();
        // More than five points tilts the labels by -45 degrees so a long row of dates fits; five
        // or fewer stay horizontal. The angle is set on every call because the chart and its axis
        // are shared by all plot methods.
        if (heartBeatDataList.size() > 5) {
            xLabels.setLabelRotationAngle(-45);
        } else {
            xLabels.setLabelRotationAngle(0);
        }
        xLabels.enableGridDashedLine(10, 10, 0);
        xLabels.setTextColor(Color.BLACK);
        xLabels.setTextSize(14);
        xLabels.setDrawAxisLine(true);
        xLabels.setAxisLineColor(Color.BLACK);
        xLabels.setDrawGridLines(true);
        xLabels.setGranularity(1f);
        xLabels.setGranularityEnabled(true);
        // With n points the axis runs from 0.5 to n + 0.5 and n + 1 labels are forced, so labels
        // sit one unit apart. Example: n = 3 gives 0.5, 1.5, 2.5 and 3.5, which the formatter
        // truncates to indices 0 to 3; index 3 is the padding label.
        xLabels.setAxisMinimum(0.5f);
        xLabels.setAxisMaximum(entries.size() + 0.5f);
        xLabels.setLabelCount(xAxisLabels.size(), true);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setXOffset(0f);
        xLabels.setYOffset(0f);
        xLabels.setCenterAxisLabels(true);

        YAxis yPrice = chart.getAxisLeft();
        // Fixed 0 to 220 scale with four forced labels at 0, about 73, about 147 and 220. The y
        // range does not adapt to the data and is the same for every span.
        yPrice.setAxisMinimum(0.0f);
        yPrice.setTextColor(Color.BLACK);
        yPrice.setTextSize(14);
        yPrice.setAxisMaximum(220f);
        yPrice.setGranularity(1f);
        yPrice.setGranularityEnabled(true);
        yPrice.setEnabled(true);
        yPrice.setDrawLabels(true);
        yPrice.setDrawAxisLine(true);
        yPrice.setDrawGridLines(true);
        yPrice.setLabelCount(4, true);
        yPrice.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);


        xLabels.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                // Truncates the axis value to a list index. An index outside the list throws; the
                // exception is logged and an empty label is returned, so drawing carries on.
                int index = (int) value;
                try {

                    return labels.get(index);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
                return "";
            }
        });
        // Only the left axis is drawn. The right one is disabled on each call, along with the
        // settings shared with the other plot methods.
        chart.getAxisRight().setEnabled(false);
        // Create dataset and data
        ScatterDataSet dataSet = new ScatterDataSet(new ArrayList<com.github.mikephil.charting.data.Entry>(entries), "Days");
        // BarEntry extends Entry, so the bar entries are copied into an Entry list and drawn as
        // scatter points. The dataset name is never displayed because the legend is disabled
        // below.
        dataSet.setColor(getResources().getColor(R.color.theme_blue));
        dataSet.setFormSize(15f);
        dataSet.setDrawValues(true);
        // Point labels show the value truncated toward zero, for example 72.6 is shown as "72".
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }

        });
        dataSet.setValueTextSize(12f);


        ScatterData chartData = new ScatterData(dataSet);
        chart.setData(chartData);
        // Zoom and pinch are off. animateXY(0, 1000) animates only along y, over one second.
        chart.setScaleEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.animateXY(0, 1000);
        chart.setDrawGridBackground(true);
        // Setting new data and these options on the shared chart replaces whatever an earlier span
        // drew, and invalidate then redraws it.
        chart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));

        // Refresh the chart
        chart.invalidate();
    }

    /**
     * Same chart layout as plotDaysBars, used by ReportCallback for a Day report. ForValue is read
     * as HH and shown as hh a, for example "14" becomes "02 PM" in an English locale. Points are
     * placed at x = 1 to n in list order.
     */
    void plotHoursBars(ArrayList<DayHeartBeatData> heartBeatDataList) {
        ArrayList<String> xAxisLabels = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            xAxisLabels.add(AppConstants.reformatDate(heartBeatDataList.get(i).getForValue(), "HH", "hh a"));
        }
        // Padding label so the n + 1 forced labels have n + 1 texts, the last one blank.
        xAxisLabels.add("");
        final ArrayList<String> labels = xAxisLabels;
        // Entries are built after the labels here. Both loops only read the list, so this order
        // has no effect on the result.
        ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            entries.add(new com.github.mikephil.charting.data.BarEntry(i + 1, Float.parseFloat(heartBeatDataList.get(i).getAverageValue())));

        }

        XAxis xLabels = chart.getXAxis();
        if (heartBeatDataList.size() > 5) {
            xLabels.setLabelRotationAngle(-45);
        } else {
            xLabels.setLabelRotationAngle(0);
        }
        xLabels.enableGridDashedLine(10, 10, 0);
        xLabels.setTextColor(Color.BLACK);
        xLabels.setTextSize(14);
        xLabels.setDrawAxisLine(true);
        xLabels.setAxisLineColor(Color.BLACK);
        xLabels.setDrawGridLines(true);
        // Granularity is enabled with the axis's own step value, while the other plot methods set
        // the step to 1 first.
        xLabels.setGranularityEnabled(true);
        xLabels.setAxisMinimum(0.5f);
        xLabels.setAxisMaximum(entries.size() + 0.5f);
        xLabels.setLabelCount(xAxisLabels.size(), true);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setXOffset(0f);
        xLabels.setYOffset(0f);
        xLabels.setCenterAxisLabels(true);

        YAxis yPrice = chart.getAxisLeft();
        yPrice.setAxisMinimum(0.0f);
        yPrice.setTextColor(Color.BLACK);
        yPrice.setTextSize(14);
        yPrice.setAxisMaximum(220f);
        yPrice.setGranularity(1f);
        yPrice.setGranularityEnabled(true);
        yPrice.setEnabled(true);
        yPrice.setDrawLabels(true);
        yPrice.setDrawAxisLine(true);
        yPrice.setDrawGridLines(true);
        yPrice.setLabelCount(4, true);
        yPrice.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);


        // Same truncating formatter as in plotDaysBars: an out-of-range index is caught, logged
        // and shown as an empty label.
        xLabels.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                int index = (int) value;
                try {
                    return labels.get(index);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
                return "";
            }
        });
        // Right axis hidden, leaving the 0 to 220 left axis set above.
        chart.getAxisRight().setEnabled(false);
        // Create dataset and data
        ScatterDataSet dataSet = new ScatterDataSet(new ArrayList<com.github.mikephil.charting.data.Entry>(entries), "Hours");
        dataSet.setColor(getResources().getColor(R.color.theme_blue));
        dataSet.setFormSize(15f);
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }

        });
        dataSet.setValueTextSize(12f);


        ScatterData chartData = new ScatterData(dataSet);
        chart.setData(chartData);
        chart.setScaleEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.animateXY(0, 1000);
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));
        // Refresh the chart
        chart.invalidate();
    }

    /**
     * Used by ReportCallback for an Hour report. ForValue is read as HH:mm and shown as hh:mm a.
     * Unlike the other plot methods, the formatter checks the index against the list size before
     * reading, and the x axis also gets half-unit space values at both ends.
     */
    void plotHourlyBars(ArrayList<DayHeartBeatData> heartBeatDataList) {

        ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            // Points again start at x = 1 in list order, so the caller must pass the list before
            // any sorting.
            entries.add(new com.github.mikephil.charting.data.BarEntry(i + 1, Float.parseFloat(heartBeatDataList.get(i).getAverageValue())));

        }

        ArrayList<String> xAxisLabels = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            // A ForValue that does not match HH:mm is handed to AppConstants.reformatDate, and
            // whatever that returns becomes the label.
            xAxisLabels.add(AppConstants.reformatDate(heartBeatDataList.get(i).getForValue(), "HH:mm", "hh:mm a"));
        }
        // The blank padding label pairs with setLabelCount(xAxisLabels.size(), true), as in the
        // other plot methods.
        xAxisLabels.add("");
        final ArrayList<String> labels = xAxisLabels;

        XAxis xLabels = chart.getXAxis();
        if (heartBeatDataList.size() > 5) {
            xLabels.setLabelRotationAngle(-45);
        } else {
            xLabels.setLabelRotationAngle(0);
        }
        xLabels.enableGridDashedLine(10, 10, 0);
        xLabels.setTextColor(Color.BLACK);
        xLabels.setTextSize(14);
        xLabels.setDrawAxisLine(true);
        xLabels.setAxisLineColor(Color.BLACK);
        xLabels.setDrawGridLines(true);
        xLabels.setGranularity(1f);
        xLabels.setGranularityEnabled(true);
        xLabels.setAxisMinimum(0.5f);
        xLabels.setAxisMaximum(entries.size() + 0.5f);
        xLabels.setLabelCount(xAxisLabels.size(), true);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setXOffset(0f);
        xLabels.setYOffset(0f);
        xLabels.setCenterAxisLabels(true);
        xLabels.setSpaceMin(0.5f);
        xLabels.setSpaceMax(0.5f);

        YAxis yPrice = chart.getAxisLeft();
        yPrice.setAxisMinimum(0.0f);
        yPrice.setTextColor(Color.BLACK);
        yPrice.setTextSize(14);
        yPrice.setAxisMaximum(220f);
        yPrice.setGranularity(1f);
        yPrice.setGranularityEnabled(true);
        yPrice.setEnabled(true);
        yPrice.setDrawLabels(true);
        yPrice.setDrawAxisLine(true);
        yPrice.setDrawGridLines(true);
        yPrice.setLabelCount(4, true);
        yPrice.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);


        xLabels.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                int index = (int) value;
                try {
                    // An index at or past the list size returns an empty label without throwing.
                    // Only other failures reach the catch.
                    if (index < labels.size()) {
                        return labels.get(index);
                    }
                    return "";
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
                return "";
            }
        });
        chart.getAxisRight().setEnabled(false);
        // Create dataset and data
        ScatterDataSet dataSet = new ScatterDataSet(new ArrayList<com.github.mikephil.charting.data.Entry>(entries), "Week");
        // The dataset name is not shown because the legend is turned off below.
        dataSet.setColor(getResources().getColor(R.color.theme_blue));
        dataSet.setFormSize(15f);
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }

        });
        dataSet.setValueTextSize(12f);


        ScatterData chartData = new ScatterData(dataSet);
        chart.setData(chartData);
        chart.setScaleEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.animateXY(0, 1000);
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));
        // Refresh the chart
        chart.invalidate();
    }

    /**
     * Shown after the camera request is denied. The positive button opens this app's system
     * settings page, using a package URI built from the current package name, so the user can
     * grant the camera there. The negative handler does nothing.
     */
    private void showPermissionDeniedDialog() {
        new PermissionDialog(this, new DialogCallback() {
            @Override
            public void onPositive() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Settings.ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI naming the app
                // whose details page should open.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onNegative() {
            }
        }, getString(R.string.missing_permission), getString(R.string.camera_permission_warning), getString(R.string.settings), getString(R.string.not_now)).show();
    }

    /**
     * Used by ReportCallback for a Year report. ForValue is read as yyyy-MM and labelled with the
     * short month name (MMM), with one point per element at x = 1 to n.
     */
    void plotMonthsBars(ArrayList<DayHeartBeatData> heartBeatDataList) {
        ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            entries.add(new com.github.mikephil.charting.data.BarEntry(i + 1, Float.parseFloat(heartBeatDataList.get(i).getAverageValue())));

        }


        ArrayList<String> xAxisLabels = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            xAxisLabels.add(AppConstants.reformatDate(heartBeatDataList.get(i).getForValue(), "yyyy-MM", "MMM"));
        }
        // Padding label for the forced n + 1 label positions.
        xAxisLabels.add("");
        final ArrayList<String> labels = xAxisLabels;

        XAxis xLabels = chart.getXAxis();
        if (heartBeatDataList.size() > 5) {
            xLabels.setLabelRotationAngle(-45);
        } else {
            xLabels.setLabelRotationAngle(0);
        }
        xLabels.enableGridDashedLine(10, 10, 0);
        xLabels.setTextColor(Color.BLACK);
        xLabels.setTextSize(14);
        xLabels.setDrawAxisLine(true);
        xLabels.setAxisLineColor(Color.BLACK);
        xLabels.setDrawGridLines(true);
        // Step of 1 so the axis does not place labels between the integer x positions of the
        // points.
        xLabels.setGranularity(1f);
        xLabels.setGranularityEnabled(true);
        xLabels.setAxisMinimum(0.5f);
        xLabels.setAxisMaximum(entries.size() + 0.5f);
        xLabels.setLabelCount(xAxisLabels.size(), true);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setXOffset(0f);
        xLabels.setYOffset(0f);
        xLabels.setCenterAxisLabels(true);

        YAxis yPrice = chart.getAxisLeft();
        yPrice.setAxisMinimum(0.0f);
        yPrice.setTextColor(Color.BLACK);
        yPrice.setTextSize(14);
        yPrice.setAxisMaximum(220f);
        yPrice.setGranularity(1f);
        yPrice.setGranularityEnabled(true);
        yPrice.setEnabled(true);
        yPrice.setDrawLabels(true);
        yPrice.setDrawAxisLine(true);
        yPrice.setDrawGridLines(true);
        yPrice.setLabelCount(4, true);
        yPrice.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);


        // Same truncating formatter as the other plot methods.
        xLabels.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                int index = (int) value;
                try {
                    return labels.get(index);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
                return "";
            }
        });
        chart.getAxisRight().setEnabled(false);
        // Create dataset and data
        ScatterDataSet dataSet = new ScatterDataSet(new ArrayList<com.github.mikephil.charting.data.Entry>(entries), "Months");
        dataSet.setColor(getResources().getColor(R.color.theme_blue));
        dataSet.setFormSize(15f);
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }

        });
        dataSet.setValueTextSize(12f);


        ScatterData chartData = new ScatterData(dataSet);
        chart.setData(chartData);
        chart.setScaleEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.animateXY(0, 1000);
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));

        // Refresh the chart
        chart.invalidate();
    }

    /**
     * Used by ReportCallback for a Week report. Apart from the dataset name, the axis setup, the
     * yyyy-MM-dd to dd-MMM labels and the styling match plotDaysBars.
     */
    void plotWeekBars(ArrayList<DayHeartBeatData> heartBeatDataList) {
        ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            entries.add(new com.github.mikephil.charting.data.BarEntry(i + 1, Float.parseFloat(heartBeatDataList.get(i).getAverageValue())));

        }


        ArrayList<String> xAxisLabels = new ArrayList<>();
        for (int i = 0; i < heartBeatDataList.size(); i++) {
            // Week entries use the same yyyy-MM-dd ForValue format as the month-span points.
            xAxisLabels.add(AppConstants.reformatDate(heartBeatDataList.get(i).getForValue(), "yyyy-MM-dd", "dd-MMM"));
        }
        xAxisLabels.add("");
        final ArrayList<String> labels = xAxisLabels;

        XAxis xLabels = chart.getXAxis();
        if (heartBeatDataList.size() > 5) {
            xLabels.setLabelRotationAngle(-45);
        } else {
            xLabels.setLabelRotationAngle(0);
        }
        xLabels.enableGridDashedLine(10, 10, 0);
        xLabels.setTextColor(Color.BLACK);
        xLabels.setTextSize(14);
        xLabels.setDrawAxisLine(true);
        xLabels.setAxisLineColor(Color.BLACK);
        xLabels.setDrawGridLines(true);
        xLabels.setGranularity(1f);
        xLabels.setGranularityEnabled(true);
        xLabels.setAxisMinimum(0.5f);
        xLabels.setAxisMaximum(entries.size() + 0.5f);
        xLabels.setLabelCount(xAxisLabels.size(), true);
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setXOffset(0f);
        xLabels.setYOffset(0f);
        xLabels.setCenterAxisLabels(true);

        YAxis yPrice = chart.getAxisLeft();
        yPrice.setAxisMinimum(0.0f);
        yPrice.setTextColor(Color.BLACK);
        yPrice.setTextSize(14);
        yPrice.setAxisMaximum(220f);
        yPrice.setGranularity(1f);
        yPrice.setGranularityEnabled(true);
        yPrice.setEnabled(true);
        yPrice.setDrawLabels(true);
        yPrice.setDrawAxisLine(true);
        yPrice.setDrawGridLines(true);
        yPrice.setLabelCount(4, true);
        yPrice.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);


        xLabels.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                int index = (int) value;
                try {
                    return labels.get(index);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
                return "";
            }
        });
        chart.getAxisRight().setEnabled(false);
        // Create dataset and data
        ScatterDataSet dataSet = new ScatterDataSet(new ArrayList<com.github.mikephil.charting.data.Entry>(entries), "Week");
        dataSet.setColor(getResources().getColor(R.color.theme_blue));
        dataSet.setFormSize(15f);
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }

        });
        dataSet.setValueTextSize(12f);


        ScatterData chartData = new ScatterData(dataSet);
        chart.setData(chartData);
        chart.setScaleEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.animateXY(0, 1000);
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));

        // Refresh the chart
        chart.invalidate();
    }

    /**
     * Opens HeartRateMonitor immediately when the camera permission is already granted. Otherwise
     * it requests the permission, and onRequestPermissionsResult opens the monitor or shows the
     * settings dialog depending on the answer.
     */
    public void onMeasureNowClicked() {
        if (ContextCompat.checkSelfPermission(HeartRateInsights.this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HeartRateInsights.this, cameraPermissions, HeartRateInsights.requestCode);
        } else {
            Intent intent = new Intent(HeartRateInsights.this, HeartRateMonitor.class);
            startActivity(intent);
        }
    }

    /**
     * Logs in with the stored mobile number to get a user id; LoginCallback then stores the id and
     * calls fetchHeartRateReport again with the same activity and reportFor. The body is the
     * model's JSON, RSA-encrypted with the certificate key. If encryption returns null, API 26 and
     * later send a Base64 form with a non-empty encoding type, and older versions switch to the
     * plain loginUser call.
     */
    public void fetchReportWithLogin(String activity, String reportFor) {
        LoginUserRequestModel loginModel = new LoginUserRequestModel();
        loginModel.setMobileNumber(DriefCaseApplication.getMobileNumber());
        String encryptedText = RsaUtility.encryptRsa(new Gson().toJson(loginModel), DriefCaseApplication.getCertificateKey());
        // Tells LoginCallback whether the response must be decrypted and chooses which call is
        // enqueued. It stays true for the Base64 fallback.
        boolean isEncrypted = true;
        String encodingType = "";
        if (encryptedText == null) {
            // java.util.Base64 exists only from API 26, hence the version check. Padding "=" is
            // replaced by the text EQUAL, so an encoded value ending in "==" ends in "EQUALEQUAL".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Fall back to a Base64 payload when encryption is not available
                encryptedText = Base64.getEncoder().encodeToString(new Gson().toJson(loginModel).getBytes()).replaceAll("=", "EQUAL");
                encodingType = "basedfc";
            } else {
                // With no encryption and no Base64 available, encryptedText stays null and the
                // plain-model call is used instead.
                isEncrypted = false;
            }
        }
        // Lambdas can capture only effectively final locals, so the reassigned values are copied
        // into finals before the token callback uses them.
        String finalEncryptedText = encryptedText;
        String finalEncodingType = encodingType;
        // Show progress loader
        LoaderManager.getInstance().show();
        boolean finalIsEncrypted = isEncrypted;
        AuthTokenManager authManager = new AuthTokenManager(this, (authToken, errorCode, errorMessage) -> {
            // The key is the mobile number, an underscore and the current day and month as ddMM.
            // It is computed when the token arrives, not when this method starts.
            String loginKey = loginModel.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
            Call<String> encryptedLoginCall = CmApiFactory.getClient("https://login.records.example/").getService("").loginUserEncrypted(authToken, loginKey, finalEncodingType, "5.77", "Android", finalEncryptedText);
            // Both calls are built, but only loginCall is enqueued. A Retrofit Call sends nothing
            // until it is executed or enqueued, so the other call makes no request.
            Call<String> loginCall = finalIsEncrypted ? encryptedLoginCall : CmApiFactory.getClient("https://login.records.example/").getService("").loginUser(authToken, loginKey, loginModel);

            // LoginCallback hides the loader shown above on both response and failure.
            loginCall.enqueue(new LoginCallback(this, finalIsEncrypted, activity, reportFor));
        });
        authManager.refreshToken();
    }

    /**
     * Inflates the layout, applies the app font, registers this activity as the application's host
     * context, creates both analytics clients and starts the first fetch. It then looks up the
     * views and wires the back, measure, filter and span listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_insights);
        AppConstants.applyFontRecursively(findViewById(R.id.parent));
        // Registered before the first fetch, which runs through the application's shared helpers.
        DriefCaseApplication.setHostContext(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        clevertapDefaultInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
        // The first fetch uses the field defaults, filter All and span M. The views ReportCallback
        // writes are looked up below, before any response can be delivered on the main thread.
        fetchHeartRateReport(filterType, graphType);
        Button measureHrNowButton = findViewById(R.id.measureHrNow);
        chart = findViewById(R.id.graphChart);
        ImageButton backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(view -> onBackPressed());
        noDataView = findViewById(R.id.noDataAvailable);
        // Permission handling runs first, then the click is logged to both analytics clients.
        measureHrNowButton.setOnClickListener((View i) -> {
            onMeasureNowClicked();
            firebaseAnalytics.logEvent("hr_insights_btn_measure_now_clicked", new Bundle());
            clevertapDefaultInstance.pushEvent("Heart Rate Insights Button Measure Now Clicked");
        });

        TextView tvAll = findViewById(R.id.tvAll);
        TextView tvResting = findViewById(R.id.tvResting);
        TextView tvExercising = findViewById(R.id.tvExercising);
        TextView tvStressed = findViewById(R.id.tvStressed);
        rangeValueView = findViewById(R.id.tvRangeValue);
        graphRangeDateView = findViewById(R.id.tvGraphRangeDate);

        TextView tvHour = findViewById(R.id.tvHour);
        TextView tvDay = findViewById(R.id.tvDay);
        TextView tvWeek = findViewById(R.id.tvWeek);
        TextView tvMonth = findViewById(R.id.tvMonth);
        TextView tvYear = findViewById(R.id.tvYear);
        // Hiding the Year tab leaves Hour, Day, Week and Month as the selectable spans.
        tvYear.setVisibility(View.GONE);

        // Each filter listener passes the chips in the order its selector expects: All first for
        // selectAllFilter, and the tapped chip last for the other three.
        tvAll.setOnClickListener((View view) -> selectAllFilter(tvAll, tvResting, tvExercising, tvStressed, view));
        tvResting.setOnClickListener((View view) -> selectRestingFilter(tvAll, tvExercising, tvStressed, tvResting, view));
        tvExercising.setOnClickListener((View view) -> selectExercisingFilter(tvResting, tvAll, tvStressed, tvExercising, view));
        tvStressed.setOnClickListener((View view) -> selectStressedFilter(tvResting, tvExercising, tvAll, tvStressed, view));

        // For every span listener the tapped tab is the first argument, and the remaining four are
        // the ones reset.
        tvHour.setOnClickListener((View view) -> selectHourGraph(tvHour, tvDay, tvWeek, tvMonth, tvYear, view));
        tvDay.setOnClickListener((View view) -> selectDayGraph(tvDay, tvHour, tvWeek, tvMonth, tvYear, view));
        tvWeek.setOnClickListener((View view) -> selectWeekGraph(tvWeek, tvHour, tvDay, tvMonth, tvYear, view));
        tvMonth.setOnClickListener((View view) -> selectMonthGraph(tvMonth, tvHour, tvDay, tvWeek, tvYear, view));
        tvYear.setOnClickListener((View view) -> selectYearGraph(tvYear, tvHour, tvDay, tvWeek, tvMonth, view));
    }

    /**
     * Acts only on this screen's camera request code when the result array is non-empty. An empty
     * array, as for an interrupted request, changes nothing. A granted result opens
     * HeartRateMonitor; a denied one shows the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == HeartRateInsights.requestCode && iArr.length > 0) {
            if (iArr[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(HeartRateInsights.this, HeartRateMonitor.class);
                startActivity(intent);
            } else {
                showPermissionDeniedDialog();
            }
        }
    }
}
