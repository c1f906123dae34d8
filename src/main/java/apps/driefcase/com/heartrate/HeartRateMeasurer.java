/*
 * Estimates heart rate from camera preview frames. startMeasurement runs a 20-second
 * CountDownTimer that ticks every 30 ms. After a settle period, each tick starts a thread that
 * averages the red channel of the current frame and stores frames red enough to count in a
 * RollingHeartRateStore. hasSteadyRhythm looks for a valley in the last 13 stored samples, and
 * each valley's timestamp drives a running BPM posted to the Handler. onFinish computes the final
 * BPM from the first and last valley times and closes the camera, and stop cancels the timer.
 */
package apps.driefcase.com.heartrate;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppUtils;

public class HeartRateMeasurer {
  private final HeartRateMonitor monitor;
  private final Handler handler;
  private CountDownTimer timer;
  /**
   * Replaced by a fresh store on every startMeasurement call and null until the first one, so
   * hasSteadyRhythm must not run before a measurement has started.
   */
  private RollingHeartRateStore buffer;
  private final int tickIntervalMs = 30;
  private final int measureDurationMs = 20000;
  /**
   * Ticks are skipped until tickCount*30 reaches 3500: ticks 1 to 116 (3480 ms) return early, and
   * tick 117 (3510 ms) is the first one analysed.
   */
  private final int settleTimeMs = 3500;
  private int beatCount = 0;
  private int tickCount = 0;
  /**
   * Valley timestamps, appended from the analysis threads and read again in onFinish, hence a
   * concurrent list.
   */
  private final CopyOnWriteArrayList<Long> peakTimes = new CopyOnWriteArrayList<>();

  HeartRateMeasurer(HeartRateMonitor monitor, Handler handler) {
    this.monitor = monitor;
    this.handler = handler;
  }

  /**
   * Detects a valley. The last 13 samples are taken, with index 7 (ceil of 6.5) as the centre. The
   * result is true only if no sample in the window is below the centre and the centre differs from
   * index 6, which must therefore be strictly higher. A null window or fewer than 13 samples gives
   * false. A flat run of equal values also fails, because index 7 equals index 6.
   */
  private boolean hasSteadyRhythm() {
    CopyOnWriteArrayList<HeartRateSample<Integer>> lastValues = buffer.getLastValues(13);
    if (lastValues != null) {
      if (lastValues.size() < 13)
        return false;
      Integer centerValue = lastValues.get((int) Math.ceil(13.0 / 2)).value;
      for (HeartRateSample<Integer> sample : lastValues) {
        if (sample.value < centerValue)
          return false;
      }
      return !lastValues.get((int) Math.ceil(13.0 / 2)).value.equals(lastValues.get((int) Math.ceil((float) 13 / 2) - 1).value);
    }
    return false;
  }

