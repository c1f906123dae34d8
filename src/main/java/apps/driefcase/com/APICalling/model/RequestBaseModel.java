/*
 * Holds one command-type string and makes it a Parcelable: writeToParcel writes it, and CREATOR
 * rebuilds an instance through the protected Parcel constructor, which reads it back.
 */
package apps.driefcase.com.APICalling.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestBaseModel implements Parcelable {
    private String CommandType;

    public RequestBaseModel() {
    }

    public String getCommandType() {
        return CommandType;
    }

    public void setCommandType(String commandType) {
        this.CommandType = commandType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
       // Reads in the Parcel constructor must follow this write order, so adding a field means
       // adding it in both places.
       dest.writeString(this.CommandType);
    }

    protected RequestBaseModel(Parcel in) {
        this.CommandType = in.readString();
    }

    public static final Parcelable.Creator<RequestBaseModel> CREATOR = new Parcelable.Creator<RequestBaseModel>() {
        @Override
        public RequestBaseModel createFromParcel(Parcel source) {
            return new RequestBaseModel(source);
        }

        @Override
        public RequestBaseModel[] newArray(int size) {
            return new RequestBaseModel[size];
        }
    };
}
