/*
 * Builds a fresh zzrd on every zza call from the zzrb given at construction, so the result
 * reflects BarcodeConverter.useThickType() at call time. The stored config is wrapped in a zzrs,
 * and that wrapper's zzc result is set on the options before zzws.zzf wraps them.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode.zzra;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrb;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrd;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrs;
import com.google.android.gms.internal.mlkit_vision_barcode.zzwe;
import com.google.android.gms.internal.mlkit_vision_barcode.zzwo;
import com.google.android.gms.internal.mlkit_vision_barcode.zzws;

public final class BarcodeOptionsSupplier implements zzwo {
    public final zzrb config;

    public BarcodeOptionsSupplier(zzrb config) {
        this.config = config;
    }

    @Override
    public final zzwe zza() {
        zzrd options = new zzrd();
        // The flag is read on each call, so a later change in BarcodeConverter's setting shows up
        // in later results.
        zzra type = BarcodeConverter.useThickType() ? zzra.TYPE_THICK : zzra.TYPE_THIN;
        zzrb config = this.config;
        options.zze(type);
        zzrs wrapper = new zzrs();
        wrapper.zzb(config);
        options.zzh(wrapper.zzc());
        return zzws.zzf(options);
    }
}
