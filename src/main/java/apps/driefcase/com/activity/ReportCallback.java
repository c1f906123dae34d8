/*
 * Turns the heart-rate report response into chart and text updates on HeartRateInsights. An error
 * flag or a null Result shows a toast and the no-data view. Otherwise the Result's ReportFor value
 * picks one of the Hour, Day, Week, Month or Year branches, and each keeps the points whose
 * average is not "00". Each branch then shows the date or date range, calls one of the activity's
 * plot methods, and writes the lowest minimum and highest maximum. A failure, an unsuccessful or
 * empty response, or any parse error hides the chart and shows the no-data view.
 */
package apps.driefcase.com.activity;

import android.view.View;

import apps.driefcase.com.model.DayHeartBeatData;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

/**
 * Holds the activity whose chart and text views it changes. The fields are read directly, so they
 * must be assigned before the response is delivered.
 */
class ReportCallback implements Callback {
    final HeartRateInsights insights;

    ReportCallback(HeartRateInsights insights) {
        this.insights = insights;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Hide progress loader
        LoaderManager.getInstance().hide();
        // A network failure swaps the chart for the no-data view after hiding the loader.
        insights.chart.setVisibility(View.GONE);
        insights.noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Hide progress loader
        LoaderManager.getInstance().hide();
        // Logs the body before the success check, so an unsuccessful response logs a null body.
        AppUtils.logMessage("HeartRateInsights", "Get heart rate report response: " + response.body());
        if (response.isSuccessful()) {
            if (response.body() != null) {
                try {
                    // The raw Callback type gives an Object body, which is turned into text with
                    // toString and parsed.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    // getBoolean throws if IsError is missing or not boolean, and the catch below
                    // then shows the no-data view.
                    if (jsonObject.getBoolean("IsError")) {
                        ToastHelper.getInstance().showToast(insights, jsonObject.getString("Message"));
                        insights.chart.setVisibility(View.GONE);
                        insights.noDataView.setVisibility(View.VISIBLE);
                    } else {
                        // Searches the serialised text instead of reading a field, so a null
                        // Result anywhere in the object takes this branch. The return skips the
                        // ReportFor chain.
                        if (jsonObject.toString().contains("\"Result\":null")) {
                            ToastHelper.getInstance().showToast(insights, "No result");
                            insights.chart.setVisibility(View.GONE);
                            insights.noDataView.setVisibility(View.VISIBLE);
                            return;
                        }
                        // getString yields the text of Result whether it is an object or a string
                        // holding JSON, and that text is parsed as an object. A ReportFor matching
                        // none of the five branches leaves the views untouched.
                        JSONObject jsonResultObject = new JSONObject(jsonObject.getString("Result"));
                        // ReportFor is compared ignoring case, and it, not the activity's
                        // graphType, picks the plot method: Hour uses plotHourlyBars, Day
                        // plotHoursBars, Week plotWeekBars, Month plotDaysBars and Year
                        // plotMonthsBars.
                        if (jsonResultObject.getString("ReportFor").equalsIgnoreCase("Hour")) {
                            JSONArray jsonArray = jsonResultObject.getJSONArray("heartbeatvalues");
                            ArrayList<DayHeartBeatData> hourlyHeartBeatData = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String forValue = jsonArray.getJSONObject(i).getString("ForValue");
                                String averageValue = jsonArray.getJSONObject(i).getString("AverageValue");
                                String minValue = jsonArray.getJSONObject(i).getString("MinValue");
                                String maxValue = jsonArray.getJSONObject(i).getString("MaxValue");
                                // Together the two tests keep an entry only when its average is
                                // not "00". An all-"00" entry fails the outer test, and one with a
                                // "00" average but other values passes it and is skipped by
                                // continue. Example: average "00", min "60", max "75" is dropped.
                                // A value written as "0" is not treated as empty.
                                if (!averageValue.equalsIgnoreCase("00") || !minValue.equalsIgnoreCase("00") || !maxValue.equalsIgnoreCase("00")) {
                                    if (averageValue.equalsIgnoreCase("00")) {
                                        continue;
                                    }
                                    DayHeartBeatData data = new DayHeartBeatData();
                                    data.setForValue(forValue);
                                    data.setAverageValue(averageValue);
                                    data.setMinValue(minValue);
                                    data.setMaxValue(maxValue);
                                    hourlyHeartBeatData.add(data);
                                }
                            }
                            AppUtils.logMessage("HeartRateInsights", "Available hours with data: " + hourlyHeartBeatData.size());
                            // With no entries left after filtering, the chart is hidden instead of
                            // plotted.
                            if (hourlyHeartBeatData.size() > 0) {
                                insights.noDataView.setVisibility(View.GONE);
                                insights.chart.setVisibility(View.VISIBLE);
                                // Only the text before the first space of From is reformatted, so
                                // a date-time value shows just its date, as dd-MMM-yyyy.
                                String[] fromValues = jsonResultObject.getString("From").split(" ");
                                String fromDate = AppConstants.reformatDate(fromValues[0], "yyyy-MM-dd", "dd-MMM-yyyy");
                                insights.graphRangeDateView.setText(fromDate);
                                // Plotting comes before the sorts because each plot method places
                                // points by list position. Sorting first would reorder the chart.
                                insights.plotHourlyBars(hourlyHeartBeatData);
                                // The min sort followed by the stable max sort leaves the list
                                // ordered by maximum, and the final element supplies the largest
                                // maximum. Collections.min finds the smallest minimum in any
                                // order. Example: (60, 90), (55, 100), (70, 85) as (min, max) give
                                // "55 - 100".
                                Collections.sort(hourlyHeartBeatData, HeartRateInsights.minValueComparator);
                                Collections.sort(hourlyHeartBeatData, HeartRateInsights.maxValueComparator);
                                // The list is non-empty here, so both Collections.min and the
                                // last-element read have an element to return.
                                String minMax = Collections.min(hourlyHeartBeatData, HeartRateInsights.minValueComparator).getMinValue() + " - " + hourlyHeartBeatData.get(hourlyHeartBeatData.size() - 1).getMaxValue();
                                insights.rangeValueView.setText(minMax);
                            } else {
                                insights.chart.setVisibility(View.GONE);
                                insights.noDataView.setVisibility(View.VISIBLE);
                            }
                        } else if (jsonResultObject.getString("ReportFor").equalsIgnoreCase("Day")) {
                            JSONArray jsonArray = jsonResultObject.getJSONArray("heartbeatvalues");
                            ArrayList<DayHeartBeatData> dayHeartBeatData = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String forValue = jsonArray.getJSONObject(i).getString("ForValue");
                                String averageValue = jsonArray.getJSONObject(i).getString("AverageValue");
                                String minValue = jsonArray.getJSONObject(i).getString("MinValue");
                                String maxValue = jsonArray.getJSONObject(i).getString("MaxValue");
                                // Keeps entries whose average is not "00", exactly as in the Hour
                                // branch.
                                if (!averageValue.equalsIgnoreCase("00") || !minValue.equalsIgnoreCase("00") || !maxValue.equalsIgnoreCase("00")) {
                                    if (averageValue.equalsIgnoreCase("00")) {
                                        continue;
                                    }
                                    DayHeartBeatData data = new DayHeartBeatData();
                                    data.setForValue(forValue);
                                    data.setAverageValue(averageValue);
                                    data.setMinValue(minValue);
                                    data.setMaxValue(maxValue);
                                    dayHeartBeatData.add(data);
                                }
                            }
                            AppUtils.logMessage("HeartRateInsights", "Available hours with data: " + dayHeartBeatData.size());
                            if (dayHeartBeatData.size() > 0) {
                                insights.noDataView.setVisibility(View.GONE);
                                insights.chart.setVisibility(View.VISIBLE);
                                // A single date is shown, taken from From before its first space.
                                String[] fromValues = jsonResultObject.getString("From").split(" ");
                                String fromDate = AppConstants.reformatDate(fromValues[0], "yyyy-MM-dd", "dd-MMM-yyyy");
                                insights.graphRangeDateView.setText(fromDate);
                                // Plotted in server order before sorting, as in the Hour branch.
                                insights.plotHoursBars(dayHeartBeatData);
                                Collections.sort(dayHeartBeatData, HeartRateInsights.minValueComparator);
                                Collections.sort(dayHeartBeatData, HeartRateInsights.maxValueComparator);
                                // Smallest MinValue from Collections.min, largest MaxValue from
                                // the end of the max-sorted list.
                                String minMax = Collections.min(dayHeartBeatData, HeartRateInsights.minValueComparator).getMinValue() + " - " + dayHeartBeatData.get(dayHeartBeatData.size() - 1).getMaxValue();
                                insights.rangeValueView.setText(minMax);
                            } else {
                                insights.chart.setVisibility(View.GONE);
                                insights.noDataView.setVisibility(View.VISIBLE);
                            }
                        } else if (jsonResultObject.getString("ReportFor").equalsIgnoreCase("Week")) {
                            JSONArray jsonArray = jsonResultObject.getJSONArray("heartbeatvalues");
                            ArrayList<DayHeartBeatData> weeklyHeartBeatData = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String forValue = jsonArray.getJSONObject(i).getString("ForValue");
                                String averageValue = jsonArray.getJSONObject(i).getString("AverageValue");
                                String minValue = jsonArray.getJSONObject(i).getString("MinValue");
                                String maxValue = jsonArray.getJSONObject(i).getString("MaxValue");
                                // Same rule: only entries with an average other than "00" survive.
                                if (!averageValue.equalsIgnoreCase("00") || !minValue.equalsIgnoreCase("00") || !maxValue.equalsIgnoreCase("00")) {
                                    if (averageValue.equalsIgnoreCase("00")) {
                                        continue;
                                    }
                                    DayHeartBeatData data = new DayHeartBeatData();
                                    data.setForValue(forValue);
                                    data.setAverageValue(averageValue);
                                    data.setMinValue(minValue);
                                    data.setMaxValue(maxValue);
                                    weeklyHeartBeatData.add(data);
                                }
                            }
                            AppUtils.logMessage("HeartRateInsights", "Available hours with data: " + weeklyHeartBeatData.size());
                            if (weeklyHeartBeatData.size() > 0) {
                                insights.noDataView.setVisibility(View.GONE);
                                insights.chart.setVisibility(View.VISIBLE);
                                String[] fromValues = jsonResultObject.getString("From").split(" ");
                                // To is cut at its first space like From, so only the date parts
                                // appear in the range text.
                                String[] toValues = jsonResultObject.getString("To").split(" ");
                                String fromToDate = AppConstants.reformatDate(fromValues[0], "yyyy-MM-dd", "dd-MMM-yyyy") + " to " + AppConstants.reformatDate(toValues[0], "yyyy-MM-dd", "dd-MMM-yyyy");
                                insights.graphRangeDateView.setText(fromToDate);
                                // Week points keep the response order and are labelled dd-MMM.
                                insights.plotWeekBars(weeklyHeartBeatData);
                                Collections.sort(weeklyHeartBeatData, HeartRateInsights.minValueComparator);
                                Collections.sort(weeklyHeartBeatData, HeartRateInsights.maxValueComparator);
                                String minMax = Collections.min(weeklyHeartBeatData, HeartRateInsights.minValueComparator).getMinValue() + " - " + weeklyHeartBeatData.get(weeklyHeartBeatData.size() - 1).getMaxValue();
                                insights.rangeValueView.setText(minMax);
                            } else {
                                insights.chart.setVisibility(View.GONE);
                                insights.noDataView.setVisibility(View.VISIBLE);
                            }
                        } else if (jsonResultObject.getString("ReportFor").equalsIgnoreCase("Month")) {
                            JSONArray jsonArray = jsonResultObject.getJSONArray("heartbeatvalues");
                            ArrayList<DayHeartBeatData> monthlyHeartBeatData = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String forValue = jsonArray.getJSONObject(i).getString("ForValue");
                                String averageValue = jsonArray.getJSONObject(i).getString("AverageValue");
                                String minValue = jsonArray.getJSONObject(i).getString("MinValue");
                                String maxValue = jsonArray.getJSONObject(i).getString("MaxValue");
                                // Entries with average "00" are dropped before plotting.
                                if (!averageValue.equalsIgnoreCase("00") || !minValue.equalsIgnoreCase("00") || !maxValue.equalsIgnoreCase("00")) {
                                    if (averageValue.equalsIgnoreCase("00")) {
                                        continue;
                                    }
                                    DayHeartBeatData data = new DayHeartBeatData();
                                    data.setForValue(forValue);
                                    data.setAverageValue(averageValue);
                                    data.setMinValue(minValue);
                                    data.setMaxValue(maxValue);
                                    monthlyHeartBeatData.add(data);
                                }
                            }
                            AppUtils.logMessage("HeartRateInsights", "Available hours with data: " + monthlyHeartBeatData.size());
                            if (monthlyHeartBeatData.size() > 0) {
                                insights.noDataView.setVisibility(View.GONE);
                                insights.chart.setVisibility(View.VISIBLE);
                                String[] fromValues = jsonResultObject.getString("From").split(" ");
                                String[] toValues = jsonResultObject.getString("To").split(" ");
                                String fromToDate = AppConstants.reformatDate(fromValues[0], "yyyy-MM-dd", "dd-MMM-yyyy") + " to " + AppConstants.reformatDate(toValues[0], "yyyy-MM-dd", "dd-MMM-yyyy");
                                insights.graphRangeDateView.setText(fromToDate);
                                // plotDaysBars is called before the sorts so the days stay in
                                // response order.
                                insights.plotDaysBars(monthlyHeartBeatData);
                                Collections.sort(monthlyHeartBeatData, HeartRateInsights.minValueComparator);
                                Collections.sort(monthlyHeartBeatData, HeartRateInsights.maxValueComparator);
                                String minMax = Collections.min(monthlyHeartBeatData, HeartRateInsights.minValueComparator).getMinValue() + " - " + monthlyHeartBeatData.get(monthlyHeartBeatData.size() - 1).getMaxValue();
                                insights.rangeValueView.setText(minMax);
                            } else {
                                insights.chart.setVisibility(View.GONE);
                                insights.noDataView.setVisibility(View.VISIBLE);
                            }
                        } else if (jsonResultObject.getString("ReportFor").equalsIgnoreCase("Year")) {
                            JSONArray jsonArray = jsonResultObject.getJSONArray("heartbeatvalues");
                            ArrayList<DayHeartBeatData> yearlyHeartBeatData = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String forValue = jsonArray.getJSONObject(i).getString("ForValue");
                                String averageValue = jsonArray.getJSONObject(i).getString("AverageValue");
                                String minValue = jsonArray.getJSONObject(i).getString("MinValue");
                                String maxValue = jsonArray.getJSONObject(i).getString("MaxValue");
                                if (!averageValue.equalsIgnoreCase("00") || !minValue.equalsIgnoreCase("00") || !maxValue.equalsIgnoreCase("00")) {
                                    if (averageValue.equalsIgnoreCase("00")) {
                                        continue;
                                    }
                                    DayHeartBeatData data = new DayHeartBeatData();
                                    data.setForValue(forValue);
                                    data.setAverageValue(averageValue);
                                    data.setMinValue(minValue);
                                    data.setMaxValue(maxValue);
                                    yearlyHeartBeatData.add(data);
                                }
                            }
                            AppUtils.logMessage("HeartRateInsights", "Available hours with data: " + yearlyHeartBeatData.size());
                            if (yearlyHeartBeatData.size() > 0) {
                                insights.noDataView.setVisibility(View.GONE);
                                insights.chart.setVisibility(View.VISIBLE);
                                String[] fromValues = jsonResultObject.getString("From").split(" ");
                                String[] toValues = jsonResultObject.getString("To").split(" ");
                                String fromToDate = AppConstants.reformatDate(fromValues[0], "yyyy-MM-dd", "dd-MMM-yyyy") + " to " + AppConstants.reformatDate(toValues[0], "yyyy-MM-dd", "dd-MMM-yyyy");
                                insights.graphRangeDateView.setText(fromToDate);
                                // Plotted before sorting so the months keep the response order.
                                insights.plotMonthsBars(yearlyHeartBeatData);
                                Collections.sort(yearlyHeartBeatData, HeartRateInsights.minValueComparator);
                                Collections.sort(yearlyHeartBeatData, HeartRateInsights.maxValueComparator);
                                // Same lowest-min and highest-max text as the other branches.
                                String minMax = Collections.min(yearlyHeartBeatData, HeartRateInsights.minValueComparator).getMinValue() + " - " + yearlyHeartBeatData.get(yearlyHeartBeatData.size() - 1).getMaxValue();
                                insights.rangeValueView.setText(minMax);
                            } else {
                                insights.chart.setVisibility(View.GONE);
                                insights.noDataView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    insights.chart.setVisibility(View.GONE);
                    insights.noDataView.setVisibility(View.VISIBLE);
                }
            } else {
                insights.chart.setVisibility(View.GONE);
                insights.noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            insights.chart.setVisibility(View.GONE);
            insights.noDataView.setVisibility(View.VISIBLE);
        }
    }
}
