/*
 * Wraps another media source and always has a timeline to return. Until a real one arrives through
 * O, it uses a one-window PlaceholderTimeline built from the media item. After that,
 * MaskingTimeline forwards to the real timeline while showing the recorded first period uid as
 * PLACEHOLDER_UID. A period requested earlier is kept as the pending mediaPeriod; O then picks its
 * start position, seeks it and hands it the unmasked id. maskObject and unmaskObject translate
 * period uids between the two namings, so ids made against the placeholder keep resolving.
 */
package unnamed;

import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;

import java.util.Objects;

/**
 * Wraps a media source and exposes a masking timeline. Until the wrapped source reports its real
 * timeline, a single-window placeholder timeline built from the media item is reported.
 */
public final class MaskingMediaSource extends ForwardingMediaSource {

  private final androidx.media3.common.f.c window;
  private final androidx.media3.common.f.b period;
  private final boolean lazyPreparation;

  private MaskingTimeline maskingTimeline;
  private MediaPeriod2 mediaPeriod;

  private boolean prepareRequested;
  private boolean timelineUpdated;

  /**
   * Creates a masking media source.
   *
   * @param mediaSource The media source to wrap.
   * @param useLazyPreparation Whether to defer preparing the wrapped source until a period is
   *     created.
   */
  public MaskingMediaSource(MediaSource mediaSource, boolean useLazyPreparation) {
    super(mediaSource);
    // Lazy only when requested and the wrapped source's m() also returns true; otherwise R calls Q
    // at once and the first h call does not.
    this.lazyPreparation = useLazyPreparation && mediaSource.m();
    window = new androidx.media3.common.f.c();
    period = new androidx.media3.common.f.b();
    androidx.media3.common.f timeline = mediaSource.n();
    if (timeline != null) {
      maskingTimeline = MaskingTimeline.create(timeline, /* windowUid= */ null, /* periodUid= */ null);
      hasRealTimeline = true;
    } else {
      maskingTimeline = MaskingTimeline.createPlaceholder(mediaSource.d());
    }
  }

  /**
   * Becomes true once any real timeline has been seen, whether in the constructor or in O. From
   * then on, g and O keep the recorded uids through withTimeline instead of building fresh ones,
   * and B does not clear it.
   */
  private boolean hasRealTimeline;

  /**
   * Returns the masking timeline exposed by this source.
   */
  public androidx.media3.common.f getTimeline() {
    return maskingTimeline;
  }

  @Override
  public void R() {
    if (!lazyPreparation) {
      prepareRequested = true;
      Q();
    }
  }

  /**
   * Updates the media item of the masking timeline and forwards it to the wrapped source.
   */
  @Override
  public void g(MediaItem mediaItem) {
    // With a real timeline the recorded uids are kept and only the media item is replaced over
    // maskingTimeline.e. Otherwise a new placeholder is built from the item, and k.g is called
    // with the item in both cases.
    if (hasRealTimeline) {
      maskingTimeline = maskingTimeline.withTimeline(
              new ReplacedTimeline(maskingTimeline.e, mediaItem));
    } else {
      maskingTimeline = MaskingTimeline.createPlaceholder(mediaItem);
    }
    k.g(mediaItem);
  }

  @Override
  public boolean o(final MediaItem item) {
    return k.o(item);
  }

  @Override
  public MediaPeriod2 h(MediaSource.b id, Allocator allocator, long startPositionUs) {
    MediaPeriod2 mediaPeriod = new MediaPeriod2(id, allocator, startPositionUs);
    mediaPeriod.v(k);
    // Once the real timeline is known, the period gets its unmasked id at once. Before that it
    // becomes the single pending period, replacing any earlier one, and Q is called at most once.
    // The field is assigned through this because the local variable shadows it.
    if (timelineUpdated) {
      mediaPeriod.a(id.a(unmaskObject(id.a)));
    } else {
      this.mediaPeriod = mediaPeriod;
      if (!prepareRequested) {
        prepareRequested = true;
        Q();
      }
    }
    return mediaPeriod;
  }

  @Override
  public void q(MediaPeriod mediaPeriod) {
    ((MediaPeriod2) mediaPeriod).s();
    // Only the pending period is forgotten, so a released period is never seeked or handed an id
    // later in O.
    if (mediaPeriod == this.mediaPeriod) {
      this.mediaPeriod = null;
    }
  }

