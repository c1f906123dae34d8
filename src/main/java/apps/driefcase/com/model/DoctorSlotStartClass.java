/*
 * Wraps the start time of a doctor slot in a single time property with a getter and setter.
 */
package apps.driefcase.com.model;

public class DoctorSlotStartClass {

    private DoctorSlotStartTimeClass time;

    public DoctorSlotStartTimeClass getTime() {
        return time;
    }

    public void setTime(DoctorSlotStartTimeClass time) {
        this.time = time;
    }
}
