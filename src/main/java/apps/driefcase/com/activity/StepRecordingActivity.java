/*
 * Shows the user's step counts for a day, a week or a month as a line chart, together with the
 * total, the walking distance and the walking time. Today's hourly steps are read straight from
 * the on-device fitness recording client and parsed in processDayResponse. Other days, weeks and
 * months are requested from StepCounterPresenter, which answers through the ReportView callbacks
 * showDayReport, showWeekReport and showMonthReport. The three mode flags pick which chart is
 * shown, which stored total in DriefCaseApplication is used (the day count, getWalletBalance or
 * getPendingCount) and which analytics events are sent. PeriodNavigator holds the shown period and
 * its label text, and loadRangeData parses that label back into yyyy-MM-dd dates. A main-thread
 * Handler reloads today's steps at a fixed interval while the activity is started.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.StepCountGraphData;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.fitness.FitnessLocal;
import com.google.android.gms.fitness.data.LocalBucket;
import com.google.android.gms.fitness.data.LocalDataPoint;
import com.google.android.gms.fitness.data.LocalDataSet;
import com.google.android.gms.fitness.data.LocalDataType;
import com.google.android.gms.fitness.data.LocalField;
import com.google.android.gms.fitness.request.LocalDataReadRequest;
import com.google.android.gms.fitness.result.LocalDataReadResponse;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.AppUtils;
import unnamed.AppConstants;
import com.facebook.appevents.AppEventsLogger;
import com.github.mikephil.charting.data.LineData;
import unnamed.PeriodNavigator;
import unnamed.ReportView;
import unnamed.StepCounterPresenter;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import unnamed.DateUtils;

/**
 * Implements ReportView so that the presenter built in onCreate can hand finished report lists
 * back to this screen.
 */
public class StepRecordingActivity extends AppBaseAppCompatActivity implements ReportView {
    private CardView stepDurationCard;
    private FirebaseAnalytics firebaseAnalytics;
    private com.clevertap.android.sdk.CleverTapAPI clevertap;
    private AppEventsLogger eventTracker;
    /**
     * Exactly one of these flags is true: the screen starts in day mode, and each tab handler sets
     * all three at once. They decide which stored total updateStepCountText shows and how
     * loadRangeData reads the range label.
     */
    private boolean dayMode = true, weekMode = false, monthMode = false;
    private TextView daySelectedText, weekSelectedText, monthSelectedText, dayTab, weekTab, monthTab;
    private TextView hourValueText, minValueText, secValueText, kmValueText, meterValueText;
    private TextView hourUnitText, minUnitText, secUnitText, kmUnitText, meterUnitText;
    private TextView goalValueText;
    /**
     * There is one chart per mode. At most one is visible at a time, because every show*Report
     * hides the other two and hideCharts hides all three.
     */
    private LineChart dayChart, weekChart, monthChart;
    private TextView rangeText;
    private TextView noDataText;
    private TextView stepCountText;
    private ImageView prevIcon, nextIcon;
    /**
     * Created in onCreate with this activity as both context and ReportView. loadStepCountReport
     * takes a mode code ("D", "W" or "M") plus yyyy-MM-dd start and end dates, and its results
     * come back through the show*Report methods.
     */
    private StepCounterPresenter stepDataLoader;
    /**
     * Holds the selected period. loadRangeData expects its label to be "dd MMM yyyy" in day mode,
     * two such dates joined by "-" in week mode, and "MMMM yyyy" in month mode.
     */
    private PeriodNavigator periodNavigator;
    private Context context;
    /**
     * Largest step value of the latest report, recomputed by each show*Report and then raised to
     * give the Y axis some headroom.
     */
    private int maxSteps;
    private String stepTotal = "0";
    /**
     * Hint panel that updateStepCountText shows only while the displayed total is "0".
     */
    private LinearLayout stepCounterHintWrapper;


