/*
 * Request model that adds an email and a mobile number to RequestBaseModel. Both stay null until
 * set, and nothing here checks their format.
 */
package apps.driefcase.com.appointments.doctors.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetUserDoctorsRequest extends RequestBaseModel {

    private String Email;
    private String MobileNo;

    public String getEmail() {
        return Email;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }
}
