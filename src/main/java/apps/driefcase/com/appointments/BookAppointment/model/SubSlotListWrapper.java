/*
 * One sub-slot of the timing result, holding ids, time strings and two flags.
 * AppointmentTimingResult.lstSubSlotList holds these. It implements Parcelable so a sub-slot can
 * be passed through a Parcel. Apart from ToTime, the fields are final and get values only from the
 * Parcel constructor or from parsing.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubSlotListWrapper implements Parcelable {
    private final String TimeSlotId;
    private final String SubSlotId;
    private final String FromTime;
    private final String StartTime;
    private final String EndTime;
    private final boolean IsAllocated ;
    private final boolean IsValidityExpired;
    /**
     * The only mutable field, so ToTime is the one value callers can change after creation,
     * through setToTime.
     */
    private String ToTime;

    public String getEndTime() {
        return EndTime;
    }

    public String getFromTime() {
        return FromTime;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getSubSlotId() {
        return SubSlotId;
    }

    public String getTimeSlotId() {
        return TimeSlotId;
    }

    public boolean isAllocated() {
        return IsAllocated;
    }

    public boolean isValidityExpired() {
        return IsValidityExpired;
    }

    public String getToTime() {
        return ToTime;
    }

    public void setToTime(String toTime) {
        ToTime = toTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is fixed as the strings, then the two flags, then ToTime. Parcel has no boolean
     * writer here, so each flag is written as a byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.TimeSlotId);
        dest.writeString(this.SubSlotId);
        dest.writeString(this.FromTime);
        dest.writeString(this.StartTime);
        dest.writeString(this.EndTime);
        dest.writeByte(this.IsAllocated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsValidityExpired ? (byte) 1 : (byte) 0);
        dest.writeString(this.ToTime);
    }

    /**
     * Reads back in the same order as writeToParcel. Any nonzero byte counts as true, so an
     * IsAllocated written as 1 reads back as 1 != 0, which is true.
     */
    protected SubSlotListWrapper(Parcel in) {
        this.TimeSlotId = in.readString();
        this.SubSlotId = in.readString();
        this.FromTime = in.readString();
        this.StartTime = in.readString();
        this.EndTime = in.readString();
        this.IsAllocated = in.readByte() != 0;
        this.IsValidityExpired = in.readByte() != 0;
        this.ToTime = in.readString();
    }

    /**
     * Used by Android to rebuild sub-slots, or arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Creator<SubSlotListWrapper> CREATOR = new Creator<SubSlotListWrapper>() {
        @Override
        public SubSlotListWrapper createFromParcel(Parcel source) {
            return new SubSlotListWrapper(source);
        }

        @Override
        public SubSlotListWrapper[] newArray(int size) {
            return new SubSlotListWrapper[size];
        }
    };
}
