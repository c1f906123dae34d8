package unnamed;

import apps.driefcase.com.model.StepCountGraphData;

import java.util.ArrayList;

/**
 * Shows a step count report: one entry per hour (day), per day (week, month), with the total
 * steps of the period and a second text the report may carry.
 */
public interface ReportView {

    void showDayReport(ArrayList<StepCountGraphData> data, String totalSteps, String extra);

    void showWeekReport(ArrayList<StepCountGraphData> data, String totalSteps, String extra);

    void showMonthReport(ArrayList<StepCountGraphData> data, String totalSteps, String extra);
}
