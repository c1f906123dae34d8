/*
 * Shows the user's step totals and a per-period scatter chart, fed by three sources: the hardware
 * step counter, a presenter that loads stored step data, and two background WorkManager jobs.
 * onCreate wires the views, creates the presenter and asks it for day data, then schedules an
 * hourly save job and a daily reset job whose first run waits until the next midnight. Tab clicks
 * set one of three mode flags and request "D", "W" or "M" data. The presenter answers through
 * onDayDataLoaded, onWeekDataLoaded or onMonthDataLoaded, which rebuild the chart and fill the
 * duration and distance card. The sensor listener runs only between onResume and onPause and keeps
 * a baseline and a running count in the "StepCounterPrefs" preferences, while the large number on
 * screen is read from DriefCaseApplication for the current mode.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.StepCountGraphData;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.DateUtils;
import unnamed.StepCountPresenterImpl;
import com.github.mikephil.charting.components.XAxis;
import androidx.work.WorkManager;
import com.github.mikephil.charting.components.YAxis;
import unnamed.ToastHelper;
import unnamed.ActivityHelper;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import unnamed.StepCountPresenter;
import unnamed.StepCountCallback;
import androidx.work.PeriodicWorkRequest;
import androidx.work.ExistingPeriodicWorkPolicy;
import com.github.mikephil.charting.formatter.ValueFormatter;
import unnamed.AppConstants;

/**
 * The same instance is registered as the sensor listener in onResume and passed to
 * StepCountPresenterImpl as its callback target, so sensor events and loaded chart data both
 * arrive here on this activity.
 */
public class StepCounterMonitor extends AppBaseAppCompatActivity implements SensorEventListener, StepCountCallback {

    /**
     * If the system service is null, getDefaultSensor is never called and stepSensor stays null,
     * which turns off every register and unregister path below.
     */
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private TextView stepCountView;
    private TextView goalView;
    /**
     * Set to this in onCreate; saveGoal casts it back to Activity for the toast helper.
     */
    private Context context;
    /**
     * The preferences and their single editor are assigned in onCreate, before onResume can
     * register the listener, so onSensorChanged always finds them set.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds only the most recent goal dialog, because each click on the change-goal button builds
     * a new one; onGoalSaved dismisses this one.
     */
    private Dialog goalDialog;
    /**
     * An initialStepCount of -1 means no baseline has been recorded yet. maxStepCount holds the
     * largest single point of the last loaded data and is used only to set the top of the Y axis.
     */
    private int initialStepCount = -1, currentStepCount = 0, maxStepCount = 0;
    private ScatterChart chart;
    private TextView noDataView, dayTab, daySelectedTab, weekTab, weekSelectedTab, monthTab, monthSelectedTab, rangeView;

    private StepCountPresenter presenter;
    /**
     * Exactly one flag is true at a time: the three show methods set all three together, and day
     * mode is the start state to match the "D" load in onCreate.
     */
    private boolean dayMode = true, weekMode, monthMode;
    private CardView durationCardView;
    /**
     * The hour, minute and second fields come from the presenter's "HH:MM:SS" duration. The km and
     * meter fields come from estimateDistance, and only the week and month callbacks fill them.
     */
    private TextView hourValue, minValue, secValue, kmValue, meterValue;
    private TextView hourUnit, minUnit, secUnit, kmUnit, meterUnit;

    // Method to calculate the milliseconds until midnight
    private long millisUntilMidnight() {
        // Both calendars start at the current time, and the second is moved to 00:00:00 of the
        // next day. At 22:30:00 the gap is about 1.5 hours, or 5,400,000 ms. The millisecond field
        // is not cleared, so the result can be up to a second off.
        Calendar now = Calendar.getInstance();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long millisUntilMidnight = midnight.getTimeInMillis() - now.getTimeInMillis();
        return millisUntilMidnight;
    }

