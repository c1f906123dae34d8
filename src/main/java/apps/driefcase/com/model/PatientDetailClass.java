/*
 * Holds eleven patient contact and address strings, all declared in one statement and all starting
 * as empty text. The fields are private, so access goes only through the getters and setters. The
 * setters store whatever they receive, so null can replace the empty defaults.
 */
package apps.driefcase.com.model;

public class PatientDetailClass {
  /**
   * PatientName and Name are separate fields with separate accessors, and setting one leaves the
   * other unchanged.
   */
  private String   PatientName="",AbhaAddress="",door="",Name="",locality="",city="",state="",country="",area_code="",Email="",Phone="";

    public String getAbhaAddress() {
        return AbhaAddress;
    }

    public String getArea_code() {
        return area_code;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDoor() {
        return door;
    }

    public String getEmail() {
        return Email;
    }

    public String getLocality() {
        return locality;
    }

    public String getName() {
        return Name;
    }

    public String getPatientName() {
        return PatientName;
    }

    public String getPhone() {
        return Phone;
    }

    public String getState() {
        return state;
    }

    /**
     * Capitalized fields such as AbhaAddress, Email and Phone need no this. because the lowercase
     * parameter differs in case, while lowercase fields such as city and state do.
     */
    public void setAbhaAddress(String abhaAddress) {
        AbhaAddress = abhaAddress;
    }

    /**
     * area_code keeps its underscore in the accessor names, unlike the camel-case accessors of the
     * other fields.
     */
    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setState(String state) {
        this.state = state;
    }
}
