/*
 * Reply listing a doctor's locations. The outer model holds one Result, whose list holds
 * LocationList entries, each with an id, a location name and an int active flag.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

import java.util.ArrayList;

public class GetDoctorActiveLocationResponseModel extends ResponseBaseModel
{
    private Result Result;

    public GetDoctorActiveLocationResponseModel.Result getResult() {
        return Result;
    }

    public void setResult(GetDoctorActiveLocationResponseModel.Result result) {
        Result = result;
    }

    public class Result
    {
        /**
         * Starts as an empty list, so getLocationList returns an empty list rather than null until
         * setLocationList replaces it. The setter keeps the given list itself, not a copy.
         */
        ArrayList<LocationList> LocationList = new ArrayList<>();

        public ArrayList<GetDoctorActiveLocationResponseModel.LocationList> getLocationList() {
            return LocationList;
        }

        public void setLocationList(ArrayList<GetDoctorActiveLocationResponseModel.LocationList> locationList) {
            LocationList = locationList;
        }
    }

    /**
     * Each instance describes one location; the list itself lives in Result.
     */
    public class LocationList
    {
        private String LocationId;
        private String Location;
        private int Isactive;

        public String getLocationId() {
            return LocationId;
        }

        public void setLocationId(String locationId) {
            LocationId = locationId;
        }

        public String getLocation() {
            return Location;
        }

        public void setLocation(String location) {
            Location = location;
        }

        public int getIsactive() {
            return Isactive;
        }

        public void setIsactive(int isactive) {
            Isactive = isactive;
        }
    }
}
