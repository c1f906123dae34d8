/*
 * Models the location-list response and lets it pass between Android components as a Parcelable.
 * The payload sits in the inner Result, which holds its own timestamp and a list of LocationList
 * entries. writeToParcel flattens that tree into a flat sequence of values, and the Parcel
 * constructor rebuilds it by reading the same sequence back. The outer LastCheckedDtm is not
 * written, so an instance rebuilt from a parcel has it null.
 */
package apps.driefcase.com.appointments.ListBookedAppointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

/**
 * Class Model for response params for Location List API
 */

public class LocationResponseModel extends ResponseBaseModel implements Parcelable {

    /**
     * This is separate from Result.LastCheckedDtm, and only the inner one travels through the
     * parcel.
     */
    private String LastCheckedDtm;

    /**
     * The field shares its name with the inner class. In expressions such as Result.LastCheckedDtm
     * the name means this field, while in new Result() it means the type.
     */
    private Result Result;

    public LocationResponseModel() {
    }

    public String getLastCheckedDtm() {
        return LastCheckedDtm;
    }

    public Result getResult() {
        return Result;
    }

    public void setLastCheckedDtm(String lastCheckedDtm) {
        LastCheckedDtm = lastCheckedDtm;

    }

    public void setResult(Result result) {
        Result = result;
    }

