/*
 * Wraps another MediaPeriod and limits what it exposes to the range from start to end, where an
 * end of Long.MIN_VALUE means no upper bound. Calls are forwarded to the wrapped period with this
 * object registered as its callback. h clamps its result between the requested position and end, k
 * and n clamp theirs between start and end, and f and c report Long.MIN_VALUE once buffering
 * reaches end. Every stream handed out by h is a ClippingSampleStream, which reads nothing while
 * an initial discontinuity is pending and turns data at or past end into end of stream. The
 * pending discontinuity set at construction is cleared by k, by the first n, or by h when it no
 * longer applies.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.LoadingInfo;

import java.io.IOException;

/** Wraps a {@link MediaPeriod} and clips its {@link StreamReader}s to a given time range. */
public final class ClippingMediaPeriod implements MediaPeriod, MediaPeriod.Callback {

  /** The wrapped {@link MediaPeriod}. */
  public final MediaPeriod mediaPeriod;

  /* package */ long start;
  /* package */ long end;

  /**
   * Set by r. Both i and onPeriodPrepared report to it, so they depend on r having run first.
   */
  private MediaPeriod.Callback callback;
  /**
   * Holds one entry per stream slot from the last h call, or null where a slot has no stream. It
   * starts empty so that k has nothing to reset before the first h.
   */
  private ClippingSampleStream[] sampleStreams;
  // C.TIME_UNSET means that no initial discontinuity is pending.
  private long pendingInitialDiscontinuityPositionUs;

  /**
   * Set through o. Once it is non-null, p throws it and i stops reporting to the callback.
   */
  private ClippingMediaSource.IllegalClippingException prepareError;

  /**
   * Creates a new clipping media period that provides a clipped view of the specified {@code
   * mediaPeriod}'s list of {@link StreamReader}s.
   *
   * @param mediaPeriod The media period to wrap.
   * @param enableInitialDiscontinuity Whether the initial discontinuity should be enabled.
   * @param startUs The start position of the clip, in microseconds.
   * @param endUs The end position of the clip, in microseconds. Specify {@link Long#MIN_VALUE}
   *     to end the clip at the end of the source.
   */
  public ClippingMediaPeriod(
      MediaPeriod mediaPeriod, boolean enableInitialDiscontinuity, long startUs, long endUs) {
    this.mediaPeriod = mediaPeriod;
    sampleStreams = new ClippingSampleStream[0];
    // When enabled, the initial discontinuity sits at the clip start. For example, startUs 2000000
    // makes the first n return 2000000 unless the wrapped period reports a discontinuity of its
    // own.
    pendingInitialDiscontinuityPositionUs =
        enableInitialDiscontinuity ? startUs : C.TIME_UNSET;
    start = startUs;
    end = endUs;
  }

  /**
   * Replaces the clip range without touching any stream or the pending discontinuity. The wrappers
   * read start and end directly, so the new range takes effect on their next reads and on later
   * clamping.
   */
  public void s(long startUs, long endUs) {
    start = startUs;
    end = endUs;
  }

  @Override
  public void r(MediaPeriod.Callback callback, long positionUs) {
    this.callback = callback;
    // Registers this object, not the caller's callback, with the wrapped period, so its events
    // pass through i or e first.
    mediaPeriod.r(/* callback= */ this, positionUs);
  }

  @Override
  public void p() {
    try {
      // A stored clipping error is thrown before the wrapped period is asked.
      if (prepareError != null) {
        throw prepareError;
      }
      mediaPeriod.p();
    } catch (Throwable thrown) {
      // Every throwable, checked or not, leaves unchanged through sneakyThrow. The return value
      // exists only so that the throw statement compiles.
      throw sneakyThrow(thrown);
    }
  }

  public void o(ClippingMediaSource.IllegalClippingException prepareError) {
    this.prepareError = prepareError;
  }

  @Override
  public TrackGroupArray t() {
    return mediaPeriod.t();
  }

  @Override
  public long h(
      ExoTrackSelection[] selections,
      boolean[] mayRetainStreamFlags,
      StreamReader[] streams,
      boolean[] streamResetFlags,
      long positionUs) {
    // The caller's array holds this period's wrappers from earlier calls. They are unwrapped so
    // the wrapped period sees its own streams, and the cast fails for an entry of any other type.
    sampleStreams = new ClippingSampleStream[streams.length];
    StreamReader[] internalStreams = new StreamReader[streams.length];
    for (int i = 0; i < streams.length; i++) {
      sampleStreams[i] = (ClippingSampleStream) streams[i];
      internalStreams[i] = sampleStreams[i] != null ? sampleStreams[i].sampleStream : null;
    }
    // The wrapped period may replace or null out entries of internalStreams in place, and the loop
    // below rewraps from those entries.
    long enablePositionUs =
        mediaPeriod.h(selections, mayRetainStreamFlags, internalStreams, streamResetFlags, positionUs);
    // Example: with a requested position of 1000, a returned 800 and an end of 5000, the result is
    // 1000. With end at Long.MIN_VALUE, only the lower bound applies.
    long constrainedEnablePositionUs = constrainPosition(enablePositionUs, positionUs, end);
    // A discontinuity survives only if one was already pending and still qualifies. It then moves
    // to the constrained enable position.
    pendingInitialDiscontinuityPositionUs =
        hasPendingInitialDiscontinuity() && shouldKeepInitialDiscontinuity(enablePositionUs, positionUs, selections)
            ? constrainedEnablePositionUs
            : C.TIME_UNSET;
    for (int i = 0; i < streams.length; i++) {
      if (internalStreams[i] == null) {
        sampleStreams[i] = null;
      } else if (sampleStreams[i] == null || sampleStreams[i].sampleStream != internalStreams[i]) {
        sampleStreams[i] = new ClippingSampleStream(internalStreams[i]);
      }
      // The wrappers are written back into the caller's array, which carries this method's stream
      // results.
      streams[i] = sampleStreams[i];
    }
    return constrainedEnablePositionUs;
  }