    /**
     * Puts the stored total for the current mode into stepCountText: the day count in day mode,
     * getWalletBalance in week mode and getPendingCount in month mode. Each branch also sends the
     * same total to the three analytics trackers. Every show*Report ends with this call, so these
     * events go out for every report, including each timed refresh in day mode.
     */
    private void updateStepCountText() {
        Bundle bundle = new Bundle();
        HashMap<String, Object> hashMap = new HashMap<>();
        if (dayMode) {
            stepCountText.setText(DriefCaseApplication.getDayStepCount());
            bundle.putString("StepCountTotal", DriefCaseApplication.getDayStepCount());
            hashMap.put("StepCountTotal", DriefCaseApplication.getDayStepCount());
            firebaseAnalytics.logEvent("steps_day_graph_clicked", bundle);
            clevertap.pushEvent("Steps Day Graph Clicked", hashMap);
            eventTracker.logEvent("Steps Day Graph Clicked");
        } else if (weekMode) {
            stepCountText.setText(DriefCaseApplication.getWalletBalance());
            bundle.putString("StepCountTotal", DriefCaseApplication.getWalletBalance());
            hashMap.put("StepCountTotal", DriefCaseApplication.getWalletBalance());
            firebaseAnalytics.logEvent("steps_week_graph_clicked", bundle);
            clevertap.pushEvent("Steps Week Graph Clicked", hashMap);
            eventTracker.logEvent("Steps Week Graph Clicked");
        } else if (monthMode) {
            stepCountText.setText(DriefCaseApplication.getPendingCount());
            bundle.putString("StepCountTotal", DriefCaseApplication.getPendingCount());
            hashMap.put("StepCountTotal", DriefCaseApplication.getPendingCount());
            firebaseAnalytics.logEvent("steps_month_graph_clicked", bundle);
            clevertap.pushEvent("Steps Month Graph Clicked", hashMap);
            eventTracker.logEvent("Steps Month Graph Clicked");
        }
        // The hint shows only when the total text is exactly "0", which is what the no-data
        // branches store; an empty string or any other number hides it.
        if (stepCountText.getText().toString().equalsIgnoreCase("0")) {
            stepCounterHintWrapper.setVisibility(View.VISIBLE);
        } else {
            stepCounterHintWrapper.setVisibility(View.GONE);
        }
    }
    /**
     * Created in onCreate on the main thread, so refreshTask runs on the UI thread and may update
     * views directly.
     */
    private Handler handler;
    /**
     * Self-rescheduling refresh. Each run reloads today's hourly steps only when the day tab is
     * selected and the range label still shows today, then posts itself again after
     * getWalletRefreshSeconds seconds.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first keeps at most one run queued, since both onCreate
            // and onStart post this task.
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
            }

            // The label is compared with today's date built in the same format and with the same
            // Sep rewrite used when it is set. A past day being viewed therefore never has its
            // chart replaced with today's data.
            if (daySelectedText.getVisibility() == View.VISIBLE && rangeText.getText().toString().equalsIgnoreCase(DateUtils.formatNow("dd MMM yyyy").replaceAll("SEPT", "Sep").replaceAll("Sept", "Sep"))) {
                loadDaySteps();
            }

            // A setting of 30 posts the next run 30000 ms later; the 1000L literal makes the
            // product a long.
            handler.postDelayed(refreshTask, DriefCaseApplication.getWalletRefreshSeconds() * 1000L);
        }
    };

    /**
     * Uses a fixed 0.75 m per step, so 2000 steps give 1500.0 m; the show*Report methods then
     * split this into km and m.
     */
    public static double stepsToMeters(int steps) {
        double averageStepLengthInMeters = 0.75;
        return steps * averageStepLengthInMeters;
    }

