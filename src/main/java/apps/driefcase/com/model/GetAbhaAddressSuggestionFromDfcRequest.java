/*
 * Collects first, last and middle name strings and a birth year through setters only; there are no
 * getters, and any field not set stays null.
 */
package apps.driefcase.com.model;

public class GetAbhaAddressSuggestionFromDfcRequest {
    String Firstname;
    String Lastname;
    String Middlename;
    /**
     * YearofBirth is a String, so no numeric range or format is checked here.
     */
    String YearofBirth;

    public void setFirstname(String firstname) {
        this.Firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.Lastname = lastname;
    }

    public void setMiddlename(String middlename) {
        this.Middlename = middlename;
    }

    public void setYearofBirth(String yearofBirth) {
        this.YearofBirth = yearofBirth;
    }
}
