/*
 * Holds one latitude/longitude pair as a message object that takes its runtime operations through
 * zzg. A single shared default instance is created and registered with the base class when the
 * class loads. The private constructor lets only zzg and the default field make instances. zzg
 * serves every request by operation number: it reads or sets the initialization memo, supplies
 * schema data, creates a new message or builder, or returns the default.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class GeoPoint extends zzeh implements zzfn {
    static final GeoPoint DEFAULT_INSTANCE = new GeoPoint();
    private int bitField;
    private double latitude_;
    private double longitude_;
    /**
     * Cached initialization state: 2 after construction, later set to 0 or 1 by zzg.
     */
    private byte memoizedIsInitialized;

    public static GeoPoint getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        zzeh.zzV(GeoPoint.class, DEFAULT_INSTANCE);
    }

    private GeoPoint() {
        this.memoizedIsInitialized = (byte) 2;
    }

    public final double getLatitude() {
        return this.latitude_;
    }

    public final double getLongitude() {
        return this.longitude_;
    }

    @Override
    protected final Object zzg(int method, Object arg0, Object arg1) {
        // Shifts the operation number to a zero-based index. For example, method 1 gives index 0
        // and returns the memo byte; method 4 gives index 3 and returns a new empty GeoPoint.
        int methodIndex = method - 1;
        if (methodIndex == 0) {
            return Byte.valueOf(this.memoizedIsInitialized);
        }
        if (methodIndex == 2) {
            Object[] objArr = {"", "", ""};
            return zzeh.zzS(DEFAULT_INSTANCE, "", objArr);
        } else if (methodIndex == 3) {
            return new GeoPoint();
        } else {
            if (methodIndex == 4) {
                return new GeoPointBuilder(null);
            }
            // Index 5 returns the shared default. Every other remaining index stores 1 if arg0 is
            // non-null and 0 if it is null, then returns null.
            if (methodIndex != 5) {
                this.memoizedIsInitialized = arg0 == null ? (byte) 0 : 1;
                return null;
            }
            return DEFAULT_INSTANCE;
        }
    }

}