  @Override
  public void B() {
    // Clearing both flags makes the next h call Q again and the next O take a first-report branch.
    // hasRealTimeline stays true, so the earlier uids are kept.
    timelineUpdated = false;
    prepareRequested = false;
    super.B();
  }

  @Override
  protected MediaSource.b I(MediaSource.b id) {
    return id.a(maskObject(id.a));
  }

  @Override
  protected void O(androidx.media3.common.f timeline) {
    MediaSource.b dummyWindow;
    // On later reports only the wrapped timeline is swapped, and the pending period is seeked to
    // its j() position, clipped to the new period length.
    if (timelineUpdated) {
      maskingTimeline = maskingTimeline.withTimeline(timeline);
      if (mediaPeriod != null) {
        seekWithinPeriod(mediaPeriod.j());
      }
      dummyWindow = null;
    } else if (timeline.q()) {
      maskingTimeline = hasRealTimeline
              ? maskingTimeline.withTimeline(timeline)
              : MaskingTimeline.create(timeline, androidx.media3.common.f.c.q,
              MaskingTimeline.PLACEHOLDER_UID);
      dummyWindow = null;
    } else {
      timeline.n(0, window);
      long defaultPositionUs = window.c();
      Object windowUid = window.a;
      long positionUs = defaultPositionUs;
      if (mediaPeriod != null) {
        // Keep the position the pending period was created at, unless it is the default one.
        long oldPeriodPositionUs = mediaPeriod.l();
        maskingTimeline.h(mediaPeriod.a.a, period);
        // The pending period's position, plus period.o() from the old masking timeline, replaces
        // the window default only when it differs from that timeline's window 0 c() value.
        long newPeriodPositionUs = oldPeriodPositionUs + period.o();
        if (newPeriodPositionUs != maskingTimeline.n(0, window).c()) {
          positionUs = newPeriodPositionUs;
        }
      }
      Pair<Object, Long> periodPositionUs =
              timeline.j(window, period, 0, positionUs);
      Object periodUid = periodPositionUs.first;
      long contentPositionUs = periodPositionUs.second;
      // Replaced before unmaskObject and seekWithinPeriod run, since both read its periodUid. On a
      // first report that uid is the one j() just returned.
      maskingTimeline =
              hasRealTimeline
                      ? maskingTimeline.withTimeline(timeline)
                      : MaskingTimeline.create(timeline, windowUid, periodUid);
      if (mediaPeriod != null && seekWithinPeriod(contentPositionUs)) {
        MediaSource.b idInSource = mediaPeriod.a;
        dummyWindow = idInSource.a(unmaskObject(idInSource.a));
      } else {
        dummyWindow = null;
      }
    }
    // The flags and the new masking timeline are in place before A is called.
    hasRealTimeline = true;
    timelineUpdated = true;
    A(maskingTimeline);
    if (dummyWindow != null) {
      // Let the pending period create its period in the wrapped source.
      Assertions.n(mediaPeriod).a(dummyWindow);
    }
  }

  private Object maskObject(Object uid) {
    // With periodUid P, maskObject(P) returns PLACEHOLDER_UID and unmaskObject maps it back to P.
    // Any other uid passes through, and so does every uid when periodUid is null.
    return maskingTimeline.periodUid != null && maskingTimeline.periodUid.equals(uid)
            ? MaskingTimeline.PLACEHOLDER_UID
            : uid;
  }

  private Object unmaskObject(Object maskedObj) {
    // maskedObj must be non-null, because equals is called on it.
    return maskingTimeline.periodUid != null && maskedObj.equals(MaskingTimeline.PLACEHOLDER_UID)
            ? maskingTimeline.periodUid
            : maskedObj;
  }

  private boolean seekWithinPeriod(long positionUs) {
    // Callers make sure a pending period exists first. It returns false when the current timeline
    // does not know the period's uid, and O then hands no id over.
    MediaPeriod2 mediaPeriod = this.mediaPeriod;
    int periodIndex = maskingTimeline.b(mediaPeriod.a.a);
    if (periodIndex == -1) {
      return false;
    }
    long periodDurationUs =
        maskingTimeline.f(periodIndex, period).d;
    // Clip to just before the end of the period.
    if (periodDurationUs != C.TIME_UNSET && positionUs >= periodDurationUs) {
      // With a period length of 10,000,000 us, a position of 12,000,000 becomes 9,999,999, and a
      // zero length gives 0 through Math.max. An unset length skips the clip.
      positionUs = Math.max(0, periodDurationUs - 1);
    }
    mediaPeriod.q(positionUs);
    return true;
  }

