/*
 * Mutable holder pairing an hour label string with a selected flag; both are set in the
 * constructor, can be changed through setters and are never validated.
 */
package apps.driefcase.com.appointments.BookAppointment;

public class Hour {

    private String hour;
    private boolean isSelected;

    public Hour(String hour, boolean isSelected) {
        this.hour = hour;
        this.isSelected = isSelected;
    }

    public String getHour() {
        return hour;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
