package apps.driefcase.com.model;

/**
 * One identifier of a patient (type and value, e.g. a mobile number).
 */
public class PatientIdentifiers {

    public String type;
    public String value;

    public String getValue() {
        return value;
    }
}
