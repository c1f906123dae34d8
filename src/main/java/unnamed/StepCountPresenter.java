package unnamed;

/**
 * Loads step data for "D" (today), "W" (the last seven days) or "M" (this month) and keeps the
 * user's daily step goal.
 */
public interface StepCountPresenter {

    void init();

    void loadStepData(String period);

    void saveGoal(String goal);
}