    /**
     * Reloads the chart for whatever period the navigator now holds, after the previous or next
     * arrow has moved it.
     */
    private void loadRangeData() {
        if (dayMode) {
            // "Sept" and "SEPT" are rewritten to "Sep" before the text is parsed with "dd MMM
            // uuuu", matching how day labels are written elsewhere in this class.
            String rangeDate = periodNavigator.getLabel().replaceAll("SEPT", "Sep").replaceAll("Sept", "Sep");
            try {
                String display_date = DateUtils.parseLocalDate(rangeDate, "dd MMM uuuu");

                // Today is read live from the recording client because its count keeps growing
                // during the day. Any other day goes to the presenter with the same date as both
                // start and end.
                if (display_date.equals(DateUtils.formatNow("yyyy-MM-dd"))) {
                    loadDaySteps();
                } else {
                    stepDataLoader.loadStepCountReport("D", display_date, display_date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (weekMode) {
            String rangeDate = periodNavigator.getLabel().replaceAll("SEPT", "Sep").replaceAll("Sept", "Sep");
            // The label has the form "dd MMM yyyy - dd MMM yyyy". Splitting on "-" gives the two
            // dates with spaces around them, which trim removes; this relies on the date parts
            // holding no "-" of their own.
            String[] spiltRangeDate = rangeDate.split("-");
            try {
                String start_date = DateUtils.parseLocalDate(spiltRangeDate[0].trim(), "dd MMM uuuu");
                String end_date = DateUtils.parseLocalDate(spiltRangeDate[1].trim(), "dd MMM uuuu");
                // Like day and month, the week dates are passed as yyyy-MM-dd, parsed from the
                // trimmed label text.
                stepDataLoader.loadStepCountReport("W", start_date, end_date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (monthMode) {
            // The month label is read as a full English month name followed by the year. This call
            // sits outside any try, so an exception raised here is not caught in this method.
            YearMonth yearMonth = YearMonth.parse(periodNavigator.getLabel(), DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
            // YearMonth knows each month's length, so February ends on the 29th in a leap year.
            // LocalDate.toString yields the yyyy-MM-dd form the presenter is given everywhere
            // else.
            LocalDate firstDay = yearMonth.atDay(1);
            LocalDate lastDay = yearMonth.atEndOfMonth();
            stepDataLoader.loadStepCountReport("M", firstDay.toString(), lastDay.toString());
        }
    }

    /**
     * Asks the on-device recording client for today's steps summed per hour. The read is
     * asynchronous and its success result goes to processDayResponse, so nothing on screen changes
     * until it arrives.
     */
    private void loadDaySteps() {
        try {
            // The range ends at the top of the next hour so that the current partial hour forms
            // the last bucket; at 14:25 local time the range ends at 15:00.
            ZonedDateTime nowInCurrentHour = LocalDateTime.now()
                    .atZone(ZoneId.systemDefault())
                    .truncatedTo(ChronoUnit.HOURS)
                    .plusHours(1);
            // The range starts at local midnight in the device zone, so the one-hour buckets fall
            // on local hour boundaries.
            ZonedDateTime startOfDay = ZonedDateTime.now()
                    .toLocalDate()
                    .atStartOfDay(ZoneId.systemDefault());
            // Aggregates step-count deltas into one-hour buckets across the range, so each bucket
            // carries that hour's summed steps.
            LocalDataReadRequest readRequest = new LocalDataReadRequest.Builder()
                    .aggregate(LocalDataType.TYPE_STEP_COUNT_DELTA)
                    .bucketByTime(1, TimeUnit.HOURS)
                    .setTimeRange(startOfDay.toEpochSecond(), nowInCurrentHour.toEpochSecond(), TimeUnit.SECONDS)
                    .build();

            // Success listeners added this way run on the main thread, so processDayResponse can
            // touch views directly.
            FitnessLocal.getLocalRecordingClient(getApplicationContext())
                    .readData(readRequest)
                    .addOnSuccessListener((LocalDataReadResponse response) -> processDayResponse(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before a new report loads and when a report comes back empty, so a stale chart from
     * another mode is not left on screen.
     */
    private void hideCharts() {
        dayChart.setVisibility(View.GONE);
        weekChart.setVisibility(View.GONE);
        monthChart.setVisibility(View.GONE);
    }

    /**
     * Turns the hourly buckets into one StepCountGraphData per data point, keyed by the bucket's
     * start hour. It also stores the day's summed steps before drawing the day chart.
     */
    private void processDayResponse(LocalDataReadResponse response) {
        try {
            ArrayList<StepCountGraphData> stepCountGraphDataArrayList = new ArrayList<>();
            int TodayTotalSteps = 0;
            for (LocalBucket bucket : response.getBuckets()) {

                // Formatted in the device's default time zone, so characters 11 and 12 of
                // "yyyy-MM-dd HH:mm:ss" are the local start hour; a bucket starting at 9 am gives
                // "09".
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String startDateTime = dateFormat.format(new Date(bucket.getStartTime(TimeUnit.SECONDS) * 1000));
                String endDateTime = dateFormat.format(new Date(bucket.getEndTime(TimeUnit.SECONDS) * 1000));
                List<LocalDataSet> dataSets = bucket.getDataSets();
                // A bucket whose data sets hold no points adds no entry, so those hours are left
                // off the chart rather than shown as zero.
                for (LocalDataSet dataSet : dataSets) {

                    List<LocalDataPoint> dataPoints = dataSet.getDataPoints();
                    for (LocalDataPoint dp : dataPoints) {
                        AppUtils.logMessage("StepRecordingActivity", "endDateTime time: " + startDateTime);
                        AppUtils.logMessage("StepRecordingActivity", "endDateTime time: " + startDateTime.substring(11, 13));
                        StepCountGraphData stepCountGraphData = new StepCountGraphData();
                        stepCountGraphData.setForvalue(startDateTime.substring(11, 13));
                        stepCountGraphData.setTotalstep(String.valueOf(dp.getValue(LocalField.FIELD_STEPS).asInt()));
                        TodayTotalSteps = TodayTotalSteps + dp.getValue(LocalField.FIELD_STEPS).asInt();
                        stepCountGraphDataArrayList.add(stepCountGraphData);
                    }
                }
            }
            // The sum is stored both as the day count, which updateStepCountText and showDayReport
            // read, and as the current day count.
            DriefCaseApplication.setDayStepCount(String.valueOf(TodayTotalSteps));
            DriefCaseApplication.setCurrentDayStepCount(String.valueOf(TodayTotalSteps));
            // Empty strings are passed for the two text arguments, which showDayReport never
            // reads.
            showDayReport(stepCountGraphDataArrayList, "", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view, wires the tab and arrow handlers, starts loading today's hourly steps
     * and starts the refresh loop.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_step_count_insights);
        context = this;
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyFontRecursively(findViewById(R.id.parent));
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        clevertap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
        eventTracker = AppEventsLogger.newLogger(context);
        daySelectedText = findViewById(R.id.tvDaySelected);
        weekSelectedText = findViewById(R.id.tvWeekSelected);
        monthSelectedText = findViewById(R.id.tvMonthSelected);
        dayTab = findViewById(R.id.tvDay);
        weekTab = findViewById(R.id.tvWeek);
        monthTab = findViewById(R.id.tvMonth);
        hourValueText = findViewById(R.id.tvHourValue);
        minValueText = findViewById(R.id.tvMinValue);
        secValueText = findViewById(R.id.tvSecValue);
        kmValueText = findViewById(R.id.tvKmValue);
        meterValueText = findViewById(R.id.tvMeterValue);
        hourUnitText = findViewById(R.id.tvHourUnit);
        minUnitText = findViewById(R.id.tvMinUnit);
        secUnitText = findViewById(R.id.tvSecUnit);
        kmUnitText = findViewById(R.id.tvKmUnit);
        meterUnitText = findViewById(R.id.tvMeterUnit);
        goalValueText = findViewById(R.id.tvGoalValue);
        rangeText = findViewById(R.id.tvRange);
        dayChart = findViewById(R.id.dayGraphChart);
        weekChart = findViewById(R.id.weekGraphChart);
        monthChart = findViewById(R.id.monthGraphChart);
        noDataText = findViewById(R.id.noDataAvailable);
        prevIcon = findViewById(R.id.ivPrevIcon);
        nextIcon = findViewById(R.id.ivNextIcon);
        stepDurationCard = findViewById(R.id.stepDurationDistanceCardView);
        stepDataLoader = new StepCounterPresenter(this, this);
        // Opens in day mode on today's date, in the same Sep-normalized form that refreshTask
        // compares against.
        rangeText.setText(DateUtils.formatNow("dd MMM yyyy").replaceAll("SEPT", "Sep").replaceAll("Sept", "Sep"));
        // stepCountText, stepCounterHintWrapper and periodNavigator are assigned only after this
        // call. That order works because the read's success callback cannot run on the main thread
        // until onCreate has returned.
        loadDaySteps();
        periodNavigator = new PeriodNavigator(PeriodNavigator.PeriodType.DAY);
        stepCountText = findViewById(R.id.tvStepCount);
        stepCounterHintWrapper = findViewById(R.id.insightsBetaNoteLayout);
        // The onboarding title and hint are HTML and are filled in only after setup. Otherwise the
        // hint is hidden here, although updateStepCountText can show it again whenever a total of
        // "0" is displayed.
        if (DriefCaseApplication.isSetupComplete()) {
            ((TextView) findViewById(R.id.tvBetaNoteTitle)).setText(Html.fromHtml(DriefCaseApplication.getOnboardingTitle()));
            ((TextView) findViewById(R.id.tvBetaNoteBody)).setText(Html.fromHtml(DriefCaseApplication.getStepCounterHint()));
        } else {
            stepCounterHintWrapper.setVisibility(View.GONE);
        }
        findViewById(R.id.backBtn).setOnClickListener(v -> {
            onBackPressed();
        });

        // Steps the period back, refreshes the label and reloads the data. The next arrow is
        // hidden while the navigator reports the current period, so the user cannot page past it.
        prevIcon.setOnClickListener(v -> {
            periodNavigator.movePrevious();

            // Month labels are shown exactly as the navigator gives them. Day and week labels get
            // the Sep rewrite that loadRangeData's parsing expects.
            if (!monthMode) {

                rangeText.setText(periodNavigator.getLabel().replaceAll("SEPT", "Sep").replaceAll("Sept", "Sep"));
            } else {
                rangeText.setText(periodNavigator.getLabel());
            }
            if (periodNavigator.isCurrentPeriod()) {
                nextIcon.setVisibility(View.GONE);
            } else {
                nextIcon.setVisibility(View.VISIBLE);
            }
            loadRangeData();
        });
        nextIcon.setOnClickListener(v -> onNextClicked(v));
        dayTab.setOnClickListener(v -> onDayClicked(v));
        weekTab.setOnClickListener(v -> onWeekClicked(v));
        monthTab.setOnClickListener(v -> onMonthClicked(v));

        // Posting here as well as in onStart does no harm, because onStart removes the pending
        // copy first.
        handler = new Handler();
        handler.postDelayed(refreshTask, DriefCaseApplication.getWalletRefreshSeconds() * 1000L);
    }

    /**
     * Mirror of the previous-arrow handler: moves forward, refreshes the label and the next arrow,
     * then reloads.
     */
    private void onNextClicked(View v) {
        periodNavigator.moveNext();
        if (!monthMode)
            rangeText.setText(periodNavigator.getLabel().replaceAll("SEPT", "Sep").replaceAll("Sept", "Sep"));
        else
            rangeText.setText(periodNavigator.getLabel());
        if (periodNavigator.isCurrentPeriod()) {
            nextIcon.setVisibility(View.GONE);
        } else {
            nextIcon.setVisibility(View.VISIBLE);
        }
        loadRangeData();
    }

    /**
     * Switches to day mode. The selected-tab text replaces the plain tab, the count is cleared
     * until the next report fills it, and today's steps are reloaded from the recording client.
     */
    private void onDayClicked(View v) {
        hideCharts();
        periodNavigator.setPeriod(PeriodNavigator.PeriodType.DAY);
        // Cleared so that the old mode's total does not linger while the asynchronous report is
        // pending.
        stepCountText.setText("");
        dayMode = true;
        weekMode = false;
        monthMode = false;
        daySelectedText.setVisibility(View.VISIBLE);
        weekSelectedText.setVisibility(View.GONE);
        monthSelectedText.setVisibility(View.GONE);

        rangeText.setText(DateUtils.formatNow("dd MMM yyyy").replaceAll("SEPT", "Sep").replaceAll("Sept", "Sep"));
        dayTab.setVisibility(View.GONE);
        weekTab.setVisibility(View.VISIBLE);
        monthTab.setVisibility(View.VISIBLE);

        ZonedDateTime todayMidnight;
        ZonedDateTime now = ZonedDateTime.now();

        todayMidnight = now.truncatedTo(ChronoUnit.DAYS);
        System.out.println("Now: " + now);
        System.out.println("Midnight: " + todayMidnight);
        loadDaySteps();
    }

    /**
     * Switches to week mode and asks the presenter for the seven days ending today, from six days
     * ago through today inclusive.
     */
    private void onWeekClicked(View v) {

        stepCountText.setText("");
        periodNavigator.setPeriod(PeriodNavigator.PeriodType.WEEK);
        hideCharts();
        dayMode = false;
        weekMode = true;
        monthMode = false;
        weekSelectedText.setVisibility(View.VISIBLE);
        daySelectedText.setVisibility(View.GONE);
        monthSelectedText.setVisibility(View.GONE);
        try {
            // getDateSixDaysAgo is read as "dd-MM-yyyy" text. It is reformatted once for the label
            // and once into yyyy-MM-dd for the request.
            String rsfrsh_week_starDate = DateUtils.reformatDate(DateUtils.getDateSixDaysAgo(), "dd-MM-yyyy", "dd MMM yyyy");
            rangeText.setText((rsfrsh_week_starDate + " - " + DateUtils.formatNow("dd MMM yyyy")).replaceAll("SEPT", "Sep").replaceAll("Sept", "Sep"));
            stepDataLoader.loadStepCountReport("W", DateUtils.reformatDate(DateUtils.getDateSixDaysAgo(), "dd-MM-yyyy", "yyyy-MM-dd"), DateUtils.formatNow("yyyy-MM-dd"));
        } catch (Exception e) {
            e.printStackTrace();
            LocalDate todayDate = LocalDate.now();
            LocalDate sevenDaysAgo = todayDate.minusDays(6);

            stepDataLoader.loadStepCountReport("W", sevenDaysAgo.toString(), todayDate.toString());
        }

        weekTab.setVisibility(View.GONE);
        dayTab.setVisibility(View.VISIBLE);
        monthTab.setVisibility(View.VISIBLE);

    }

    /**
     * Switches to month mode and requests the whole calendar month containing today, from its
     * first day to its last.
     */
    private void onMonthClicked(View v) {
        stepCountText.setText("");
        hideCharts();
        periodNavigator.setPeriod(PeriodNavigator.PeriodType.MONTH);
        dayMode = false;
        weekMode = false;
        monthMode = true;

        monthSelectedText.setVisibility(View.VISIBLE);
        daySelectedText.setVisibility(View.GONE);

        weekSelectedText.setVisibility(View.GONE);
        rangeText.setText(DateUtils.formatNow("MMMM yyyy").replaceAll("SEPT", "Sep").replaceAll("Sept", "Sep"));
        monthTab.setVisibility(View.GONE);
        dayTab.setVisibility(View.VISIBLE);
        weekTab.setVisibility(View.VISIBLE);

        // Get today's date
        LocalDate todayDate = LocalDate.now();

        // Calculate the first day of the current month
        LocalDate firstDayOfMonth = todayDate.withDayOfMonth(1);


        // Calculate the last day of the current month
        LocalDate lastDayOfTheMonth = todayDate.withDayOfMonth(todayDate.lengthOfMonth());

        // Both dates come from LocalDate.toString, so they are yyyy-MM-dd. lengthOfMonth returns
        // 28 to 31, for example 29 for February in a leap year.
        stepDataLoader.loadStepCountReport("M", firstDayOfMonth.toString(), lastDayOfTheMonth.toString());
    }

    /**
     * Stops the refresh loop while the screen is not visible, so no timed reads run in the
     * background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Restarts the loop each time the screen returns. Removing first avoids two queued runs when
     * onStart follows onCreate, which has already posted one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, DriefCaseApplication.getWalletRefreshSeconds() * 1000L);
        }
    }

    @Override
    public void showDayReport(ArrayList<StepCountGraphData> stepCountGraphDataArrayList, String stepCurrentDayTxt, String stepCurrentGoalTxt) {
        // Clearing first drops the previous report's data before the new one is built.
        dayChart.clear();
        dayChart.notifyDataSetChanged();
        if (!stepCountGraphDataArrayList.isEmpty()) {
            stepDurationCard.setVisibility(View.VISIBLE);
            ArrayList<String> values = new ArrayList<>();
            List<Integer> availableValueLst = new ArrayList<>();
            values.add("");
            for (int i = 0; i < stepCountGraphDataArrayList.size(); i++) {
                int hrs = Integer.parseInt(stepCountGraphDataArrayList.get(i).getForvalue());
                // Builds labels like "9-10 AM". For hour "09", the next hour 10 formats as "10
                // AM", and the hour itself formats as "09", whose leading zero is dropped.
                String hrsnextTxt = AppConstants.reformatDate(String.valueOf(hrs + 1), "HH", "hh a");
                String hrsttxt = AppConstants.reformatDate(String.valueOf(hrs), "HH", "hh");
                if (hrsttxt.startsWith("0")) {
                    // substring(1, 2) keeps one digit, which is enough because only "01" to "09"
                    // start with "0".
                    hrsttxt = hrsttxt.substring(1, 2);
                }

                if (hrsnextTxt.startsWith("0")) {
                    hrsnextTxt = hrsnextTxt.substring(1);
                }
                values.add(hrsttxt + "-" + hrsnextTxt);
                availableValueLst.add(Integer.valueOf(stepCountGraphDataArrayList.get(i).getTotalstep()));
            }
            // Collections.max needs a non-empty list, which the isEmpty check above guarantees;
            // each total must also be plain integer text for Integer.valueOf.
            maxSteps = Collections.max(availableValueLst);

            ArrayList<BarEntry> barEntries = new ArrayList<>();
            for (int i = 0; i < stepCountGraphDataArrayList.size(); i++) {
                // A second pass builds the points, where x = i + 1 lines up with label index i +
                // 1.
                barEntries.add(new BarEntry(i + 1, Float.parseFloat(stepCountGraphDataArrayList.get(i).getTotalstep())));
            }
            XAxis xAxis = dayChart.getXAxis();
            xAxis.setLabelRotationAngle(0f);
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setTextColor(Color.BLACK);
            xAxis.setTextSize(14f);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(Color.BLACK);
            xAxis.setDrawGridLines(true);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            // Half a unit of padding on each side keeps the first point at x = 1 and the last at x
            // = n away from the axis edges.
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(barEntries.size() + 0.5f);
            xAxis.setLabelCount(values.size(), false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setXOffset(0f);
            xAxis.setYOffset(0f);
            xAxis.setCenterAxisLabels(false);

            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    try {
                        return values.get((int) value);
                    } catch (Exception e) {
                        return "";
                    }
                }
            });
            YAxis rightYAxis = dayChart.getAxisRight();
            rightYAxis.setEnabled(false);
            YAxis leftYAxis = dayChart.getAxisLeft();
            leftYAxis.setAxisMinimum(0f);
            leftYAxis.setTextColor(Color.BLACK);
            leftYAxis.setTextSize(14f);
            // Y-axis headroom rule: above 10000 add 5000, from 1001 to 10000 add 1000, otherwise
            // add 500. A peak of 3200 gives an axis top of 4200, and a peak of 800 gives 1300.
            if (maxSteps > 1000) {
                if (maxSteps > 10000) {
                    maxSteps = maxSteps + 5000;
                    leftYAxis.setAxisMaximum(maxSteps);
                } else {
                    leftYAxis.setAxisMaximum(maxSteps + 1000);
                }
            } else {
                maxSteps = maxSteps + 500;
                leftYAxis.setAxisMaximum(maxSteps);
            }
            leftYAxis.setGranularity(1f);
            leftYAxis.setGranularityEnabled(true);

            // Forces four evenly spaced labels from 0 up to that top.
            leftYAxis.setLabelCount(4, true);
            leftYAxis.setEnabled(true);
            leftYAxis.setDrawLabels(true);
            leftYAxis.setDrawAxisLine(true);
            leftYAxis.setDrawGridLines(true);
            leftYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);


            // BarEntry extends the library's Entry type, so these points can feed a LineDataSet.
            LineDataSet stepDataSet = new LineDataSet(barEntries, "Hours");
            stepDataSet.setColor(getResources().getColor(R.color.theme_blue));
            stepDataSet.setFormSize(15f);
            stepDataSet.setDrawValues(true);
            // Point values show as whole steps, so 1234.0 is shown as "1234".
            stepDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });
            stepDataSet.setValueTextSize(12f);
            stepDataSet.setColor(getResources().getColor(R.color.theme_blue));
            stepDataSet.setValueTextColor(Color.BLACK);
            stepDataSet.setLineWidth(2f);
            stepDataSet.setCircleColor(getResources().getColor(R.color.theme_green));
            stepDataSet.setCircleRadius(4f);
            LineData lineData = new LineData(stepDataSet);
            dayChart.setData(lineData);
            dayChart.setScaleEnabled(false);
            dayChart.getLegend().setEnabled(false);
            dayChart.getDescription().setEnabled(false);
            dayChart.setPinchZoom(false);
            dayChart.animateXY(0, 1000);
            dayChart.setDrawGridBackground(true);
            dayChart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));
            dayChart.notifyDataSetChanged();
            // With more than four hours the chart becomes draggable, shows a four-unit window and
            // is scrolled toward the latest hours; with four or fewer, every point fits.
            if (barEntries.size() > 4) {
                dayChart.setDragEnabled(true);
                dayChart.setVisibleXRangeMaximum(4);
                dayChart.moveViewToX(lineData.getEntryCount());
            } else {
                dayChart.setDragEnabled(false);
                dayChart.moveViewToX(0);
            }

            dayChart.animateXY(0, 1000);
            dayChart.moveViewToX(lineData.getEntryCount());
            // Two seconds later, animateDayChart scrolls back to x = 0 over two seconds, so the
            // user sees the latest hours first and then the start of the day.
            dayChart.postDelayed(() -> animateDayChart(), 2000);

            noDataText.setVisibility(View.GONE);
            weekChart.setVisibility(View.GONE);
            monthChart.setVisibility(View.GONE);
            dayChart.setVisibility(View.VISIBLE);
            // Distance uses the stored day count: 2000 steps give 1500.0 m, shown as 1 km and 500
            // m. Below 1000 m, only meters are shown and the km unit is hidden.
            double meters = stepsToMeters(Integer.parseInt(DriefCaseApplication.getDayStepCount()));

            if (meters >= 1000) {
                kmValueText.setText("" + (int) (meters / 1000));
                meterValueText.setText("" + (int) (meters % 1000));
                kmUnitText.setVisibility(View.VISIBLE);
                meterUnitText.setVisibility(View.VISIBLE);
            } else {
                meterValueText.setText("" + (int) (meters));
                kmUnitText.setVisibility(View.GONE);
                meterUnitText.setVisibility(View.VISIBLE);
            }

            // Time assumes 0.6 seconds per step: 10000 steps give 6000 s, shown as 1 h 40 min 0 s.
            long time = Long.parseLong(DriefCaseApplication.getDayStepCount());
            time = (long) (time * 0.6);
            long hours = time / 3600;
            long minutes = (time % 3600) / 60;
            long seconds = time % 60;

            hourValueText.setText("" + (int) hours);
            minValueText.setText("" + (int) (minutes));
            secValueText.setText("" + (int) (seconds));
        } else {
            // No hourly data arrived. The empty result is logged with the analytics trackers, the
            // no-data text is shown, and "0" is stored so that updateStepCountText shows a zero
            // total and the hint panel.
            firebaseAnalytics.logEvent("steps_data_not_available_for_day", new Bundle());
            clevertap.pushEvent("Steps Data Not Available For Day");
            eventTracker.logEvent("Steps Data Not Available For Day");
            noDataText.setVisibility(View.VISIBLE);
            DriefCaseApplication.setDayStepCount("0");
            hideCharts();
            stepDurationCard.setVisibility(View.GONE);

        }
        updateStepCountText();

    }

    /**
     * Scrolls the day chart back to its left edge over two seconds; it is scheduled from
     * showDayReport.
     */
    private void animateDayChart() {
        dayChart.moveViewToAnimated(0, 0, YAxis.AxisDependency.LEFT, 2000);
    }

    @Override
    public void showWeekReport(ArrayList<StepCountGraphData> stepCountGraphDataArrayList, String totalSteps, String totalCalories) {
        weekChart.clear();

        if (!stepCountGraphDataArrayList.isEmpty()) {
            stepDurationCard.setVisibility(View.VISIBLE);
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            List<Integer> availableValueLst = new ArrayList<>();
            for (int i = 0; i < stepCountGraphDataArrayList.size(); i++) {
                barEntries.add(new BarEntry(i + 1, Float.parseFloat(stepCountGraphDataArrayList.get(i).getTotalstep())));
                availableValueLst.add(Integer.valueOf(stepCountGraphDataArrayList.get(i).getTotalstep()));
            }
            maxSteps = Collections.max(availableValueLst);
            final ArrayList<String> values = new ArrayList<>();
            for (int i = 0; i < stepCountGraphDataArrayList.size(); i++) {
                 // Each entry's yyyy-MM-dd date becomes a "dd-MMM" label, and a trailing empty
                 // string is appended after the loop.
                 values.add(AppConstants.reformatDate(stepCountGraphDataArrayList.get(i).getForvalue(), "yyyy-MM-dd", "dd-MMM"));
            }
            values.add("");
            XAxis xAxis = weekChart.getXAxis();
            xAxis.setLabelRotationAngle(0f);
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setTextColor(Color.BLACK);
            xAxis.setTextSize(14f);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(Color.BLACK);
            xAxis.setDrawGridLines(true);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(barEntries.size() + 0.5f);
            // The label count is forced to the list size and labels are centered between grid
            // lines, unlike on the day and month charts.
            xAxis.setLabelCount(values.size(), true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setXOffset(0f);
            xAxis.setYOffset(0f);
            xAxis.setCenterAxisLabels(true);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    try {
                        return values.get((int) value);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    return "";
                }
            });
            YAxis rightYAxis = weekChart.getAxisRight();
            rightYAxis.setEnabled(false);
            YAxis leftYAxis = weekChart.getAxisLeft();
            leftYAxis.setAxisMinimum(0f);
            leftYAxis.setTextColor(Color.BLACK);
            leftYAxis.setTextSize(14f);
            // Same headroom rule as the day chart: +5000 above 10000, +1000 above 1000, otherwise
            // +500.
            if (maxSteps > 1000) {
                if (maxSteps > 10000) {
                    maxSteps = maxSteps + 5000;
                    leftYAxis.setAxisMaximum(maxSteps);
                } else {
                    leftYAxis.setAxisMaximum(maxSteps + 1000);
                }
            } else {
                maxSteps = maxSteps + 500;
                leftYAxis.setAxisMaximum(maxSteps);
            }
            leftYAxis.setGranularity(1f);
            leftYAxis.setGranularityEnabled(true);

            leftYAxis.setLabelCount(4, true);
            leftYAxis.setEnabled(true);
            leftYAxis.setDrawLabels(true);
            leftYAxis.setDrawAxisLine(true);
            leftYAxis.setDrawGridLines(true);
            leftYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

            LineDataSet stepDataSet = new LineDataSet(barEntries, "Days");

            stepDataSet.setColor(getResources().getColor(R.color.theme_blue));
            stepDataSet.setValueTextColor(Color.BLACK);
            stepDataSet.setLineWidth(2f);
            stepDataSet.setCircleColor(getResources().getColor(R.color.theme_green));
            stepDataSet.setCircleRadius(4f);
            stepDataSet.setFormSize(15f);
            stepDataSet.setDrawValues(true);
            stepDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });
            stepDataSet.setValueTextSize(12f);
            LineData lineData = new LineData(stepDataSet);
            weekChart.setData(lineData);

            weekChart.setData(lineData);
            weekChart.setScaleEnabled(false);
            weekChart.getLegend().setEnabled(false);

            weekChart.getDescription().setEnabled(false);
            weekChart.setPinchZoom(false);
            weekChart.animateXY(0, 1000);
            weekChart.setDrawGridBackground(true);

            weekChart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));
            weekChart.invalidate();

            noDataText.setVisibility(View.GONE);
            monthChart.setVisibility(View.GONE);
            dayChart.setVisibility(View.GONE);
            weekChart.setVisibility(View.VISIBLE);
            // Week distance and time come from the stored week total, not from a sum of the list.
            double meters = stepsToMeters(Integer.parseInt(DriefCaseApplication.getWalletBalance()));

            if (meters >= 1000) {
                kmValueText.setText("" + (int) (meters / 1000));
                meterValueText.setText("" + (int) (meters % 1000));
                kmUnitText.setVisibility(View.VISIBLE);
                meterUnitText.setVisibility(View.VISIBLE);
            } else {
                meterValueText.setText("" + (int) (meters));
                kmUnitText.setVisibility(View.GONE);
                meterUnitText.setVisibility(View.VISIBLE);
            }

            long time = Long.parseLong(DriefCaseApplication.getWalletBalance());
            time = (long) (time * 0.6);
            long hours = time / 3600;
            long minutes = (time % 3600) / 60;
            long seconds = time % 60;

            hourValueText.setText("" + (int) hours);
            minValueText.setText("" + (int) (minutes));
            secValueText.setText("" + (int) (seconds));

        } else {
            // Stores "0" as the week total so that the count text and the hint reflect the empty
            // week.
            firebaseAnalytics.logEvent("steps_data_not_available_for_week", new Bundle());
            clevertap.pushEvent("Steps Data Not Available For Week");
            eventTracker.logEvent("Steps Data Not Available For Week");
            noDataText.setVisibility(View.VISIBLE);
            DriefCaseApplication.setWalletBalance("0");
            hideCharts();
            stepDurationCard.setVisibility(View.GONE);
        }
        updateStepCountText();
    }

    @Override
    public void showMonthReport(ArrayList<StepCountGraphData> stepCountGraphDataArrayList, String stepCurrentDayTxt, String stepCurrentGoalTxt) {
        monthChart.clear();
        monthChart.notifyDataSetChanged();
        if (!stepCountGraphDataArrayList.isEmpty()) {
            stepDurationCard.setVisibility(View.VISIBLE);
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            List<Integer> availableValueLst = new ArrayList<>();
            for (int i = 0; i < stepCountGraphDataArrayList.size(); i++) {
                barEntries.add(new BarEntry(i + 1, Float.parseFloat(stepCountGraphDataArrayList.get(i).getTotalstep())));
                availableValueLst.add(Integer.valueOf(stepCountGraphDataArrayList.get(i).getTotalstep()));
            }
            maxSteps = Collections.max(availableValueLst);
            final ArrayList<String> values = new ArrayList<>();
            values.add("");
            for (int i = 0; i < stepCountGraphDataArrayList.size(); i++) {
                values.add(AppConstants.reformatDate(stepCountGraphDataArrayList.get(i).getForvalue(), "yyyy-MM-dd", "dd-MMM"));
            }
            values.add("");
            XAxis xAxis = monthChart.getXAxis();
            xAxis.setLabelRotationAngle(0f);
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setTextColor(Color.BLACK);
            // Uses smaller axis and value text than the other charts, since a month can hold up to
            // 31 points.
            xAxis.setTextSize(10f);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(Color.BLACK);
            xAxis.setDrawGridLines(true);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setAxisMinimum(0.5f);
            xAxis.setAxisMaximum(barEntries.size() + 0.5f);
            xAxis.setLabelCount(values.size(), false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setXOffset(0f);
            xAxis.setYOffset(0f);
            xAxis.setCenterAxisLabels(false);

            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    try {
                        return values.get((int) value);
                    } catch (Exception e) {
                        // Out-of-range index shows an empty label
                    }
                    return "";
                }
            });
            YAxis rightYAxis = monthChart.getAxisRight();
            rightYAxis.setEnabled(false);
            YAxis leftYAxis = monthChart.getAxisLeft();
            leftYAxis.setAxisMinimum(0f);
            leftYAxis.setTextColor(Color.BLACK);
            leftYAxis.setTextSize(10f);
            // Same headroom rule as the day and week charts.
            if (maxSteps > 1000) {
                if (maxSteps > 10000) {
                    maxSteps = maxSteps + 5000;
                    leftYAxis.setAxisMaximum(maxSteps);
                } else {
                    leftYAxis.setAxisMaximum(maxSteps + 1000);
                }
            } else {
                maxSteps = maxSteps + 500;
                leftYAxis.setAxisMaximum(maxSteps);
            }
            leftYAxis.setGranularity(1f);
            leftYAxis.setGranularityEnabled(true);

            leftYAxis.setLabelCount(4, true);
            leftYAxis.setEnabled(true);
            leftYAxis.setDrawLabels(true);
            leftYAxis.setDrawAxisLine(true);
            leftYAxis.setDrawGridLines(true);
            leftYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            LineDataSet stepDataSet = new LineDataSet(barEntries, "Days");
            stepDataSet.setDrawValues(true);
            stepDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });
            stepDataSet.setColor(getResources().getColor(R.color.theme_blue));
            stepDataSet.setLineWidth(2f);
            stepDataSet.setCircleColor(getResources().getColor(R.color.theme_green));
            stepDataSet.setCircleRadius(4f);
            stepDataSet.setFormSize(15f);
            stepDataSet.setValueTextSize(8f);
            LineData lineData = new LineData(stepDataSet);
            monthChart.setData(lineData);

            monthChart.setScaleEnabled(false);
            monthChart.getLegend().setEnabled(false);

            monthChart.getDescription().setEnabled(false);

            monthChart.setPinchZoom(false);
            monthChart.animateXY(0, 1000);
            monthChart.setDrawGridBackground(true);

            monthChart.setGridBackgroundColor(getResources().getColor(R.color.quiz_bg));
            monthChart.invalidate();



            // Only five days are visible at once. The view starts near the last day and, after two
            // seconds, animateMonthChart scrolls back to the first day.
            monthChart.setVisibleXRangeMaximum(5);
            monthChart.animateXY(0, 1000);
            monthChart.moveViewToX(lineData.getEntryCount());
            monthChart.postDelayed(() -> animateMonthChart(), 2000);

            noDataText.setVisibility(View.GONE);
            dayChart.setVisibility(View.GONE);
            weekChart.setVisibility(View.GONE);
            monthChart.setVisibility(View.VISIBLE);
            // Month distance and time come from getPendingCount, the stored month total.
            double meters = stepsToMeters(Integer.parseInt(DriefCaseApplication.getPendingCount()));

            if (meters >= 1000) {
                kmValueText.setText("" + (int) (meters / 1000));
                meterValueText.setText("" + (int) (meters % 1000));
                kmUnitText.setVisibility(View.VISIBLE);
                meterUnitText.setVisibility(View.VISIBLE);
            } else {
                meterValueText.setText("" + (int) (meters));
                kmUnitText.setVisibility(View.GONE);
                meterUnitText.setVisibility(View.VISIBLE);
            }

            long time = Long.parseLong(DriefCaseApplication.getPendingCount());
            time = (long) (time * 0.6);
            long hours = time / 3600;
            long minutes = (time % 3600) / 60;
            long seconds = time % 60;

            hourValueText.setText("" + (int) hours);
            minValueText.setText("" + (int) (minutes));
            secValueText.setText("" + (int) (seconds));

        } else {
            firebaseAnalytics.logEvent("steps_data_not_available_for_month", new Bundle());
            clevertap.pushEvent("Steps Data Not Available For Month");
            eventTracker.logEvent("Steps Data Not Available For Month");
            noDataText.setVisibility(View.VISIBLE);
            // Stores "0" as the month total so that the count text and the hint reflect the empty
            // month.
            DriefCaseApplication.setPendingCount("0");
            hideCharts();
            stepDurationCard.setVisibility(View.GONE);

        }
        updateStepCountText();
    }

    /**
     * Scrolls the month chart back to its left edge over two seconds; it is scheduled from
     * showMonthReport.
     */
    private void animateMonthChart() {
        monthChart.moveViewToAnimated(0, 0, YAxis.AxisDependency.LEFT, 2000);
    }
}