  @Override
  public void u(long positionUs, boolean toKeyframe) {
    mediaPeriod.u(positionUs, toKeyframe);
  }

  @Override
  public long k(long positionUs) {
    // Clearing the pending discontinuity lets reads resume at once. Calling b() on each wrapper
    // clears sentEos, so streams that ended at end can read again after the seek.
    pendingInitialDiscontinuityPositionUs = C.TIME_UNSET;
    for (ClippingSampleStream sampleStream : sampleStreams) {
      if (sampleStream != null) {
        sampleStream.b();
      }
    }
    long seekUs = mediaPeriod.k(positionUs);
    // Unlike h, the seek result is clamped to start rather than to the requested position.
    return constrainPosition(seekUs, start, end);
  }

  @Override
  public long d(long positionUs, SeekParameters seekParameters) {
    // At exactly start, start is returned without consulting the wrapped period or the seek
    // parameters.
    if (positionUs == start) {
      return start;
    }
    SeekParameters clippedSeekParameters = clipSeekParameters(positionUs, seekParameters);
    return mediaPeriod.d(positionUs, clippedSeekParameters);
  }

  @Override
  public long f() {
    long bufferedPositionUs = mediaPeriod.f();
    // Example: with end 5000, a wrapped value of 5200 gives Long.MIN_VALUE. With end unset, only a
    // wrapped Long.MIN_VALUE is returned as Long.MIN_VALUE.
    return (bufferedPositionUs == Long.MIN_VALUE || end != Long.MIN_VALUE && bufferedPositionUs >= end)
        ? Long.MIN_VALUE
        : bufferedPositionUs;
  }

  @Override
  public long c() {
    long bufferedPositionUs = mediaPeriod.c();
    // Applies the same mapping as f to the wrapped period's c value.
    return (bufferedPositionUs == Long.MIN_VALUE || end != Long.MIN_VALUE && bufferedPositionUs >= end)
        ? Long.MIN_VALUE
        : bufferedPositionUs;
  }

  @Override
  public boolean b(LoadingInfo loadingInfo) {
    return mediaPeriod.b(loadingInfo);
  }

  @Override
  public boolean isLoading() {
    return mediaPeriod.isLoading();
  }

  @Override
  public void g(long positionUs) {
    mediaPeriod.g(positionUs);
  }

  @Override
  public long n() {
    // The pending value is cleared before the recursive call, so that call takes the
    // wrapped-period branch and cannot loop. A value reported by the wrapped period wins over the
    // initial one.
    if (hasPendingInitialDiscontinuity()) {
      long initialDiscontinuityUs = pendingInitialDiscontinuityPositionUs;
      pendingInitialDiscontinuityPositionUs = C.TIME_UNSET;
      long discontinuityUs = n();
      return discontinuityUs != C.TIME_UNSET ? discontinuityUs : initialDiscontinuityUs;
    }

    long positionUs = mediaPeriod.n();
    // C.TIME_UNSET is returned unclamped, because clamping this negative constant would turn it
    // into start.
    if (positionUs == C.TIME_UNSET) {
      return C.TIME_UNSET;
    }
    return constrainPosition(positionUs, start, end);
  }

  @Override
  public void e(SequenceableLoader sequenceableLoader) {
    // Routes e to onPeriodPrepared, which passes e on to the caller's callback without checking
    // prepareError.
    onPeriodPrepared((MediaPeriod) sequenceableLoader);
  }

  @Override
  public void i(MediaPeriod source) {
    if (prepareError != null) {
      // Preparation is not reported once a clipping error has been set.
      return;
    }
    ((MediaPeriod.Callback) Assertions.n(callback)).i(this);
  }

  public void onPeriodPrepared(MediaPeriod source) {
    ((MediaPeriod.Callback) Assertions.n(callback)).e(this);
  }

  /* package */ boolean hasPendingInitialDiscontinuity() {
    return pendingInitialDiscontinuityPositionUs != C.TIME_UNSET;
  }

