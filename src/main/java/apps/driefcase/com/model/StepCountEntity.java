/*
 * Holds one step-count interval, with an upload marker, a details id and a user id, as public
 * fields.
 */
package apps.driefcase.com.model;

public class StepCountEntity {

    public int id;

    public String startDateTime;
    public String endDateTime;
    public int duration;
    public int stepCount;
    public int isUploaded;
    public String stepcounter_details_id;

    public String userid;

    /**
     * The arguments put stepCount before duration: for example, (s, e, 500, 30, 0, d, u) gives
     * stepCount 500 and duration 30. id is not set here, so it stays 0.
     */
    public StepCountEntity(String startDateTime, String endDateTime, int stepCount, int duration, int isUploaded, String stepcounter_details_id, String userid) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.stepCount = stepCount;
        this.isUploaded = isUploaded;
        this.duration = duration;
        this.stepcounter_details_id = stepcounter_details_id;
        this.userid = userid;
    }


    public StepCountEntity() {

    }


}
