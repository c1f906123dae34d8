/*
 * Response model for a doctor search. Result holds a wrapper whose list carries, for each doctor,
 * assistant id, name, email, location, master doctor id and specialization. The wrapper and entry
 * classes are inner classes, so each needs an enclosing instance to be created. Callers read
 * matches through getResult() and then getUserDoctorList().
 */
package apps.driefcase.com.appointments.doctors.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

import java.util.ArrayList;

public class SearchDoctorResponse extends ResponseBaseModel {


    /**
     * Public field with matching accessors; null until assigned.
     */
    public GetUserDoctorWrapper Result;

    public GetUserDoctorWrapper getResult() {
        return Result;
    }

    public void setResult(GetUserDoctorWrapper result) {
        Result = result;
    }


    /**
     * Inner class, so it is created as response.new GetUserDoctorWrapper().
     */
    public class GetUserDoctorWrapper
    {

        /**
         * The field shares its name with the nested entry type UserDoctorList. Java tells them
         * apart by context: this one is the list, and the generic argument is the class.
         */
        ArrayList<UserDoctorList> UserDoctorList;

        /**
         * Starts with an empty list, so the getter returns non-null until setUserDoctorList
         * replaces it.
         */
        public GetUserDoctorWrapper(){

            UserDoctorList = new ArrayList<UserDoctorList>();

        }

        /**
         * Inner class of the wrapper, so each entry needs a wrapper instance to be created.
         */
        public class UserDoctorList{

            /**
             * The first three fields default to an empty string, while Location, MasterDoctorId
             * and Specialization default to null. Code reading an unset entry must therefore
             * handle null for those three.
             */
            String DoctorAssistantId ="";
            String DoctorName = "";
            String Email = "";
            String Location ;
            String MasterDoctorId ;
            String Specialization;

            public String getDoctorAssistantId() {
                return DoctorAssistantId;
            }

            public String getDoctorName() {
                return DoctorName;
            }

            public String getEmail() {
                return Email;
            }

            public String getLocation() {
                return Location;
            }

            public String getMasterDoctorId() {
                return MasterDoctorId;
            }

            public String getSpecialization() {
                return Specialization;
            }

            public void setDoctorAssistantId(String doctorAssistantId) {
                DoctorAssistantId = doctorAssistantId;
            }

            public void setDoctorName(String doctorName) {
                DoctorName = doctorName;
            }

            public void setEmail(String email) {
                Email = email;
            }

            public void setLocation(String location) {
                Location = location;
            }

            public void setMasterDoctorId(String masterDoctorId) {
                MasterDoctorId = masterDoctorId;
            }

            public void setSpecialization(String specialization) {
                Specialization = specialization;
            }
        }

        /**
         * Hands back the stored list itself, so changes made through it show in this wrapper.
         */
        public ArrayList<UserDoctorList> getUserDoctorList() {
            return UserDoctorList;
        }

        public void setUserDoctorList(ArrayList<UserDoctorList> userDoctorList) {
            UserDoctorList = userDoctorList;
        }
    }
}
