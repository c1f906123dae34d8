/*
 * Wraps an InputStream, forwards each call to it, and records response size and timing into
 * NetworkMetrics. startTime, bytesRead and endTime use -1 for "not yet set" and are shared by
 * read, skip and close: reads and skips add to the byte count, the first end of stream stores
 * endTime and builds the metrics, and close writes whatever is set and builds them again. Each
 * IOException from the wrapped stream sets the completion time from timer.c(), is passed with the
 * metrics to MetricsUtils.logError, and is rethrown.
 */
package unnamed;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.InputStream;

public final class InstrumentedInputStream extends InputStream {
  private final InputStream inputStream;
  private final NetworkMetrics networkMetrics;
  private final Timer timer;
  private long startTime;
  private long bytesRead = -1L;
  private long endTime = -1L;

  public InstrumentedInputStream(InputStream inputStream, NetworkMetrics networkMetrics,
      Timer timer) {
    this.timer = timer;
    this.inputStream = inputStream;
    this.networkMetrics = networkMetrics;
    // Starts from the metrics' response-initiated value, so reads replace it only when that value
    // is -1.
    this.startTime = networkMetrics.getResponseInitiatedTime();
  }

  @Override
  public int available() throws IOException {
    try {
      return this.inputStream.available();
    } catch (IOException e) {
      this.networkMetrics.setResponseCompletedTime(this.timer.c());
      MetricsUtils.logError(this.networkMetrics);
      throw e;
    }
  }

  @Override
  public void close() throws IOException {
    long time = this.timer.c();
    // Keeps the end-of-stream value if one was already seen, so a later close does not move it.
    if (this.endTime == -1) {
      this.endTime = time;
    }
    try {
      this.inputStream.close();
      // Fields still at -1 are left out, so a stream closed before any read reports no payload
      // size.
      if (this.bytesRead != -1) {
        this.networkMetrics.setResponsePayloadBytes(this.bytesRead);
      }
      if (this.startTime != -1) {
        this.networkMetrics.setResponseInitiatedTime(this.startTime);
      }
      this.networkMetrics.setResponseCompletedTime(this.endTime);
      this.networkMetrics.build();
    } catch (IOException e) {
      this.networkMetrics.setResponseCompletedTime(this.timer.c());
      MetricsUtils.logError(this.networkMetrics);
      throw e;
    }
  }

  @Override
  public void mark(int i) {
    this.inputStream.mark(i);
  }

  @Override
  public boolean markSupported() {
    return this.inputStream.markSupported();
  }

  @Override
  public int read() throws IOException {
    try {
      int read = this.inputStream.read();
      long time = this.timer.c();
      if (this.startTime == -1) {
        this.startTime = time;
      }
      // Only the first -1 sets endTime and builds the metrics; later reads at end of stream change
      // nothing.
      if (read == -1 && this.endTime == -1) {
        this.endTime = time;
        this.networkMetrics.setResponseCompletedTime(time);
        this.networkMetrics.build();
      } else if (read != -1) {
        // Math.max turns the initial -1 into 0 before counting, so the first byte gives 1.
        this.bytesRead = Math.max(this.bytesRead, 0L) + 1;
        this.networkMetrics.setResponsePayloadBytes(this.bytesRead);
      }
      return read;
    } catch (IOException e) {
      this.networkMetrics.setResponseCompletedTime(this.timer.c());
      MetricsUtils.logError(this.networkMetrics);
      throw e;
    }
  }

  @Override
  public void reset() throws IOException {
    try {
      // Bytes read again after reset are added to bytesRead again.
      this.inputStream.reset();
    } catch (IOException e) {
      this.networkMetrics.setResponseCompletedTime(this.timer.c());
      MetricsUtils.logError(this.networkMetrics);
      throw e;
    }
  }

  @Override
  public long skip(long j) throws IOException {
    try {
      j = this.inputStream.skip(j);
      long time = this.timer.c();
      if (this.startTime == -1) {
        this.startTime = time;
      }
      if (j == -1 && this.endTime == -1) {
        this.endTime = time;
        this.networkMetrics.setResponseCompletedTime(time);
      } else {
        // Skipped bytes count toward the payload size like bytes read: skipping 100 after reading
        // 50 gives 150.
        this.bytesRead = Math.max(this.bytesRead, 0L) + j;
        this.networkMetrics.setResponsePayloadBytes(this.bytesRead);
      }
      return j;
    } catch (IOException e) {
      this.networkMetrics.setResponseCompletedTime(this.timer.c());
      MetricsUtils.logError(this.networkMetrics);
      throw e;
    }
  }

  @Override
  public int read(byte[] buffer, int i, int length) throws IOException {
    try {
      i = this.inputStream.read(buffer, i, length);
      long time = this.timer.c();
      if (this.startTime == -1) {
        this.startTime = time;
      }
      if (i == -1 && this.endTime == -1) {
        this.endTime = time;
        this.networkMetrics.setResponseCompletedTime(time);
        this.networkMetrics.build();
      } else if (i != -1) {
        // For example, reads of 512 and then 300 bytes set the payload to 512 and then 812.
        this.bytesRead = Math.max(this.bytesRead, 0L) + (long) i;
        this.networkMetrics.setResponsePayloadBytes(this.bytesRead);
      }
      return i;
    } catch (IOException e) {
      this.networkMetrics.setResponseCompletedTime(this.timer.c());
      MetricsUtils.logError(this.networkMetrics);
      throw e;
    }
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    try {
      int read = this.inputStream.read(buffer);
      long time = this.timer.c();
      if (this.startTime == -1) {
        this.startTime = time;
      }
      if (read == -1 && this.endTime == -1) {
        this.endTime = time;
        this.networkMetrics.setResponseCompletedTime(time);
        this.networkMetrics.build();
      } else if (read != -1) {
        this.bytesRead = Math.max(this.bytesRead, 0L) + (long) read;
        this.networkMetrics.setResponsePayloadBytes(this.bytesRead);
      }
      return read;
    } catch (IOException e) {
      this.networkMetrics.setResponseCompletedTime(this.timer.c());
      MetricsUtils.logError(this.networkMetrics);
      throw e;
    }
  }
}
