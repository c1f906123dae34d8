/*
 * Wraps a barcode detector backend so that each detection call is timed and reported through
 * several logging channels. detect runs the backend under the instance lock. It then hands the
 * outcome, the elapsed time and the found barcodes to logDetection, which sends a per-call event,
 * an aggregated event from a background executor and a timed record. load must run first to record
 * whether the backend reports the thick model type, and release closes the backend and logs a
 * close event. The static isFirstScan flag is shared by every instance and marks whether a
 * successful scan has happened since the last release.
 */
package unnamed;

import android.os.SystemClock;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_barcode.zzcp;
import com.google.android.gms.internal.mlkit_vision_barcode.zzfq;
import com.google.android.gms.internal.mlkit_vision_barcode.zzfr;
import com.google.android.gms.internal.mlkit_vision_barcode.zzft;
import com.google.android.gms.internal.mlkit_vision_barcode.zzqd;
import com.google.android.gms.internal.mlkit_vision_barcode.zzqh;
import com.google.android.gms.internal.mlkit_vision_barcode.zzqi;
import com.google.android.gms.internal.mlkit_vision_barcode.zzqo;
import com.google.android.gms.internal.mlkit_vision_barcode.zzra;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrb;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrc;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrd;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrp;
import com.google.android.gms.internal.mlkit_vision_barcode.zzwe;
import com.google.android.gms.internal.mlkit_vision_barcode.zzwo;
import com.google.android.gms.internal.mlkit_vision_barcode.zzwp;
import com.google.android.gms.internal.mlkit_vision_barcode.zzwr;
import com.google.android.gms.internal.mlkit_vision_barcode.zzws;

import java.util.List;

public final class BarcodeDetectorImpl2 extends BaseDetector {

  private final BarcodeScannerOptions options;
  private final zzwp logger;
  private final zzwr eventLogger;
  private final BarcodeDetectorBackend detector;
  private final LatencyTracker latencyTracker = new LatencyTracker();

  /**
   * Set only by load, so events are tagged TYPE_THIN and timed records use code 24301 until load
   * has run.
   */
  private boolean isThickModel;

  private static final ImageRotationHelper rotationHelper =
      ImageRotationHelper.getInstance();
  /**
   * Static, so shared by all instances: detect clears it after a successful scan and release sets
   * it back, while a failed detect leaves it unchanged.
   */
  static boolean isFirstScan = true;

  public BarcodeDetectorImpl2(
      MlKitContext mlKitContext,
      BarcodeScannerOptions options,
      BarcodeDetectorBackend detector,
      zzwp logger) {
    // Only the context and options are checked here; a null detector or logger fails later, at
    // first use.
    Preconditions.checkNotNull(mlKitContext, "MlKitContext can not be null");
    Preconditions.checkNotNull(options, "BarcodeScannerOptions can not be null");

    this.options = options;
    this.detector = detector;
    this.logger = logger;
    this.eventLogger = zzwr.zza(mlKitContext.getApplicationContext());

  }

  @Override
  public final synchronized void load() throws DetectionException {
    this.isThickModel = this.detector.zzc();
  }