    /**
     * Treats each minute as 60 steps at 1.33 m per step, so 10 minutes gives 600 steps and 798.0
     * m. The int product overflows for inputs above 35,791,394 minutes.
     */
    public static double estimateDistance(int durationInMinutes) {
        // Estimate the number of steps (1 step per second)
        int steps = durationInMinutes * 60;
        // Calculate the distance in meters
        double distanceInMeters = steps * 1.33;
        return distanceInMeters;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_step_count_insights);
        ActivityHelper.setup(this);
        stepCountView = findViewById(R.id.tvStepCount);
        goalView = findViewById(R.id.tvGoalValue);
        chart = findViewById(R.id.graphChart);
        noDataView = findViewById(R.id.noDataAvailable);
        dayTab = findViewById(R.id.tvDay);
        daySelectedTab = findViewById(R.id.tvDaySelected);
        weekTab = findViewById(R.id.tvWeek);
        weekSelectedTab = findViewById(R.id.tvWeekSelected);
        monthTab = findViewById(R.id.tvMonth);
        monthSelectedTab = findViewById(R.id.tvMonthSelected);
        rangeView = findViewById(R.id.tvRange);
        hourValue = findViewById(R.id.tvHourValue);
        minValue = findViewById(R.id.tvMinValue);
        secValue = findViewById(R.id.tvSecValue);
        kmValue = findViewById(R.id.tvKmValue);
        meterValue = findViewById(R.id.tvMeterValue);
        hourUnit = findViewById(R.id.tvHourUnit);
        minUnit = findViewById(R.id.tvMinUnit);
        secUnit = findViewById(R.id.tvSecUnit);
        kmUnit = findViewById(R.id.tvKmUnit);
        meterUnit = findViewById(R.id.tvMeterUnit);
        durationCardView = findViewById(R.id.stepDurationDistanceCardView);
        findViewById(R.id.backBtn).setOnClickListener(this::onBackClicked);
        rangeView.setText(DateUtils.formatNow("EEE, dd MMM"));
        // The presenter gets this activity as its callback and must be initialised before the
        // first load. The chart stays hidden until a data callback with a non-empty list makes it
        // visible.
        presenter = new StepCountPresenterImpl(context, this);
        presenter.init();
        chart.setVisibility(View.GONE);
        // Requests day data to match the initial dayMode, so the first screen agrees with the
        // selected tab.
        presenter.loadStepData("D");
        findViewById(R.id.btnChangeGoal).setOnClickListener(this::showGoalDialog);
        dayTab.setOnClickListener(this::showDayView);
        weekTab.setOnClickListener(this::showWeekView);
        monthTab.setOnClickListener(this::showMonthView);

