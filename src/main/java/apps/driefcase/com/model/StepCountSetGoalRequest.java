/*
 * Holds userid and step_goal as strings; step_goal has a getter, but userid has only a setter.
 */
package apps.driefcase.com.model;

public class StepCountSetGoalRequest {

    private String userid;
    private String step_goal;

    public String getStep_goal() {
        return step_goal;
    }

    public void setStep_goal(String step_goal) {
        this.step_goal = step_goal;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
