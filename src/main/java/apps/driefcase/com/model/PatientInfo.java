package apps.driefcase.com.model;

/**
 * A patient's name in parts, as a provider returns it.
 */
public class PatientInfo {

    public String first;
    public String middle;
    public String last;

    public String getFirst() {
        return first;
    }

    public String getMiddle() {
        return middle;
    }

    public String getLast() {
        return last;
    }
}