  /**
   * Formats and value types are collected once and reused by both the per-call event and the
   * aggregate; a null list, as passed on failure, leaves both empty.
   */
  private final void logDetection(zzrb error, long startElapsed, InputImage image, List barcodes) {
    final zzcp formats = new zzcp();
    final zzcp valueTypes = new zzcp();
    if (barcodes != null) {
      for (DetectedBarcode barcode : (List<DetectedBarcode>) barcodes) {
        formats.zzd(BarcodeConverter.convertFormat(barcode.getFormat()));
        valueTypes.zzd(BarcodeConverter.convertValueType(barcode.getValueType()));
      }
    }
    long elapsedMs = SystemClock.elapsedRealtime() - startElapsed;
    // The supplier is handed to logger.zzf instead of a built event, and it reads isFirstScan and
    // isThickModel when it runs, not when it is created.
    zzwo eventSupplier = () -> {
      zzrp detectionEvent = new zzrp();
      zzqo runInfo = new zzqo();
      runInfo.zzc(elapsedMs);
      runInfo.zzd(error);
      runInfo.zze(isFirstScan);
      runInfo.zza(Boolean.TRUE);
      runInfo.zzb(Boolean.TRUE);
      detectionEvent.zzh(runInfo.zzf());
      detectionEvent.zzi(BarcodeConverter.convertOptions(options));
      detectionEvent.zze(formats.zzf());
      detectionEvent.zzf(valueTypes.zzf());
      int imageFormat = image.getFormat();
      int rotationDegrees = rotationHelper.getRotationDegrees(image);
      zzqh imageInfo = new zzqh();
      zzqi format;
      // Maps the image's format code to the logged enum; any code not listed is logged as
      // UNKNOWN_FORMAT.
      switch (imageFormat) {
        case -1:
          format = zzqi.BITMAP;
          break;
        case 16:
          format = zzqi.NV16;
          break;
        case 17:
          format = zzqi.NV21;
          break;
        case 35:
          format = zzqi.YUV_420_888;
          break;
        case 842094169:
          format = zzqi.YV12;
          break;
        default:
          format = zzqi.UNKNOWN_FORMAT;
          break;
      }
      imageInfo.zza(format);
      imageInfo.zzb(rotationDegrees);
      detectionEvent.zzg(imageInfo.zzd());
      zzrd event = new zzrd();
      event.zze(isThickModel ? zzra.TYPE_THICK : zzra.TYPE_THIN);
      event.zzg(detectionEvent.zzj());
      return zzws.zzf(event);
    };
    logger.zzf(eventSupplier, zzrc.ON_DEVICE_BARCODE_DETECT);

    // Unlike the supplier, the aggregate captures isFirstScan now, and it is sent from the shared
    // executor rather than the calling thread.
    final zzfr aggregate = new zzfr();
    aggregate.zze(error);
    aggregate.zzf(isFirstScan);
    aggregate.zzg(BarcodeConverter.convertOptions(options));
    aggregate.zzc(formats.zzf());
    aggregate.zzd(valueTypes.zzf());
    final Object aggregateData = aggregate.zzh();
    final DetectionCallback callback = new DetectionCallback(this);
    TaskExecutors2.getExecutor().execute(
        () -> logger.zzh(
            zzrc.AGGREGATED_ON_DEVICE_BARCODE_DETECTION,
            aggregateData,
            elapsedMs,
            callback));

    // The start time is rebuilt from wall-clock time: with 40 ms elapsed and a current time of
    // 1000, the record spans 960 to 1000.
    final long currentTimeMs = System.currentTimeMillis();
    eventLogger.zzc(true != isThickModel ? 24301 : 24302, error.zza(), currentTimeMs - elapsedMs, currentTimeMs);
  }

  @Override
  public final synchronized void release() {
    detector.zzb();
    // Reset here so that the next successful scan after release is again logged as the first.
    isFirstScan = true;
    zzrd event = new zzrd();
    zzra thickness = isThickModel ? zzra.TYPE_THICK : zzra.TYPE_THIN;
    zzwp logger = this.logger;
    event.zze(thickness);
    zzrp detectionEvent = new zzrp();
    detectionEvent.zzi(BarcodeConverter.convertOptions(options));
    event.zzg(detectionEvent.zzj());
    logger.zzd(zzws.zzf(event), zzrc.ON_DEVICE_BARCODE_CLOSE);
  }

  /**
   * The input must be an InputImage; any other DetectionInput throws ClassCastException.
   */
  @Override
  public final Object run(DetectionInput detectionInput) throws DetectionException {
    return detect((InputImage) detectionInput);
  }

  /**
   * Builds an event that carries the model type plus the frame count, event name and error code,
   * without reading or changing isFirstScan.
   */
  final zzwe createEvent(zzft eventName, int frameCount, zzqd errorCode) {
    zzrd event = new zzrd();
    event.zze(isThickModel ? zzra.TYPE_THICK : zzra.TYPE_THIN);
    zzfq eventData = new zzfq();
    eventData.zza(frameCount);
    eventData.zzc(eventName);
    eventData.zzb(errorCode);
    event.zzd(eventData.zze());
    return zzws.zzf(event);
  }

  public final synchronized List detect(InputImage image) throws DetectionException {
    List barcodeList;
    long startElapsed = SystemClock.elapsedRealtime();
    this.latencyTracker.track(image);
    try {
      barcodeList = this.detector.detect(image);
    } catch (DetectionException e) {
      // Backend error code 14 is logged as MODEL_NOT_DOWNLOADED and every other code as
      // UNKNOWN_ERROR, and the exception is rethrown after logging.
      logDetection(e.getErrorCode() == 14 ? zzrb.MODEL_NOT_DOWNLOADED : zzrb.UNKNOWN_ERROR, startElapsed, image, null);
      throw e;
    }
    logDetection(zzrb.NO_ERROR, startElapsed, image, barcodeList);
    // Cleared only after logging, so the first successful scan is reported with isFirstScan still
    // true.
    isFirstScan = false;
    return barcodeList;
  }
}