    /**
     * Reads values in the order writeToParcel writes them: a presence byte, the result timestamp,
     * a list size, then thirteen values per entry. A presence byte of 0 leaves Result null.
     */
    public LocationResponseModel(Parcel in) {

        // Result and its LocationList entries are read field by field, in the order written.
        if (in.readByte() != 0) {
            // Result and LocationList are inner, non-static classes, so each instance created here
            // is bound to this object. The enclosing class may also set their private fields
            // directly.
            Result = new Result();
            Result.LastCheckedDtm = in.readString();
            int size = in.readInt();
            // A size of -1 marks a list that was null when written, so LocationList stays null. A
            // size of 0 gives an empty list, which keeps null and empty apart.
            if (size >= 0) {
                Result.LocationList = new ArrayList<LocationList>(size);
                for (int i = 0; i < size; i++) {
                    LocationList item = new LocationList();
                    item.Address1 = in.readString();
                    item.Address2 = in.readString();
                    item.Address3 = in.readString();
                    item.clinicNumber = in.readInt();
                    item.CreatedDtm = in.readString();
                    item.Location = in.readString();
                    item.LocationId = in.readString();
                    item.LocationURL = in.readString();
                    item.MobileNumber = in.readString();
                    item.UpdatedDtm = in.readString();
                    // Booleans were written as the bytes 1 or 0, and any non-zero byte reads back
                    // as true.
                    item.IsChecked = in.readByte() != 0;
                    item.IsAllocated = in.readByte() != 0;
                    item.IsDeleted = in.readByte() != 0;
                    Result.LocationList.add(item);
                }
            }
        }
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances. It delegates to the Parcel
     * constructor, or allocates a plain array of the requested size.
     */
    public static final Creator<LocationResponseModel> CREATOR = new Creator<LocationResponseModel>() {
        @Override
        public LocationResponseModel createFromParcel(Parcel in) {
            return new LocationResponseModel(in);
        }

        @Override
        public LocationResponseModel[] newArray(int size) {
            return new LocationResponseModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte tells the reader whether anything follows. With a null Result, the
        // parcel holds just a 0 byte.
        dest.writeByte((byte) (Result != null ? 1 : 0));
        if (Result != null) {
            dest.writeString(Result.LastCheckedDtm);
            ArrayList<LocationList> list = Result.LocationList;
            // Writes -1 for a null list and otherwise its size. For example, with two locations
            // the parcel holds 1, the timestamp, 2, and then 26 entry values.
            dest.writeInt(list != null ? list.size() : -1);
            if (list != null) {
                // Values carry no names, so this order must match the reads in the Parcel
                // constructor exactly. A new field has to be added to both places at the same
                // position.
                for (LocationList item : list) {
                    dest.writeString(item.Address1);
                    dest.writeString(item.Address2);
                    dest.writeString(item.Address3);
                    dest.writeInt(item.clinicNumber);
                    dest.writeString(item.CreatedDtm);
                    dest.writeString(item.Location);
                    dest.writeString(item.LocationId);
                    dest.writeString(item.LocationURL);
                    dest.writeString(item.MobileNumber);
                    dest.writeString(item.UpdatedDtm);
                    dest.writeByte((byte) (item.IsChecked ? 1 : 0));
                    dest.writeByte((byte) (item.IsAllocated ? 1 : 0));
                    dest.writeByte((byte) (item.IsDeleted ? 1 : 0));
                }
            }
        }
    }


    public class Result {

        private String LastCheckedDtm;

        private ArrayList<LocationList> LocationList;


        public String getLastCheckedDtm() {
            return LastCheckedDtm;
        }

        public void setLastCheckedDtm(String LastCheckedDtm) {
            this.LastCheckedDtm = LastCheckedDtm;
        }

        public ArrayList<LocationList> getLocationList() {
            return LocationList;
        }

        public void setLocationList(ArrayList<LocationList> LocationList) {
            this.LocationList = LocationList;
        }

        @Override
        public String toString() {
            // Shows only the list, relying on LocationList.toString for each entry, and leaves out
            // LastCheckedDtm.
            return "ClassPojo [LocationList = " + LocationList + "]";
        }
    }


    /**
     * Describes one location entry. Its three boolean flags read false until set through
     * setChecked, setAllocated and setDeleted, whose names drop the Is prefix.
     */
    public class LocationList {

       private String Address1;
       private String Address2;
        private String Address3;
        private int clinicNumber;
        private String CreatedDtm;
        private String Location;
        private String LocationId;
        private String LocationURL;
        private String MobileNumber;
        private String UpdatedDtm;
        private boolean IsChecked;
        private boolean IsAllocated;
        private boolean IsDeleted;

        public  LocationList(){

        }

        public void setChecked(boolean isChecked) {
            IsChecked = isChecked;
        }

       public String getAddress1 ()
        {
            return Address1;
        }

        public void setAllocated(boolean isAllocated) {
            IsAllocated = isAllocated;
        }

        public void setDeleted(boolean isDeleted) {
            IsDeleted = isDeleted;
        }

        public void setAddress1 (String Address1)
        {
            this.Address1 = Address1;
        }

        public String getAddress2 ()
        {
            return Address2;
        }

        public void setAddress2 (String Address2)
        {
            this.Address2 = Address2;
        }

        public String getAddress3 ()
        {
            return Address3;
        }

        public void setAddress3 (String Address3)
        {
            this.Address3 = Address3;
        }

        public int getClinicNumber ()
        {
            return clinicNumber;
        }

        public void setClinicNumber (int clinicNumber)
        {
            this.clinicNumber = clinicNumber;
        }

        public String getCreatedDtm ()
        {
            return CreatedDtm;
        }

        public void setCreatedDtm (String CreatedDtm)
        {
            this.CreatedDtm = CreatedDtm;
        }

        public boolean isAllocated ()
        {
            return IsAllocated;
        }

        public String getLocation() {
            return Location;
        }

        public void setLocation(String location) {
            Location = location;
        }

        public boolean isChecked() {
            return IsChecked;
        }

        public boolean isDeleted ()
        {
            return IsDeleted;
        }


        public String getLocationId ()
        {
            return LocationId;
        }

        public void setLocationId (String LocationId)
        {
            this.LocationId = LocationId;
        }

        public String getLocationURL ()
        {
            return LocationURL;
        }

        public void setLocationURL (String LocationURL)
        {
            this.LocationURL = LocationURL;
        }

        public String getMobileNumber ()
        {
            return MobileNumber;
        }

        public void setMobileNumber (String MobileNumber)
        {
            this.MobileNumber = MobileNumber;
        }

        public String getUpdatedDtm ()
        {
            return UpdatedDtm;
        }

        public void setUpdatedDtm (String UpdatedDtm)
        {
            this.UpdatedDtm = UpdatedDtm;
        }

        @Override
        public String toString()
        {
            // Prints only LocationId and Location, leaving out the addresses, the phone number,
            // clinicNumber, the timestamps and the flags.
            return "ClassPojo [LocationId = "+LocationId+", Location = "+Location+"]";
        }
    }
}
