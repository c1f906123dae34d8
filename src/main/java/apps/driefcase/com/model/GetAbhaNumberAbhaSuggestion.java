/*
 * Has the same six public String fields as GetAbhaAddressSuggestionRequest but is a separate type.
 * Each field is filled by its own setter, and the class has no getters.
 */
package apps.driefcase.com.model;

/**
 * Request for ABHA address suggestions while creating by ABHA number.
 */
public class GetAbhaNumberAbhaSuggestion {

    /**
     * Starts null, and nothing here checks that setTxnId ran, so an unset id stays null in the
     * request.
     */
    public String txnId;
    public String firstName;
    public String lastName;
    public String dayOfBirth;
    public String monthOfBirth;
    public String yearOfBirth;

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDayOfBirth(String dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public void setMonthOfBirth(String monthOfBirth) {
        this.monthOfBirth = monthOfBirth;
    }

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}
