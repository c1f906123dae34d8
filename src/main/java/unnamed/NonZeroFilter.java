package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzel;

/**
 * Accepts numbers for which EnumCodes.forNumber gives a non-zero code.
 */
final class NonZeroFilter implements zzel {
    /**
     * Single shared instance; the constructor is private and the filter keeps no state.
     */
    static final zzel INSTANCE = new NonZeroFilter();

    private NonZeroFilter() {
    }

    @Override // com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzel
    public final boolean zza(int i) {
        return EnumCodes.forNumber(i) != 0;
    }
}
