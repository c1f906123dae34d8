/*
 * Rebuilds a TotpMultiFactorInfo from a Parcel in SafeParcel layout. createFromParcel reads the
 * object header to learn where the object ends, then loops over field headers until that point,
 * reading uid, display name, enrollment timestamp and the zzaia value by field id and skipping any
 * other id. It then checks that the parcel stands exactly at the end before building the object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzaia;
import com.google.firebase.auth.TotpMultiFactorInfo;

public final class TotpMultiFactorInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String uid = null;
        String displayName = null;
        zzaia totpInfo = null;
        // Fields missing from the parcel keep these defaults: null for the strings and the zzaia
        // value, 0 for the timestamp.
        long enrollmentTimestamp = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                uid = SafeParcelReader.createString(parcel, readHeader);
            } else if (fieldId == 2) {
                displayName = SafeParcelReader.createString(parcel, readHeader);
            } else if (fieldId == 3) {
                enrollmentTimestamp = SafeParcelReader.readLong(parcel, readHeader);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                totpInfo = (zzaia) SafeParcelReader.createParcelable(parcel, readHeader, zzaia.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new TotpMultiFactorInfo(uid, displayName, enrollmentTimestamp, totpInfo);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TotpMultiFactorInfo[size];
    }
}
