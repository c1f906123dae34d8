/*
 * Collects the profile of the ABHA address being created, field by field through setters. The
 * birth date is split into three strings, and the state and district each carry both a code and a
 * name. Callers choose which fields to fill.
 */
package apps.driefcase.com.model;

/**
 * Profile of the ABHA address to create, sent as "phrDetails" by the mobile and ABHA-number
 * create requests. Setters only; unset fields stay null and are left out of the JSON.
 */
public class PhrDetails {
    /**
     * The capitalised field name is kept as is, and its setter is setABHANumber.
     */
    private String ABHANumber;
    private String abhaAddress;
    private String address;
    private String mobile;
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * Year, day and month are separate strings in no date type, so nothing here checks that they
     * form a real date.
     */
    private String yearOfBirth;
    private String dayOfBirth;
    private String monthOfBirth;
    private String gender;
    /**
     * Code and name for the state and for the district are set separately, and nothing ties a code
     * to its name.
     */
    private String stateCode;
    private String districtCode;
    /**
     * Boxed Integer, so it stays null until pinCode is set, unlike an int, which would default to
     * 0.
     */
    private Integer pinCode;
    private String stateName;
    private String districtName;

    public void setABHANumber(String ABHANumber) {
        this.ABHANumber = ABHANumber;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    public void setDayOfBirth(String dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public void setMonthOfBirth(String monthOfBirth) {
        this.monthOfBirth = monthOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    /**
     * Takes a primitive int that is boxed into the Integer field, so once set the pin code cannot
     * be put back to null through this setter.
     */
    public void setPinCode(int pinCode) {
        this.pinCode = pinCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
