/*
 * Response model whose Result holds a wrapper around a list of a user's doctors. Each list entry
 * carries assistant id, name, first name, location, master doctor id and specialization. Both
 * nested classes are inner rather than static classes. A wrapper therefore exists only inside a
 * GetUserDoctorsResponse instance, and an entry exists only inside a wrapper. Entries are not
 * filled here; callers reach them through getResult() and then getUserDoctorList().
 */
package apps.driefcase.com.appointments.doctors.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

import java.util.ArrayList;

public class GetUserDoctorsResponse extends ResponseBaseModel {

    /**
     * Public as well as reachable through the getter and setter, and null until assigned.
     */
    public UsersDoctorsWrapper Result;

    public UsersDoctorsWrapper getResult() {
        return Result;
    }

    public void setResult(UsersDoctorsWrapper result) {
        Result = result;
    }


    /**
     * An inner (non-static) class, so code outside must create it as response.new
     * UsersDoctorsWrapper().
     */
    public class UsersDoctorsWrapper{


        ArrayList<GetUserDoctors> UserDoctorList;


        /**
         * Starting with an empty list means getUserDoctorList returns a non-null list until
         * setUserDoctorList replaces it.
         */
        public UsersDoctorsWrapper(){

            UserDoctorList = new ArrayList<GetUserDoctors>();


        }

        /**
         * Also inner, so creating an entry needs a wrapper instance, e.g. wrapper.new
         * GetUserDoctors(). Its first two fields are private and the other four are
         * package-private, but all six have accessors.
         */
        public class GetUserDoctors{

            private String DoctorAssistantId;
            private String DoctorName;
            String FirstName;
            String Location;
            String MasterDoctorId;
            String Specialization;


            public String getDoctorAssistantId() {
                return DoctorAssistantId;
            }

            public String getDoctorName() {
                return DoctorName;
            }

            public String getFirstName() {
                return FirstName;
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

            public void setFirstName(String firstName) {
                FirstName = firstName;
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
         * Returns the list itself, not a copy, so a caller adding entries changes this wrapper's
         * contents.
         */
        public ArrayList<GetUserDoctors> getUserDoctorList() {
            return UserDoctorList;
        }

        /**
         * Replaces the list reference outright; passing null makes later getUserDoctorList calls
         * return null.
         */
        public void setUserDoctorList(ArrayList<GetUserDoctors> userDoctorList) {
            UserDoctorList = userDoctorList;
        }
    }
}
