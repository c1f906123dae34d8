/*
 * One doctor entry, carrying assistant and master doctor ids and name fields. The presenter reads
 * its assistant and master doctor ids to build the clinic-location request. It implements
 * Parcelable so it can be passed through a Parcel, with writeToParcel and the Parcel constructor
 * as a matched pair. The public no-arg constructor lets it be built empty and then filled by
 * setters or by Gson.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorListWrapper implements Parcelable {
    private String DoctorAssistantId;
    private String FirstName;
    private String LastName;
    private String MasterDoctorId;
    private String FullName;



    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getFullName() {
        return FullName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getMasterDoctorId() {
        return MasterDoctorId;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setMasterDoctorId(String masterDoctorId) {
        MasterDoctorId = masterDoctorId;
    }

    public DoctorListWrapper(){}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five strings in a fixed order. Parcel.writeString accepts null, so unset fields
     * survive the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.DoctorAssistantId);
        dest.writeString(this.FirstName);
        dest.writeString(this.LastName);
        dest.writeString(this.MasterDoctorId);
        dest.writeString(this.FullName);
    }

    /**
     * Must read in exactly the order writeToParcel writes. A field added to one must be added at
     * the same position in the other, or every later value shifts.
     */
    protected DoctorListWrapper(Parcel in) {
        this.DoctorAssistantId = in.readString();
        this.FirstName = in.readString();
        this.LastName = in.readString();
        this.MasterDoctorId = in.readString();
        this.FullName = in.readString();
    }

    /**
     * Used by Android to rebuild instances, or arrays of them, from a Parcel.
     */
    public static final Creator<DoctorListWrapper> CREATOR = new Creator<DoctorListWrapper>() {
        @Override
        public DoctorListWrapper createFromParcel(Parcel source) {
            return new DoctorListWrapper(source);
        }

        @Override
        public DoctorListWrapper[] newArray(int size) {
            return new DoctorListWrapper[size];
        }
    };
}
