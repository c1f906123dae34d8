/*
 * Turns a period code into a date range and asks StepCounterPresenter for that report, acting as
 * its ReportView. Each report comes back through a show method, which adds the duration and
 * forwards it to the StepCountCallback. The daily goal is read in init and written in saveGoal,
 * and both report it through onGoalSaved.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import apps.driefcase.com.model.StepCountGraphData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Loads the step report through StepCounterPresenter and hands it on with the steps' duration,
 * one second per step, as "HH:MM:SS". The goal is kept in the step counter preferences.
 */
public class StepCountPresenterImpl implements StepCountPresenter, ReportView {

    private final Context context;
    private final StepCountCallback callback;

    public StepCountPresenterImpl(Context context, StepCountCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("StepCounterPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public void init() {
        // An empty default means an unset goal, which skips the callback entirely.
        String goal = prefs().getString("stepGoal", "");
        if (!goal.isEmpty()) {
            callback.onGoalSaved(goal);
        }
    }

    @Override
    public void loadStepData(String period) {
        // Any code other than "W" or "M" keeps start and end at today, giving a one-day range.
        LocalDate today = LocalDate.now();
        LocalDate start = today;
        LocalDate end = today;
        if ("W".equals(period)) {
            // minusDays(6) plus today makes seven days in all.
            start = today.minusDays(6);
        } else if ("M".equals(period)) {
            // Spans the whole calendar month, so dates after today are included; on the 15th of a
            // 30-day month the range is the 1st to the 30th.
            start = today.withDayOfMonth(1);
            end = today.withDayOfMonth(today.lengthOfMonth());
        }
        // Dates go out as ISO yyyy-MM-dd strings, and a fresh presenter is made for each load.
        new StepCounterPresenter(context, this).loadStepCountReport(period, start.toString(), end.toString());
    }

    @Override
    public void saveGoal(String goal) {
        // apply writes asynchronously; the callback does not wait for the write.
        prefs().edit().putString("stepGoal", goal).apply();
        callback.onGoalSaved(goal);
    }

    private static String duration(String totalSteps) {
        // The total is always built from an int, so it parses; one second per step means 3725
        // steps gives 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes, 5 seconds, so "01:02:05".
        int seconds = Integer.parseInt(totalSteps);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    @Override
    public void showDayReport(ArrayList<StepCountGraphData> data, String totalSteps, String extra) {
        callback.onDayDataLoaded(data, duration(totalSteps), totalSteps);
    }

    @Override
    public void showWeekReport(ArrayList<StepCountGraphData> data, String totalSteps, String extra) {
        callback.onWeekDataLoaded(data, duration(totalSteps), totalSteps);
    }

    @Override
    public void showMonthReport(ArrayList<StepCountGraphData> data, String totalSteps, String extra) {
        callback.onMonthDataLoaded(data, duration(totalSteps), totalSteps);
    }
}