  private SeekParameters clipSeekParameters(long positionUs, SeekParameters seekParameters) {
    // The before tolerance is passed to BinarySearch.o with 0 and the distance back to start. For
    // example, position 3000 with start 1000 passes 2000.
    long toleranceBeforeUs = BinarySearch.o(seekParameters.a, 0L, positionUs - start);
    // With end unset, the bound passed for the after tolerance is Long.MAX_VALUE.
    long toleranceAfterUs =
        BinarySearch.o(
            seekParameters.b,
            0L,
            end == Long.MIN_VALUE ? Long.MAX_VALUE : end - positionUs);
    // When neither tolerance changed, the caller's object is returned instead of a new one.
    if (toleranceBeforeUs == seekParameters.a && toleranceAfterUs == seekParameters.b) {
      return seekParameters;
    }
    return new SeekParameters(toleranceBeforeUs, toleranceAfterUs);
  }

  private static long constrainPosition(long positionUs, long startUs, long endUs) {
    // The lower bound is applied first and the upper bound second, so if startUs exceeds endUs,
    // endUs wins.
    positionUs = Math.max(positionUs, startUs);
    if (endUs != Long.MIN_VALUE) {
      positionUs = Math.min(positionUs, endUs);
    }
    return positionUs;
  }

  private static boolean shouldKeepInitialDiscontinuity(
      long selectedPositionUs, long requestedPositionUs, ExoTrackSelection[] selections) {
    // Tracks enabled before the requested position keep the discontinuity. For example, requested
    // 2000 and selected 1500 returns true.
    if (selectedPositionUs < requestedPositionUs) {
      return true;
    }
    // When the selected position is 0 and not below the requested position, the discontinuity is
    // never kept.
    if (selectedPositionUs != 0) {
      // Keep it if any selected track's format does not consist of sync samples only.
      for (ExoTrackSelection selection : selections) {
        if (selection == null) {
          continue;
        }
        Format selectedFormat = selection.s();
        if (!MimeTypes.a(selectedFormat.o, selectedFormat.k)) {
          return true;
        }
      }
    }
    return false;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Wraps one inner stream and reads the outer period's start, end and pending discontinuity live,
   * so a call to s also affects existing wrappers.
   */
  private final class ClippingSampleStream implements StreamReader {

    public final StreamReader sampleStream;

    /**
     * Set once end of stream has been produced at the clip end. From then on, each read returns
     * end of stream without touching the inner stream until b() clears the flag.
     */
    private boolean sentEos;

    public ClippingSampleStream(StreamReader stream) {
      this.sampleStream = stream;
    }

    public void b() {
      sentEos = false;
    }

    @Override
    public boolean e() {
      // Reports not ready while the initial discontinuity is pending, which matches m and q
      // reading nothing during that time.
      return !hasPendingInitialDiscontinuity() && sampleStream.e();
    }

    @Override
    public void a() throws IOException {
      sampleStream.a();
    }

    @Override
    public int m(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
      if (hasPendingInitialDiscontinuity()) {
        return C.RESULT_NOTHING_READ;
      }
      if (sentEos) {
        buffer.n(C.BUFFER_FLAG_END_OF_STREAM);
        return C.RESULT_BUFFER_READ;
      }

      // Taken before the inner read, so a nothing-read result is judged against the buffered
      // position from before that read.
      long startBufferedPositionUs = ClippingMediaPeriod.this.f();
      int result = sampleStream.m(formatHolder, buffer, readFlags);
      if (result == C.RESULT_FORMAT_READ) {
        Format format = (Format) Assertions.n(formatHolder.b);
        // Only formats with a nonzero J or K are rebuilt. J is zeroed when the clip starts after
        // 0, and K is zeroed when the clip has an end. For example, start 0 with an end set keeps
        // J and drops K.
        if (format.J != 0 || format.K != 0) {
          int encoderDelay = start != 0 ? 0 : format.J;
          int encoderPadding = end != Long.MIN_VALUE ? 0 : format.K;
          formatHolder.b = format.b().d0(encoderDelay).e0(encoderPadding).P();
        }
        return C.RESULT_FORMAT_READ;
      }

      // End of stream is forced in two cases: a read buffer whose f is at or past end, or nothing
      // read while f had already returned Long.MIN_VALUE and buffer.e is false. In both cases
      // buffer.f() is called before the flag is passed to buffer.n.
      if (end != Long.MIN_VALUE
          && ((result == C.RESULT_BUFFER_READ && buffer.f >= end)
              || (result == C.RESULT_NOTHING_READ
                  && startBufferedPositionUs == Long.MIN_VALUE
                  && !buffer.e))) {
        buffer.f();
        buffer.n(C.BUFFER_FLAG_END_OF_STREAM);
        sentEos = true;
        return C.RESULT_BUFFER_READ;
      }
      return result;
    }

    @Override
    public int q(long positionUs) {
      // Skipping is blocked while the initial discontinuity is pending, the same way reads are.
      if (hasPendingInitialDiscontinuity()) {
        return C.RESULT_NOTHING_READ;
      }
      return sampleStream.q(positionUs);
    }
  }
}
