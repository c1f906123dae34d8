/*
 * Reusable holder for a media format and its DRM session.
 */
package unnamed;

public final class FormatHolder {
    public DrmSession drmSession;
    public androidx.media3.common.d format;

    /**
     * Nulls both fields so the holder can be reused.
     */
    public void clear() {
        this.format = null;
        this.drmSession = null;
    }
}