  /**
   * Nearest-neighbour scaling (filter false), used to shrink each frame to 32x32 so that only 1024
   * pixels are summed.
   */
  private Bitmap scaleBitmap(Bitmap bitmap, int scaleWidth, int scaleHeight) {
    return Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false);
  }

  // Message codes: 1 current value, 2 progress, 3 warning, 4 error, 5 status, 6 final value
  void startMeasurement(final TextureView texture, CameraPreviewController monitor) {
    // Resets all per-run state so that a second measurement does not count beats or valley times
    // left from the previous one.
    buffer = new RollingHeartRateStore();
    beatCount = 0;
    tickCount = 0;
    peakTimes.clear();
    timer = new CountDownTimer(measureDurationMs, tickIntervalMs) {
      // Runs on a new thread for each tick, but is synchronized on the timer object, so these runs
      // execute one at a time against the shared buffer and counters.
      private synchronized void analyzeFrame(TextureView texture, long millisUntilFinished) {
        Bitmap image = texture.getBitmap();
        int avgRed;
        int total = 0;
        if (image != null) {
          Bitmap scaled = scaleBitmap(image, 32, 32);
          int[] pixels = new int[1024];
          // Pixels are packed ARGB ints, so (p >> 16) & 0xFF is the red channel. total is the red
          // sum over all 1024 pixels, at most 1024*255 = 261120.
          scaled.getPixels(pixels, 0, 32, 0, 0, 32, 32);
          for (int i = 0; i < 1024; i++) {
            total = total + ((pixels[i] >> 16) & 0xFF);
          }
          // The same red values averaged, so avgRed is total/1024 truncated to an int.
          avgRed = (int) Arrays.stream(pixels)
                  .asLongStream()
                  .map(value -> (value >> 16) & 0xFF)
                  .average()
                  .orElse(0f);
        } else {
          postMessage(4, "Finger not detected");
          return;
        }
        AppUtils.logMessage("OutputAnalyzer", "Red value: " + avgRed);
        // An average red of 180 or more counts as a finger over the lens. Anything lower posts
        // code 4 and stores nothing.
        if (avgRed >= 180) {
          postMessage(5, "Measuring");
          // Stores the red sum rather than the average, so the valley test compares values on a
          // scale 1024 times larger.
          buffer.addSample(total);
          if (hasSteadyRhythm()) {
            beatCount++;
            peakTimes.add(buffer.getLastTimestamp().getTime());
            float BPM;
            if (peakTimes.size() == 1) {
              long elapsed = measureDurationMs - 3500 - millisUntilFinished; // Milliseconds elapsed since the settle time ended
              float seconds = Math.max(1.0f, elapsed / 1000.0f); // Convert to float and avoid division by zero
              BPM = (beatCount * 60f) / seconds; // Calculate beats per minute
            } else {
              // With two or more valleys, beatCount-1 intervals span the time from the first to
              // the last valley. For example, 11 valleys spanning 8000 ms give 10*60/8 = 75 BPM.
              // The span is floored at 1 s.
              BPM = ((beatCount - 1) * 60f) / Math.max(1.0f, ((peakTimes.get(peakTimes.size() - 1) - peakTimes.get(0)) / 1000.0f));
            }
            AppUtils.logMessage("OutputAnalyzer", "Current Value: " + (Float.toString(BPM)));
            // Progress is taken against the full 20000 ms. For example, 10000 ms remaining gives
            // 100*(16500-10000)/20000 = 32.5.
            String percentComplete = Float.toString(100.0f * (measureDurationMs - 3500 - millisUntilFinished) * 1.0f / measureDurationMs);
            postMessage(1, Float.toString(BPM));
            postMessage(2, percentComplete);
          }
        } else {
          postMessage(4, "Finger not detected");
        }
      }

      @Override
      public void onTick(final long millisUntilFinished) {
        tickCount++;
        if (settleTimeMs > tickCount * tickIntervalMs)
          return;
        // Frame grabbing and scaling run on a separate thread rather than inside the timer
        // callback itself.
        new Thread(() -> analyzeFrame(texture, millisUntilFinished)).start();
      }

      @Override
      public void onFinish() {
        buffer.getNormalizedValues();
        float BPM;
        // With no valley there is no rate: code 3 is posted, and the method returns before the
        // progress and final-value messages and before closeCamera.
        if (peakTimes.isEmpty()) {
          handler.sendMessage(Message.obtain(handler, 3,
                  "No valleys detected - there may be an issue when accessing the camera."));
          return;
        } else {
          BPM = (beatCount - 1) * 60f / Math.max(1.0f, ((peakTimes.get(peakTimes.size() - 1) - peakTimes.get(0)) / 1000.0f)); // Convert to float and avoid division by zero
        }
        String heartRate = Float.toString(BPM);
        postMessage(2, "100");
        postMessage(6, heartRate);
        // Here monitor is the CameraPreviewController parameter of startMeasurement, which shadows
        // the HeartRateMonitor field of the same name.
        monitor.closeCamera();
      }
    };
    timer.start();
  }

  /**
   * Sends on the Handler given to the constructor, so the receiver handles each code on that
   * Handler's thread.
   */
  void postMessage(final int what, final Object obj) {
    Message msg = new Message();
    msg.what = what;
    msg.obj = obj;
    handler.sendMessage(msg);
  }

  /**
   * Does nothing before the first startMeasurement, while timer is still null. Cancelling stops
   * further ticks and the onFinish call.
   */
  void stop() {
    if (null != timer)
      timer.cancel();
  }
}
