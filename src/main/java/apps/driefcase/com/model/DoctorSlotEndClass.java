/*
 * Wraps the end time of a doctor slot in a single time property with a getter and setter.
 */
package apps.driefcase.com.model;

public class DoctorSlotEndClass {

    private DoctorSlotEndTimeClass time;

    public DoctorSlotEndTimeClass getTime() {
        return time;
    }

    public void setTime(DoctorSlotEndTimeClass time) {
        this.time = time;
    }

}
