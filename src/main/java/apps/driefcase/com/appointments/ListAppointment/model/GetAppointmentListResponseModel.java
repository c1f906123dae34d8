/*
 * Gson target for the booked-appointment reply: the body string is mapped onto Result and its
 * UserBookedAppointmentList of PatientAppointment entries. Field names double as JSON keys, so
 * they must match the server's spelling exactly, including Doctorname and UserDetailID.
 */
package apps.driefcase.com.appointments.ListAppointment.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

import java.util.ArrayList;

public class GetAppointmentListResponseModel extends ResponseBaseModel {

    /**
     * Null when the reply has no Result key; the presenter checks for null before reading the list
     * and shows nothing in that case.
     */
    public Result Result;

    public GetAppointmentListResponseModel.Result getResult() {
        return Result;
    }

    public void setResult(GetAppointmentListResponseModel.Result result) {
        Result = result;
    }

    public class Result {
        /**
         * Holds every appointment, whether deleted or not; the presenter removes deleted entries
         * by their IsDeleted value.
         */
        public ArrayList<PatientAppointment> UserBookedAppointmentList;

        public ArrayList<PatientAppointment> getUserBookedAppointmentList() {
            return UserBookedAppointmentList;
        }

        public void setUserBookedAppointmentList(ArrayList<PatientAppointment> userBookedAppointmentList) {
            UserBookedAppointmentList = userBookedAppointmentList;
        }
    }


    /**
     * One appointment entry. Each value, including times and the deletion flag, is kept as a
     * String exactly as received, so checks such as IsDeleted against "0" are string comparisons.
     */
    public class PatientAppointment {
        public String AppointmentDateTime;
        public String AppointmentId;
        public String DoctorAssistantId;
        public String Doctorname;
        public String FromTime;
        /**
         * The presenter trims this and compares it with "0" to decide whether the entry is shown;
         * any other value hides it.
         */
        public String IsDeleted;
        public String Location;
        /**
         * Gson fills fields through reflection, so this private field is populated like the public
         * ones; other code reads it through getSpecialization.
         */
        private String Specialization;
        public String ToTime;
        public String UserDetailID;
        public String Username;

        public String getAppointmentDateTime() {
            return AppointmentDateTime;
        }

        public String getAppointmentId() {
            return AppointmentId;
        }

        public String getDoctorAssistantId() {
            return DoctorAssistantId;
        }

        public String getDoctorname() {
            return Doctorname;
        }

        public String getFromTime() {
            return FromTime;
        }

        public String getIsDeleted() {
            return IsDeleted;
        }

        public String getLocation() {
            return Location;
        }

        public String getSpecialization() {
            return Specialization;
        }

        public String getToTime() {
            return ToTime;
        }

        public String getUserDetailID() {
            return UserDetailID;
        }

        public String getUsername() {
            return Username;
        }

        public void setAppointmentDateTime(String appointmentDateTime) {
            AppointmentDateTime = appointmentDateTime;
        }

        public void setAppointmentId(String appointmentId) {
            AppointmentId = appointmentId;
        }

        public void setDoctorAssistantId(String doctorAssistantId) {
            DoctorAssistantId = doctorAssistantId;
        }

        public void setDoctorname(String doctorname) {
            Doctorname = doctorname;
        }

        public void setFromTime(String fromTime) {
            FromTime = fromTime;
        }

        public void setIsDeleted(String isDeleted) {
            IsDeleted = isDeleted;
        }

        public void setLocation(String location) {
            Location = location;
        }

        public void setSpecialization(String specialization) {
            Specialization = specialization;
        }

        public void setToTime(String toTime) {
            ToTime = toTime;
        }

        public void setUserDetailID(String userDetailID) {
            UserDetailID = userDetailID;
        }

        public void setUsername(String username) {
            Username = username;
        }
    }
}