        //Save step Count details
        prefs = getSharedPreferences("StepCounterPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // When no step counter exists, the toast is the only feedback. stepSensor stays null, so
        // onResume never registers the listener and onPause never unregisters it.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        }

        if (stepSensor == null) {
            // Step counter sensor is not present on this device
            ToastHelper.getInstance().showMessage(this, "Step counter sensor is not present on this device");
        }
        
        // Both jobs are enqueued as unique work on every onCreate. KEEP leaves an existing job in
        // place rather than adding a second one.
        scheduleSaveWorker();
        scheduleResetWorker();
        // Restores the last sensor-derived count, or 0 if none was ever saved. updateStepCountText
        // then shows the DriefCaseApplication day total, not this field.
        currentStepCount = prefs.getInt("currentStepCount", 0);
        updateStepCountText();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The input is only trimmed and checked for emptiness here; any numeric check is left to the
     * presenter. The dialog stays open on both paths, and onGoalSaved closes it.
     */
    private void saveGoal(EditText goalEditText, View v) {
        // Validate the goal and pass it to the presenter
        String goal = goalEditText.getText().toString().trim();
        if (goal.isEmpty()) {
            ToastHelper.getInstance().showMessage((Activity) context, "Please enter your step count goal.");
        } else {
            presenter.saveGoal(goal);
        }
    }

    /**
     * Android requires FEATURE_NO_TITLE to be requested before setContentView on the dialog, so
     * the order of these two calls must be kept.
     */
    private void showGoalDialog(View view) {
        // Create and show the custom dialog
        goalDialog = new Dialog(context);
        goalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goalDialog.setContentView(R.layout.step_count_goal);
        goalDialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        // Applies the app font to every view under the dialog's parent layout. That layout must
        // contain R.id.parent, or the cast and the walk fail.
        AppConstants.applyFontRecursively((ViewGroup) goalDialog.findViewById(R.id.parent));
        Button saveGoalButton = goalDialog.findViewById(R.id.btnSaveGoal);
        EditText goalEditText = goalDialog.findViewById(R.id.etStepCountGoal);
        // The lambda captures the EditText of this particular dialog, so a save always reads the
        // text field the user just typed into.
        saveGoalButton.setOnClickListener(v -> saveGoal(goalEditText, v));
        goalDialog.show();
    }

    /**
     * The flags are set before the request so that updateStepCountText, called from the data
     * callback, already sees the new mode.
     */
    private void showDayView(View view) {
        dayMode = true;
        weekMode = false;
        monthMode = false;
        presenter.loadStepData("D");
        // Each tab exists as a plain view and a selected view. Switching hides the chosen plain
        // tab and the other two selected ones, then shows the reverse set.
        dayTab.setVisibility(View.GONE);
        weekSelectedTab.setVisibility(View.GONE);
        monthSelectedTab.setVisibility(View.GONE);
        // The chart is hidden until the new data arrives. If the callback gets an empty list, the
        // chart stays hidden and noDataView is shown.
        chart.setVisibility(View.GONE);
        daySelectedTab.setVisibility(View.VISIBLE);
        weekTab.setVisibility(View.VISIBLE);
        monthTab.setVisibility(View.VISIBLE);
        rangeView.setText(DateUtils.formatNow("EEE, dd MMM"));
    }

    /**
     * Mirrors showDayView for the week, asking the presenter for "W" data.
     */
    private void showWeekView(View view) {
        dayMode = false;
        weekMode = true;
        monthMode = false;
        presenter.loadStepData("W");
        weekTab.setVisibility(View.GONE);
        daySelectedTab.setVisibility(View.GONE);
        monthSelectedTab.setVisibility(View.GONE);
        chart.setVisibility(View.GONE);
        weekSelectedTab.setVisibility(View.VISIBLE);
        dayTab.setVisibility(View.VISIBLE);
        monthTab.setVisibility(View.VISIBLE);
        // The range runs from six days ago through today, seven days inclusive, both shown as
        // "EEE, dd MMM". If reformatting throws, the range text from the previous tab remains.
        try {
            String fromDate = AppConstants.reformatDate(DateUtils.getDateSixDaysAgo(), "dd-MM-yyyy", "EEE, dd MMM");
            String tilDate = DateUtils.formatNow("EEE, dd MMM");
            String dateRange = fromDate + " - " + tilDate;
            rangeView.setText(dateRange);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showDayView for the month, asking for "M" data and labelling the range with the
     * current month and year.
     */
    private void showMonthView(View view) {
        dayMode = false;
        weekMode = false;
        monthMode = true;
        presenter.loadStepData("M");
        monthTab.setVisibility(View.GONE);
        weekSelectedTab.setVisibility(View.GONE);
        daySelectedTab.setVisibility(View.GONE);
        chart.setVisibility(View.GONE);
        monthSelectedTab.setVisibility(View.VISIBLE);
        weekTab.setVisibility(View.VISIBLE);
        dayTab.setVisibility(View.VISIBLE);
        rangeView.setText(DateUtils.formatNow("MMMM yyyy"));
    }

    private void scheduleSaveWorker() {
        // This runs on every onCreate; unique work keeps a single hourly request across
        // recreations of the activity.
        PeriodicWorkRequest saveWorkRequest = new PeriodicWorkRequest.Builder(SaveStepCountWorker.class, 1, TimeUnit.HOURS).build();
        // Enqueue the request with the global WorkManager instance
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("SaveStepCountWorker", ExistingPeriodicWorkPolicy.KEEP, saveWorkRequest);
    }

    /**
     * KEEP means the first enqueued request survives. Later calls, each with a freshly computed
     * midnight delay, are dropped while that work exists, so the midnight alignment is set only by
     * the first enqueue.
     */
    private void scheduleResetWorker() {
        PeriodicWorkRequest resetWorkRequest = new PeriodicWorkRequest.Builder(ResetStepCountWorker.class, 1, TimeUnit.DAYS)
                .setInitialDelay(millisUntilMidnight(), TimeUnit.MILLISECONDS)
                .build();

        // Enqueue the request with the global WorkManager instance
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("ResetStepCountWorker", ExistingPeriodicWorkPolicy.KEEP, resetWorkRequest);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A TYPE_STEP_COUNTER event reports a cumulative step total, so only the difference from a
        // stored baseline counts as steps taken here.
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The baseline is re-read from preferences on every event. If the stored value is set
            // back to -1, the next event starts a new baseline. Example: the first event reads
            // 5000, so the baseline becomes 5000 and the count is 0; a later 5250 gives 250.
            initialStepCount = prefs.getInt("initialStepCount", -1);
            // If we haven't logged the initial step count yet, log it
            if (initialStepCount == -1) {
                initialStepCount = (int) event.values[0];
            }
            // Calculate steps since the initial count
            currentStepCount = (int) event.values[0] - initialStepCount;
            // Both values are written on every event through apply(), which writes to disk
            // asynchronously. This keeps the baseline after the first event persisted.
            prefsEditor.putInt("currentStepCount", currentStepCount);
            prefsEditor.putInt("initialStepCount", initialStepCount);
            prefsEditor.apply();
            // Update the TextView
            updateStepCountText();
        }
    }

    /**
     * Reads the application-level total that matches the active mode. Because exactly one flag is
     * always true, one branch always runs.
     */
    private void updateStepCountText() {
        if (dayMode) {
            stepCountView.setText(String.valueOf(DriefCaseApplication.getDayStepCount()));
        } else if (weekMode) {
            stepCountView.setText(String.valueOf(DriefCaseApplication.getWeekStepCount()));
        } else if (monthMode) {
            stepCountView.setText(String.valueOf(DriefCaseApplication.getMonthStepCount()));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregister the sensor listener to conserve battery when paused
            if (stepSensor != null) {
                // unregisterListener(this) detaches this listener from all sensors. Any exception
                // is printed and not rethrown, so onPause still completes.
                sensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stepSensor != null) {
            // Pairs with onPause, so step events reach this activity only while it is in the
            // foreground, at the SENSOR_DELAY_UI rate.
            sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * graphData is a raw list whose elements are cast to StepCountGraphData. On an empty list,
     * only noDataView and the card visibility change, and the chart stays as the tab switch left
     * it.
     */
    @Override
    public void onDayDataLoaded(ArrayList graphData, String totalDuration, String totalSteps) {
        if (!graphData.isEmpty()) {
            durationCardView.setVisibility(View.VISIBLE);
            List<Entry> graphArray = new ArrayList<>();
            List<Integer> dayValues = new ArrayList<>();
            // Point i is placed at x = i + 1, so n points sit at 1..n. A totalstep that is not a
            // whole number makes Integer.valueOf throw, and nothing here catches it.
            for (int i = 0; i < graphData.size(); i++) {
                int day = i + 1;
                graphArray.add(new BarEntry(day, Float.parseFloat(((StepCountGraphData) graphData.get(i)).getTotalstep())));
                dayValues.add(Integer.valueOf(((StepCountGraphData) graphData.get(i)).getTotalstep()));
            }
            // Collections.max is reached only for a non-empty list, so it cannot throw
            // NoSuchElementException here.
            maxStepCount = Collections.max(dayValues);
            List<String> dateList = new ArrayList<>();
            for (int i = 0; i < graphData.size(); i++) {
                String inputDateString = AppConstants.reformatDate(((StepCountGraphData) graphData.get(i)).getForvalue(), "yyyy-MM-dd", "dd-MMM");
                dateList.add(inputDateString);
            }
            // The trailing empty label makes dateList hold n + 1 entries, matching the forced
            // label count set below.
            dateList.add("");
            XAxis xAxis = chart.getXAxis();
            // Labels are tilted by -45 degrees once there are more than five points, to keep dates
            // from overlapping.
            if (graphData.size() > 5) {
                xAxis.setLabelRotationAngle(-45f);
            } else {
                xAxis.setLabelRotationAngle(0f);
            }
            xAxis.enableGridDashedLine(10, 10, 0);
            xAxis.setTextColor(Color.BLACK);
            xAxis.setTextSize(14f);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(Color.BLACK);
            xAxis.setDrawGridLines(true);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            // The axis spans 0.5 to n + 0.5, leaving half a unit beside the first and last point.
            // For example, seven points give a range of 0.5 to 7.5.
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(graphArray.size() + 0.5f);
            xAxis.setLabelCount(dateList.size(), true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setXOffset(0f);
            xAxis.setYOffset(0f);
            xAxis.setCenterAxisLabels(true);
            // The axis value is truncated to a list index. An index outside dateList throws, the
            // exception is caught, and the label is left empty.
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    String label = "";
                    try {
                        label = dateList.get((int) value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return label;
                }
            });
            chart.getAxisRight().setEnabled(false);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            leftAxis.setTextColor(Color.BLACK);
            leftAxis.setTextSize(14f);
            // Adds headroom above the tallest point. For example, a maximum of 1240 gives a top of
            // 1740, 800 gives 900, and 0 gives 100.
            int xValue = maxStepCount;
            if (maxStepCount > 1000) {
                xValue = xValue + 500;
                leftAxis.setAxisMaximum(xValue);
            } else {
                xValue = xValue + 100;
                leftAxis.setAxisMaximum(xValue);
            }
            leftAxis.setGranularity(1f);
            leftAxis.setGranularityEnabled(true);
            leftAxis.setEnabled(true);
            leftAxis.setDrawLabels(true);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setDrawGridLines(true);
            // Four forced labels divide the range evenly. A top of 1740 gives labels at 0, 580,
            // 1160 and 1740.
            leftAxis.setLabelCount(4, true);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            ScatterDataSet barDataSet = new ScatterDataSet(graphArray, "Days");
            barDataSet.setColor(getResources().getColor(R.color.theme_blue));
            barDataSet.setFormSize(15f);
            barDataSet.setDrawValues(true);
            // Point values are shown truncated to whole steps, so 1240.0 is drawn as "1240".
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });
            barDataSet.setValueTextSize(12f);
            ScatterData lineData = new ScatterData(barDataSet);
            chart.setData(lineData);
            chart.setScaleEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.setPinchZoom(false);
            // Only the Y axis animates, over 1000 ms; the X axis duration is 0.
            chart.animateXY(0, 1000);
            chart.setDrawGridBackground(true);
            chart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));
            chart.invalidate();
            noDataView.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            updateStepCountText();
            // Expects "HH:MM:SS". Any other number of parts leaves the hour, minute and second
            // fields with their previous text.
            String[] timeData = totalDuration.split(":");
            if (timeData.length == 3) {
                hourValue.setText(timeData[0]);
                minValue.setText(timeData[1]);
                secValue.setText(timeData[2]);
            }
        } else {
            noDataView.setVisibility(View.VISIBLE);
            durationCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the same chart as the day view, with smaller text (10 for the axes, 8 for values). It
     * also fills the distance fields, which requires totalSteps to parse as an int.
     */
    @Override
    public void onWeekDataLoaded(ArrayList graphData, String totalDuration, String totalSteps) {
        if (!graphData.isEmpty()) {
            durationCardView.setVisibility(View.VISIBLE);
            List<Entry> graphArray = new ArrayList<>();
            List<Integer> dayValues = new ArrayList<>();
            for (int i = 0; i < graphData.size(); i++) {
                int day = i + 1;
                graphArray.add(new BarEntry(day, Float.parseFloat(((StepCountGraphData) graphData.get(i)).getTotalstep())));
                dayValues.add(Integer.valueOf(((StepCountGraphData) graphData.get(i)).getTotalstep()));
            }
            maxStepCount = Collections.max(dayValues);
            List<String> dateList = new ArrayList<>();
            for (int i = 0; i < graphData.size(); i++) {
                String inputDateString = AppConstants.reformatDate(((StepCountGraphData) graphData.get(i)).getForvalue(), "yyyy-MM-dd", "dd-MMM");
                dateList.add(inputDateString);
            }
            dateList.add("");
            XAxis xAxis = chart.getXAxis();
            if (graphData.size() > 5) {
                xAxis.setLabelRotationAngle(-45f);
            } else {
                xAxis.setLabelRotationAngle(0f);
            }
            xAxis.enableGridDashedLine(10, 10, 0);
            xAxis.setTextColor(Color.BLACK);
            xAxis.setTextSize(10f);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(Color.BLACK);
            xAxis.setDrawGridLines(true);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(graphArray.size() + 0.5f);
            xAxis.setLabelCount(dateList.size(), true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setXOffset(0f);
            xAxis.setYOffset(0f);
            xAxis.setCenterAxisLabels(true);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    String label = "";
                    try {
                        label = dateList.get((int) value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return label;
                }
            });
            chart.getAxisRight().setEnabled(false);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            leftAxis.setTextColor(Color.BLACK);
            leftAxis.setTextSize(10f);
            int xValue = maxStepCount;
            if (maxStepCount > 1000) {
                xValue = xValue + 500;
                leftAxis.setAxisMaximum(xValue);
            } else {
                xValue = xValue + 100;
                leftAxis.setAxisMaximum(xValue);
            }
            leftAxis.setGranularity(1f);
            leftAxis.setGranularityEnabled(true);
            leftAxis.setEnabled(true);
            leftAxis.setDrawLabels(true);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setDrawGridLines(true);
            leftAxis.setLabelCount(4, true);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            ScatterDataSet barDataSet = new ScatterDataSet(graphArray, "Week");
            barDataSet.setColor(getResources().getColor(R.color.theme_blue));
            barDataSet.setFormSize(15f);
            barDataSet.setDrawValues(true);
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });
            barDataSet.setValueTextSize(8f);

            ScatterData lineData = new ScatterData(barDataSet);
            chart.setData(lineData);
            chart.setScaleEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.setPinchZoom(false);
            chart.animateXY(0, 1000);
            chart.setDrawGridBackground(true);
            chart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));
            chart.invalidate();
            noDataView.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            updateStepCountText();
            String[] timeData = totalDuration.split(":");
            if (timeData.length == 3) {
                hourValue.setText(timeData[0]);
                minValue.setText(timeData[1]);
                secValue.setText(timeData[2]);
            }
            // Steps divided by 60 is truncated to whole minutes, then estimateDistance multiplies
            // by 60 again, e.g. 1000 steps gives 16, then 960 steps, then 1276.8 m, shown as "1"
            // km and "276" m.
            double distanceInMeters = estimateDistance(Integer.parseInt(totalSteps) / 60);
            // Below 1000 m the raw double is shown and kmValue keeps its old text. For example,
            // 500 steps give 8 minutes, then 480 steps, then "638.4".
            if (distanceInMeters >= 1000) {
                double distanceInKm = distanceInMeters / 1000;
                kmValue.setText("" + (int) distanceInKm);
                meterValue.setText("" + (int) (distanceInMeters % 1000));
            } else {
                meterValue.setText("" + distanceInMeters);
            }
        } else {
            noDataView.setVisibility(View.VISIBLE);
            durationCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the same chart, but each label comes from the entry's value read as an hour "HH" and
     * shown as "hh a", so "14" becomes "02 PM".
     */
    @Override
    public void onMonthDataLoaded(ArrayList graphData, String totalDuration, String totalSteps) {
        if (!graphData.isEmpty()) {
            durationCardView.setVisibility(View.VISIBLE);
            List<String> timeList = new ArrayList<>();
            List<Integer> stepList = new ArrayList<>();
            for (int i = 0; i < graphData.size(); i++) {
                String inputDateString = AppConstants.reformatDate(((StepCountGraphData) graphData.get(i)).getForvalue(), "HH", "hh a");
                timeList.add(inputDateString);
                stepList.add(Integer.valueOf(((StepCountGraphData) graphData.get(i)).getTotalstep()));
            }
            // Pads timeList to n + 1 labels for the forced label count, as in the day view.
            timeList.add("");
            maxStepCount = Collections.max(stepList);
            List<Entry> graphArray = new ArrayList<>();
            for (int i = 0; i < graphData.size(); i++) {
                int day = i + 1;
                graphArray.add(new BarEntry(day, Float.parseFloat(((StepCountGraphData) graphData.get(i)).getTotalstep())));
            }

            XAxis xAxis = chart.getXAxis();
            if (graphData.size() > 5) {
                xAxis.setLabelRotationAngle(-45f);
            } else {
                xAxis.setLabelRotationAngle(0f);
            }
            xAxis.enableGridDashedLine(10, 10, 0);
            xAxis.setTextColor(Color.BLACK);
            xAxis.setTextSize(14f);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(Color.BLACK);
            xAxis.setDrawGridLines(true);
            xAxis.setGranularityEnabled(true);
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(graphArray.size() + 0.5f);
            xAxis.setLabelCount(timeList.size(), true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setXOffset(0f);
            xAxis.setYOffset(0f);
            xAxis.setCenterAxisLabels(true);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    String label = "";
                    try {
                        label = timeList.get((int) value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return label;
                }
            });
            chart.getAxisRight().setEnabled(false);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            leftAxis.setTextColor(Color.BLACK);
            leftAxis.setTextSize(14f);
            int xValue = maxStepCount;
            if (maxStepCount > 1000) {
                xValue = xValue + 500;
                leftAxis.setAxisMaximum(xValue);
            } else {
                xValue = xValue + 100;
                leftAxis.setAxisMaximum(xValue);
            }
            leftAxis.setGranularity(1f);
            leftAxis.setGranularityEnabled(true);
            leftAxis.setEnabled(true);
            leftAxis.setDrawLabels(true);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setDrawGridLines(true);
            leftAxis.setLabelCount(4, true);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            ScatterDataSet barDataSet = new ScatterDataSet(graphArray, "Hours");
            barDataSet.setColor(getResources().getColor(R.color.theme_blue));
            barDataSet.setFormSize(15f);
            barDataSet.setDrawValues(true);
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });
            barDataSet.setValueTextSize(12f);
            ScatterData lineData = new ScatterData(barDataSet);
            chart.setData(lineData);
            chart.setScaleEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.setPinchZoom(false);
            chart.animateXY(0, 1000);
            chart.setDrawGridBackground(true);
            chart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));
            chart.invalidate();
            noDataView.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            updateStepCountText();
            String[] timeData = totalDuration.split(":");
            if (timeData.length == 3) {
                hourValue.setText(timeData[0]);
                minValue.setText(timeData[1]);
                secValue.setText(timeData[2]);
            }
            // As in the week view, steps divided by 60 give whole minutes, e.g. 6000 steps give
            // 100 minutes and 7980 m, shown as 7 km and 980 m.
            double distanceInMeters = estimateDistance(Integer.parseInt(totalSteps) / 60);
            // Below 1000 m the raw double is shown, for example 300 steps give 5 minutes and
            // "399.0". kmValue keeps whatever it showed before.
            if (distanceInMeters >= 1000) {
                double distanceInKm = distanceInMeters / 1000;
                kmValue.setText("" + (int) distanceInKm);
                meterValue.setText("" + (int) (distanceInMeters % 1000));
            } else {
                meterValue.setText("" + distanceInMeters);
            }
        } else {
            noDataView.setVisibility(View.VISIBLE);
            durationCardView.setVisibility(View.GONE);
        }
    }


    /**
     * goalDialog is null if the goal dialog was never opened. A value of "8000" produces the label
     * "Goal 8000 steps".
     */
    @Override
    public void onGoalSaved(String value) {
        // Dismiss the dialog and show the new goal
        if (goalDialog != null) {
            goalDialog.dismiss();
        }
        String newGoal = "Goal " + value + " steps";
        goalView.setText(newGoal);
    }

}
