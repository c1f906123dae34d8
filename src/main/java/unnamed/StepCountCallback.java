package unnamed;

import java.util.ArrayList;

/**
 * Told the step data of a day, week or month (StepCountGraphData items, the steps' duration as
 * "HH:MM:SS" and the total steps), and the goal once it is saved.
 */
public interface StepCountCallback {

    void onDayDataLoaded(ArrayList graphData, String totalDuration, String totalSteps);

    void onWeekDataLoaded(ArrayList graphData, String totalDuration, String totalSteps);

    void onMonthDataLoaded(ArrayList graphData, String totalDuration, String totalSteps);

    void onGoalSaved(String value);
}
