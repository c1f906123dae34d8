/*
 * Write-only holder for one userid: a private field with a setter only.
 */
package apps.driefcase.com.model;

public class StepCountGetGoalRequest {

    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
