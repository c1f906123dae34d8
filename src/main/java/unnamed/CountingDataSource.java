/*
 * Wraps another DataSource and passes every call through to it, while keeping a running byte count
 * from read and recording the URI and response headers seen for the latest open. The count, URI
 * and headers stay readable after close, and the count grows across opens until resetBytesRead
 * clears it.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.datasource.DataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * A {@link DataSource} that counts the bytes that are read.
 */
public final class CountingDataSource implements DataSource {
    private final DataSource upstream;

    /**
     * Running total over all reads since construction or the last resetBytesRead; open does not
     * clear it.
     */
    private long bytesRead;
    private Uri openedUri;
    private Map lastResponseHeaders;

    public CountingDataSource(DataSource upstream) {
        this.upstream = (DataSource) Assertions.checkNotNull(upstream);
        openedUri = Uri.EMPTY;
        lastResponseHeaders = Collections.EMPTY_MAP;
    }

    @Override
    public long open(TrackIdentifier dataSpec) throws IOException {
        // Seeded with the requested URI so that a usable value remains if upstream later reports
        // none.
        openedUri = dataSpec.uri;
        lastResponseHeaders = Collections.EMPTY_MAP;
        long result;
        try {
            result = upstream.open(dataSpec);
        } finally {
            Uri uri = getUri();
            // A null upstream URI keeps the requested one.
            if (uri != null) {
                openedUri = uri;
            }
            lastResponseHeaders = getResponseHeaders();
        }
        return result;
    }

    @Override
    public void close() throws androidx.media3.datasource.e.b, AssetSource.AssetSourceException,
            ContentSource.ContentSourceException, RawResourceSource.RawResourceSourceException,
            SourceException, FileSource.FileSourceException {
        upstream.close();
    }

    @Override
    public Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        Assertions.checkNotNull(transferListener);
        upstream.addTransferListener(transferListener);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int bytesRead = upstream.read(buffer, offset, readLength);
        // -1 marks the end of the input
        if (bytesRead != -1) {
            this.bytesRead += bytesRead;
        }
        return bytesRead;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public Uri getOpenedUri() {
        return openedUri;
    }

    public Map getLastResponseHeaders() {
        return lastResponseHeaders;
    }

    public void resetBytesRead() {
        bytesRead = 0;
    }
}
