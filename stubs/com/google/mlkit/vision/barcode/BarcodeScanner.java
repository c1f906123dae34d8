// Stand-in for ML Kit barcode scanning (see BarcodeScanning): the detector the app holds.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface BarcodeScanner {
    /** The barcodes found in the image; listeners without an executor hear on the main thread. */
    Task<List<Barcode>> process(InputImage image);

    void close();
}
