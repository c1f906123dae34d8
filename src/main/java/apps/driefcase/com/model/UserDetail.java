/*
 * Describes a user: a health id and health id number, a name, a gender, a birth date split into
 * day, month and year ints, an address object and a list of identifiers. String fields start as
 * "", while the address and identifier list stay null until assigned. Getters and setters read and
 * write the fields directly.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class UserDetail {
    public String healthId = "";
    public String healthIdNumber = "";
    public String name = "";
    /**
     * Day, month and year are separate ints that default to 0 when never set; nothing here checks
     * that they form a real date.
     */
    public int dayOfBirth;
    public int monthOfBirth;
    public int yearOfBirth;
    public String gender = "";

    /**
     * Public but null until setAddress or a deserializer fills it.
     */
    public PatientAddress address;
    /**
     * Package-private with no initializer, so getIdentifiers returns null until setIdentifiers is
     * called.
     */
    ArrayList<PatientIdentifiers> identifiers;

    public PatientAddress getAddress() {
        return address;
    }

    public int getDayOfBirth() {
        return dayOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getHealthId() {
        return healthId;
    }

    public String getHealthIdNumber() {
        return healthIdNumber;
    }

    /**
     * Returns the stored list itself, so a caller that adds to it changes this object's list.
     */
    public ArrayList<PatientIdentifiers> getIdentifiers() {
        return identifiers;
    }

    public int getMonthOfBirth() {
        return monthOfBirth;
    }

    public String getName() {
        return name;
    }

    public int getYearOfBirth() {
        return yearOfBirth;
    }

    public void setAddress(PatientAddress address) {
        this.address = address;
    }

    public void setDayOfBirth(int dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHealthId(String healthId) {
        this.healthId = healthId;
    }

    public void setHealthIdNumber(String healthIdNumber) {
        this.healthIdNumber = healthIdNumber;
    }

    public void setIdentifiers(ArrayList<PatientIdentifiers> identifiers) {
        this.identifiers = identifiers;
    }

    public void setMonthOfBirth(int monthOfBirth) {
        this.monthOfBirth = monthOfBirth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYearOfBirth(int yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}
