// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning, play-services-mlkit-barcode-scanning):
// its detector is a native engine or a Play services module, which do not run off a device. This client
// decodes the image with ZXing (com.google.zxing:core), a served decoder.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingBarcodeScanner(options);
    }
}
