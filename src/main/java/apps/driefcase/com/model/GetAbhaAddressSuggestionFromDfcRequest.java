package apps.driefcase.com.model;

/**
 * All four fields are package-private and null until their setters run.
 */
public class GetAbhaAddressSuggestionFromDfcRequest {
    String Firstname;
    String Lastname;
    String Middlename;
    /**
     * The year of birth is held as a String, so no numeric range is enforced here.
     */
    String YearofBirth;

    public void setFirstname(String str) {
        this.Firstname = str;
    }

    public void setLastname(String str) {
        this.Lastname = str;
    }

    public void setMiddlename(String str) {
        this.Middlename = str;
    }

    public void setYearofBirth(String str) {
        this.YearofBirth = str;
    }
}
