/*
 * Pairs a forvalue label with a totalstep count; both are strings, stored as given and null until
 * set.
 */
package apps.driefcase.com.model;

public class StepCountGraphData {
    String forvalue;
    String totalstep;

    public String getForvalue() {
        return forvalue;
    }

    public String getTotalstep() {
        return totalstep;
    }

    public void setForvalue(String forvalue) {
        this.forvalue = forvalue;
    }

    public void setTotalstep(String totalstep) {
        this.totalstep = totalstep;
    }
}
