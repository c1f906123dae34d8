/*
 * Base type for a media chunk that a load runner fetches. It records the chunk's track format,
 * selection reason and data, media time range and data spec, and gets an index from LoadTaskIds at
 * construction. The supplied DataSource is wrapped in a CountingDataSource, so the byte count,
 * response headers and opened URI are read back from the wrapper.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.Format;
import androidx.media3.datasource.DataSource;

import java.util.Map;

public abstract class MediaChunk implements LoadRunner.ChunkHolder {

    public final long chunkIndex;
    public final long startTimeUs;
    public final long endTimeUs;
    public final TrackIdentifier dataSpec;
    public final int type;
    public final Format trackFormat;
    public final int trackSelectionReason;
    public final Object trackSelectionData;

    /**
     * Only reads done through this wrapper are counted by getBytesLoaded; the raw source passed in
     * is not kept.
     */
    protected final CountingDataSource dataSource;

    public MediaChunk(
            DataSource dataSource,
            TrackIdentifier dataSpec,
            int type,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long startTimeUs,
            long endTimeUs) {
        this.dataSource = new CountingDataSource(dataSource);
        this.dataSpec = Checks.checkNotNull(dataSpec);
        this.type = type;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.chunkIndex = LoadTaskIds.nextChunkIndex();
    }

    public final long getBytesLoaded() {
        return dataSource.getBytesRead();
    }

    public final Map getResponseHeaders() {
        return dataSource.getLastResponseHeaders();
    }

    public final Uri getUri() {
        return dataSource.getOpenedUri();
    }
}
