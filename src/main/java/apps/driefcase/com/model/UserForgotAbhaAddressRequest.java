/*
 * Collects the fields of a lookup for a forgotten ABHA address as public strings filled through
 * setters. With no getters, the fields are read directly.
 */
package apps.driefcase.com.model;

/**
 * Request to find a forgotten ABHA address by name, birth date, gender and OTP.
 */
public class UserForgotAbhaAddressRequest {

    /**
     * The single name field sits beside the split first, middle and last names. Each is set on its
     * own and nothing derives one from the others, so a caller that fills only one form leaves the
     * rest null.
     */
    public String name;
    public String firstName;
    public String middleName;
    public String lastName;
    public String dayOfBirth;
    public String monthOfBirth;
    public String yearOfBirth;
    public String gender;
    public String otp;
    public String txnId;

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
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

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}
