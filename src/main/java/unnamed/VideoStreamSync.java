/*
 * Takes frame timestamps from a FrameQueue, passes each to a FrameRenderer and acts on the
 * returned code, telling a Listener about released frames, flushes and size changes. Stream
 * offsets and video sizes wait in TimedQueues keyed just after the last offset. render applies
 * them as frames arrive, changing the renderer mode when the offset changes. setStreamOffset,
 * onStreamEnd and hasReachedEnd track whether the stream's last frame has been handled.
 */
package unnamed;

import static unnamed.Checks.checkArgument;
import static unnamed.Checks.checkNotNull;

import androidx.media3.common.C;
import androidx.media3.exoplayer.m;

/* package */ final class VideoStreamSync {

  interface Listener {
    void onFlushed();

    void onFrameReleased(long releaseTimeNs, long presentationTimeUs, boolean endOfStream);

    void onVideoSizeChanged(VideoSize videoSize);
  }

  private final Listener listener;

  private final FrameRenderer renderer;

  private final OutputTracker outputTracker;

  private final FrameRenderer.ReadBuffer readBuffer;

  private final TimedQueue<VideoSize> videoSizes;

  private final TimedQueue<Long> streamOffsets;

  private long lastOffsetUs;

  private final FrameQueue frameQueue;

  private long lastTimestampUs;

  private VideoSize videoSize;

  /**
   * Presentation time of the last frame render handled; hasReachedEnd compares it with
   * pendingEndUs.
   */
  private long lastPresentationUs;

  // The last frame before EOS.
  private long pendingEndUs;

  public VideoStreamSync(
      Listener listener,
      FrameRenderer renderer,
      OutputTracker outputTracker) {
    this.listener = listener;
    this.renderer = renderer;
    this.outputTracker = outputTracker;
    readBuffer = new FrameRenderer.ReadBuffer();
    videoSizes = new TimedQueue<>();
    streamOffsets = new TimedQueue<>();
    frameQueue = new FrameQueue();
    // The value C.TIME_UNSET marks "not set" throughout, and Long.MIN_VALUE is kept
    // distinct from it.
    lastOffsetUs = C.TIME_UNSET;
    videoSize = VideoSize.UNSET;
    lastPresentationUs = C.TIME_UNSET;
    pendingEndUs = C.TIME_UNSET;
  }

  /**
   * Trace: videoSizes holding 10→A and 20→B becomes 0→B, while streamOffsets is emptied and its
   * newest value moves into lastTimestampUs.
   */
  public void reset() {
    frameQueue.clear();
    lastOffsetUs = C.TIME_UNSET;
    lastPresentationUs = C.TIME_UNSET;
    pendingEndUs = C.TIME_UNSET;

    // Keep only the most recent queued values.
    if (streamOffsets.size() > 0) {
      long frameTimestampUs = (Long) getLastItem(streamOffsets);
      lastTimestampUs = frameTimestampUs;
    }
    if (videoSizes.size() > 0) {
      VideoSize newVideoSize = (VideoSize) getLastItem(videoSizes);
      videoSizes.add(0, newVideoSize);
    }
  }

  public boolean hasReachedEnd() {
    // True only after onStreamEnd set an end marker and render has handled a frame at exactly that
    // time.
    return pendingEndUs != C.TIME_UNSET && lastPresentationUs == pendingEndUs;
  }

  public void setStreamOffset(long streamOffsetUs) {
    frameQueue.setOffset(streamOffsetUs);
    lastOffsetUs = streamOffsetUs;
    // A new offset cancels any pending end, so the previous stream's end isn't reported for this
    // one.
    pendingEndUs = C.TIME_UNSET;
  }

  /**
   * With no frames waiting, the mode and timestamp apply at once. Otherwise the timestamp is
   * queued under lastOffsetUs + 1 for updateOffset, e.g. 1000 gives key 1001, or under a fixed key
   * when no offset is set.
   */
  public void handleFrameInput(int initialDecoderMode, long frameTimestampUs) {
    if (frameQueue.isEmpty()) {
      renderer.setMode(initialDecoderMode);
      lastTimestampUs = frameTimestampUs;
      return;
    }
    long timestampUs = lastOffsetUs == C.TIME_UNSET ? -4611686018427387904L : lastOffsetUs + 1;
    streamOffsets.add(timestampUs, frameTimestampUs);
  }

  public void queueVideoSize(int width, int height) {
    // Key 0 when no offset is set, otherwise one past it; e.g. 1000 gives 1001.
    long timestampUs = lastOffsetUs == C.TIME_UNSET ? 0 : lastOffsetUs + 1;
    VideoSize frameVideoSize = new VideoSize(width, height);
    videoSizes.add(timestampUs, frameVideoSize);
  }

  /** Processes queued frames while the renderer allows it. */
  public void render(long positionUs, long elapsedRealtimeUs) throws m {
    while (!frameQueue.isEmpty()) {
      long bufferPresentationTimeUs = frameQueue.peek();
      if (updateOffset(bufferPresentationTimeUs)) {
        renderer.setMode(2);
      }
      int result =
          renderer.processFrame(
              bufferPresentationTimeUs,
              positionUs,
              elapsedRealtimeUs,
              lastTimestampUs,
              false,
              false,
              readBuffer);

      // Results 4 and 5 are not recorded; every other result records the frame time with the read
      // buffer's time.
      if (result != 5 && result != 4) {
        outputTracker.record(bufferPresentationTimeUs, readBuffer.getTimeUs());
      }

      switch (result) {
        case 0:
          lastPresentationUs = bufferPresentationTimeUs;
          notifyFrameReady(/* released= */ true);
          break;
        case 1:
          lastPresentationUs = bufferPresentationTimeUs;
          notifyFrameReady(/* released= */ false);
          break;
        case 2:
        case 3:
          lastPresentationUs = bufferPresentationTimeUs;
          flushFrames();
          break;
        case 4:
          lastPresentationUs = bufferPresentationTimeUs;
          frameQueue.poll();
          break;
        case 5:
          // Leaves the frame queued and ends this call.
          return;
        default:
          throw new IllegalStateException(String.valueOf(result));
      }
    }
  }

  public void onStreamEnd() {
    // Both fields become Long.MIN_VALUE, which differs from C.TIME_UNSET, so hasReachedEnd is true
    // at once.
    if (lastOffsetUs == C.TIME_UNSET) {
      // No input frame was received before the end of the stream.
      lastOffsetUs = Long.MIN_VALUE;
      lastPresentationUs = Long.MIN_VALUE;
    }
    pendingEndUs = lastOffsetUs;
  }

  /**
   * Returns true only when a queued offset exists for this time and differs from lastTimestampUs,
   * which it then adopts.
   */
  private boolean updateOffset(long bufferPresentationTimeUs) {
    Long offsetUs = streamOffsets.get(bufferPresentationTimeUs);
    if (offsetUs == null || offsetUs == lastTimestampUs) {
      return false;
    }
    lastTimestampUs = offsetUs;
    return true;
  }

  private void flushFrames() {
    frameQueue.poll();
    listener.onFlushed();
  }

  /**
   * Missing, unset or unchanged sizes are ignored, so the listener hears only real changes.
   */
  private boolean updateVideoSize(long bufferPresentationTimeUs) {
    VideoSize newVideoSize = videoSizes.get(bufferPresentationTimeUs);
    if (newVideoSize == null
        || newVideoSize.equals(VideoSize.UNSET)
        || newVideoSize.equals(videoSize)) {
      return false;
    }
    videoSize = newVideoSize;
    return true;
  }

  /**
   * Pops the frame and reports any size change first. The frame goes out with the current clock
   * time when released is true, otherwise with the renderer's planned release time.
   */
  private void notifyFrameReady(boolean released) {
    long bufferPresentationTimeUs = frameQueue.poll();
    if (updateVideoSize(bufferPresentationTimeUs)) {
      listener.onVideoSizeChanged(videoSize);
    }
    long releaseTimeNs =
        released ? Clock.DEFAULT.nanoTime() : readBuffer.getReleaseTimeNs();
    listener.onFrameReleased(
        releaseTimeNs, bufferPresentationTimeUs, renderer.isLastFrame());
  }

  /**
   * Discards all entries but the newest, then removes and returns it, leaving the queue empty;
   * callers check the size first.
   */
  private static Object getLastItem(TimedQueue queue) {
    checkArgument(queue.size() > 0);
    while (queue.size() > 1) {
      queue.removeFirst();
    }
    return checkNotNull(queue.removeFirst());
  }
}
