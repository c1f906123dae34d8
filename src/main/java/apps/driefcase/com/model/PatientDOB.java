package apps.driefcase.com.model;

/**
 * A patient's date of birth in parts, as a provider returns it.
 */
public class PatientDOB {

    public int day;
    public int month;
    public int year;

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