  private static final class MaskingTimeline extends ForwardingTimeline {

    /**
     * A fresh Object is equal only to itself, so it can never match a uid that comes from the
     * wrapped source.
     */
    public static final Object PLACEHOLDER_UID = new Object();

    private final Object windowUid;
    private final Object periodUid;

    public static MaskingTimeline createPlaceholder(MediaItem mediaItem) {
      return new MaskingTimeline(
          new PlaceholderTimeline(mediaItem),
          androidx.media3.common.f.c.q,
          PLACEHOLDER_UID);
    }

    public static MaskingTimeline create(androidx.media3.common.f timeline, Object firstWindowUid, Object firstPeriodUid) {
      return new MaskingTimeline(timeline, firstWindowUid, firstPeriodUid);
    }

    private MaskingTimeline(androidx.media3.common.f timeline, Object firstWindowUid, Object firstPeriodUid) {
      super(timeline);
      this.windowUid = firstWindowUid;
      this.periodUid = firstPeriodUid;
    }

    public MaskingTimeline withTimeline(androidx.media3.common.f timeline) {
      return new MaskingTimeline(timeline, windowUid, periodUid);
    }

    @Override
    public int b(Object uid) {
      androidx.media3.common.f timeline = e;
      // Maps PLACEHOLDER_UID back to the recorded first period uid before the lookup, the reverse
      // of what g and m do.
      if (PLACEHOLDER_UID.equals(uid) && periodUid != null) {
        uid = periodUid;
      }
      return timeline.b(uid);
    }

    @Override
    public androidx.media3.common.f.b g(int periodIndex, androidx.media3.common.f.b period, boolean setIds) {
      e.g(periodIndex, period, setIds);
      // The uid is only replaced when ids are requested.
      if (Objects.equals(period.b, periodUid) && setIds) {
        period.b = PLACEHOLDER_UID;
      }
      return period;
    }

    @Override
    public Object m(int periodIndex) {
      Object uid = e.m(periodIndex);
      return Objects.equals(uid, periodUid) ? PLACEHOLDER_UID : uid;
    }

    @Override
    public androidx.media3.common.f.c o(int windowIndex, androidx.media3.common.f.c window, long defaultPositionProjectionUs) {
      e.o(windowIndex, window, defaultPositionProjectionUs);
      // The recorded first window uid is shown as the same value PlaceholderTimeline puts in its
      // window.
      if (Objects.equals(window.a, windowUid)) {
        window.a = androidx.media3.common.f.c.q;
      }
      return window;
    }

  }

  public static final class PlaceholderTimeline extends androidx.media3.common.f {

    private final MediaItem mediaItem;

    public PlaceholderTimeline(MediaItem mediaItem) {
      this.mediaItem = mediaItem;
    }

    @Override
    public int i() {
      return 1;
    }

    @Override
    public int b(Object uid) {
      // Compared by identity, so only PLACEHOLDER_UID is found, and always at index 0.
      return uid == MaskingTimeline.PLACEHOLDER_UID ? 0 : -1;
    }

    @Override
    public androidx.media3.common.f.b g(int periodIndex, androidx.media3.common.f.b period, boolean setIds) {
      period.u(
              setIds ? 0 : null,
              setIds ? MaskingTimeline.PLACEHOLDER_UID : null,
              0,
              C.TIME_UNSET,
              0,
              androidx.media3.common.a.g,
              true);
      return period;
    }

    @Override
    public int p() {
      return 1;
    }

    @Override
    public Object m(int periodIndex) {
      return MaskingTimeline.PLACEHOLDER_UID;
    }

    @Override
    public androidx.media3.common.f.c o(int windowIndex, androidx.media3.common.f.c window, long defaultPositionProjectionUs) {
      window.g(
              androidx.media3.common.f.c.q,
              mediaItem, null,
              C.TIME_UNSET,
              C.TIME_UNSET,
              C.TIME_UNSET,
              false,
              true,
              null,
              0,
              C.TIME_UNSET,
              0,
              0,
              0
              );
      window.k = true;
      return window;
    }

  }

}
