/*
 * Builds a step upload for the current app user. The constructor reads the user id from
 * DriefCaseApplication, and callers then add a details id plus either one StepsData or a list of
 * them. StepsData carries duration, start time, end time and step count, all as strings with no
 * parsing or checks.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

import java.util.ArrayList;

public class SaveStepsRequest {

    private String stepcounter_details_id;
    /**
     * stepsData holds the single entry and steps_data holds the list, but the accessor names are
     * swapped against the field names: getSteps_data returns the single entry and getStepsArray
     * returns the list.
     */
    private StepsData stepsData;
    private ArrayList<StepsData> steps_data;
    private String userid;

    public String getStepcounter_details_id() {
        return stepcounter_details_id;
    }

    public ArrayList<StepsData> getStepsArray() {
        return steps_data;
    }

    public StepsData getSteps_data() {
        return stepsData;
    }

    public String getUserid() {
        return userid;
    }

    public void setStepcounter_details_id(String stepcounter_details_id) {
        this.stepcounter_details_id = stepcounter_details_id;
    }

    public void setStepsArray(ArrayList<StepsData> stepsData) {
        this.steps_data = stepsData;
    }

    public void setSteps_data(StepsData steps_data) {
        this.stepsData = steps_data;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


    public static class StepsData {
        private String duration;
        private String end_time;
        private String start_time;
        private String step_count;

        public String getDuration() {
            return duration;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getStep_count() {
            return step_count;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setStep_count(String step_count) {
            this.step_count = step_count;
        }
    }

    public SaveStepsRequest() {
        // The id is read once, here, so a later change of app user does not reach an existing
        // request unless setUserid is called.
        userid = DriefCaseApplication.getAppUserId();
    }
}
