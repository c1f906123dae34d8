/*
 * Response model for a location list. Result wraps a last-checked timestamp and a list of
 * locations. Each location carries three address lines, allocated and checked flags, a deleted
 * marker, a name, an id, a URL and a mobile number. The wrapper and location classes are inner
 * classes, so each needs an enclosing instance. Callers read data through getResult(), then
 * getLocationList() or getLastCheckedDtm().
 */
package apps.driefcase.com.getlists;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

import java.util.ArrayList;

public class GetLocationListResponse extends ResponseBaseModel {
    /**
     * Public field with matching accessors; null until assigned.
     */
    public GetLocationListWrapper Result;

    public GetLocationListWrapper getResult() {
        return Result;
    }

    public void setResult(GetLocationListWrapper result) {
        Result = result;
    }


    /**
     * Unlike the doctor-list wrappers, this one has no constructor that creates its list.
     * LocationList is therefore null until setLocationList is called.
     */
    public class GetLocationListWrapper {
        /**
         * Stored as a String with no parsing here. GetLocationListRequest has a field of the same
         * name, but nothing in this class links the two.
         */
        private String LastCheckedDtm;

        /**
         * The field and the nested class below share the name LocationList. Java resolves each use
         * by context: this is the list, and the generic argument is the class.
         */
        ArrayList<LocationList> LocationList;

        /**
         * Inner class of the wrapper, so creating one needs a wrapper instance, e.g. wrapper.new
         * LocationList().
         */
        public class LocationList {

            private String Address1;
            private String Address2;
            private String Address3;
            /**
             * IsAllocated and IsChecked are primitive booleans, so they read false when never set
             * and can't hold null. IsDeleted, by contrast, is a String.
             */
            private boolean IsAllocated;
            private boolean IsChecked;
            private String IsDeleted;
            private String Location;
            private String LocationId;
            private String LocationURL;
            private String MobileNumber;

            public String getAddress1() {
                return Address1;
            }

            public String getAddress2() {
                return Address2;
            }

            public String getAddress3() {
                return Address3;
            }

            public boolean getIsAllocated() {
                return IsAllocated;
            }

            public boolean getIsChecked() {
                return IsChecked;
            }

            public String getIsDeleted() {
                return IsDeleted;
            }

            public String getLocation() {
                return Location;
            }

            public String getLocationId() {
                return LocationId;
            }

            public String getLocationURL() {
                return LocationURL;
            }

            public String getMobileNumber() {
                return MobileNumber;
            }

            public void setAddress1(String address1) {
                Address1 = address1;
            }

            public void setAddress2(String address2) {
                Address2 = address2;
            }

            public void setAddress3(String address3) {
                Address3 = address3;
            }

            public void setIsAllocated(boolean isAllocated) {
                IsAllocated = isAllocated;
            }

            public void setIsChecked(boolean isChecked) {
                IsChecked = isChecked;
            }

            public void setIsDeleted(String isDeleted) {
                IsDeleted = isDeleted;
            }

            public void setLocation(String location) {
                Location = location;
            }

            public void setLocationId(String locationId) {
                LocationId = locationId;
            }

            public void setLocationURL(String locationURL) {
                LocationURL = locationURL;
            }

            public void setMobileNumber(String mobileNumber) {
                MobileNumber = mobileNumber;
            }
        }


        public String getLastCheckedDtm() {
            return LastCheckedDtm;
        }

        /**
         * Returns null before setLocationList runs; afterwards it returns the stored list itself,
         * not a copy.
         */
        public ArrayList<LocationList> getLocationList() {
            return LocationList;
        }

        public void setLastCheckedDtm(String lastCheckedDtm) {
            LastCheckedDtm = lastCheckedDtm;
        }

        public void setLocationList(ArrayList<LocationList> locationList) {
            LocationList = locationList;
        }
    }

}
