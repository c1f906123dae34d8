/*
 * Final subclass of zzeb that also implements zzfn; its constructor ignores its marker argument
 * and passes BarcodeProto.zzb to the superclass.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeb;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class BarcodeDetectorImpl extends zzeb implements zzfn {
    BarcodeDetectorImpl(BuilderMarker marker) {
        super(BarcodeProto.zzb);
    }
}
