/*
 * Maps each BitmapOperation to a freshly built chain of source objects, runs the request through
 * that chain and returns the resulting BitmapFlow. Every chain has a NetworkBitmapSource at its
 * core, wrapped in a BitmapSource. Some chains add a BitmapFetcher, and the time-limited
 * operations add an outer TimeLimitedBitmapSource. fetch is called on the outermost object. The
 * only state shared between calls is the two static HttpClientConfig instances.
 */
package unnamed;

public final class BitmapDownloader {
    public static final BitmapDownloader INSTANCE = new BitmapDownloader();

    /**
     * Shared by the notification, any-bitmap and time-limited byte operations; it adds an
     * Accept-Encoding header asking for gzip or deflate.
     */
    private static final HttpClientConfig gzipConfig = new HttpClientConfig(1000, 5000, true, true, RT0.f(GW1.a("Accept-Encoding", "gzip, deflate")));

    /**
     * Passes no extra headers and is used only by DOWNLOAD_INAPP_BITMAP and DOWNLOAD_BYTES.
     */
    private static final HttpClientConfig timeoutConfig = new HttpClientConfig(5000, 15000, true, true, null, 16, null);

    private BitmapDownloader() {
    }

    /**
     * Builds a new chain on every call, so nothing but the two configs is reused. The
     * size-constrained cases read getDownloadSizeLimit from the same request they then fetch, so
     * each download's limit comes from its own request.
     */
    public static final BitmapFlow download(BitmapOperation bitmapOperation, BitmapRequest bitmapDownloadRequest) {
        yC0.i(bitmapOperation, "bitmapOperation");
        yC0.i(bitmapDownloadRequest, "bitmapDownloadRequest");
        switch (bitmapOperation) {
            case DOWNLOAD_NOTIFICATION_BITMAP:
                return new BitmapFetcher(new BitmapSource(new NetworkBitmapSource(gzipConfig, new ContentPolicy(false, false, null, 7, null), null, 4, null))).fetch(bitmapDownloadRequest);
            case DOWNLOAD_GZIP_NOTIFICATION_BITMAP_WITH_TIME_LIMIT:
                return new TimeLimitedBitmapSource(new BitmapFetcher(new BitmapSource(new NetworkBitmapSource(gzipConfig, new GzipPolicy(false, null, 3, null), null, 4, null)))).fetch(bitmapDownloadRequest);
            case DOWNLOAD_SIZE_CONSTRAINED_GZIP_NOTIFICATION_BITMAP:
                return new BitmapFetcher(new BitmapSource(new NetworkBitmapSource(gzipConfig, new GzipPolicy(false, null, 3, null), new SizeConstraint(Boolean.valueOf(true), Integer.valueOf(bitmapDownloadRequest.getDownloadSizeLimit()))))).fetch(bitmapDownloadRequest);
            case DOWNLOAD_SIZE_CONSTRAINED_GZIP_NOTIFICATION_BITMAP_WITH_TIME_LIMIT:
                return new TimeLimitedBitmapSource(new BitmapFetcher(new BitmapSource(new NetworkBitmapSource(gzipConfig, new GzipPolicy(false, null, 3, null), new SizeConstraint(Boolean.valueOf(true), Integer.valueOf(bitmapDownloadRequest.getDownloadSizeLimit())))))).fetch(bitmapDownloadRequest);
            case DOWNLOAD_INAPP_BITMAP:
                return new BitmapSource(new NetworkBitmapSource(timeoutConfig, new ContentPolicy(true, false, null, 6, null), null, 4, null)).fetch(bitmapDownloadRequest);
            case DOWNLOAD_ANY_BITMAP:
                return new BitmapSource(new NetworkBitmapSource(gzipConfig, new GzipPolicy(false, null, 3, null), null, 4, null)).fetch(bitmapDownloadRequest);
            case DOWNLOAD_BYTES:
                return new BitmapSource(new NetworkBitmapSource(timeoutConfig, new ContentPolicy(true, false, null, 4, null), null, 4, null)).fetch(bitmapDownloadRequest);
            case DOWNLOAD_BYTES_WITH_TIME_LIMIT:
                return new TimeLimitedBitmapSource(new BitmapSource(new NetworkBitmapSource(gzipConfig, new ContentPolicy(true, false, null, 4, null), null, 4, null))).fetch(bitmapDownloadRequest);
            default:
                // All eight constants have a case, so this is reached only if a constant is added
                // to BitmapOperation without a matching case here.
                throw new X51();
        }
    }

    /**
     * Each constant selects the config, policy and wrappers used in download. Every name ending in
     * WITH_TIME_LIMIT gets the outer TimeLimitedBitmapSource.
     */
    public enum BitmapOperation {
        DOWNLOAD_NOTIFICATION_BITMAP,
        DOWNLOAD_GZIP_NOTIFICATION_BITMAP_WITH_TIME_LIMIT,
        DOWNLOAD_SIZE_CONSTRAINED_GZIP_NOTIFICATION_BITMAP,
        DOWNLOAD_SIZE_CONSTRAINED_GZIP_NOTIFICATION_BITMAP_WITH_TIME_LIMIT,
        DOWNLOAD_INAPP_BITMAP,
        DOWNLOAD_ANY_BITMAP,
        DOWNLOAD_BYTES,
        DOWNLOAD_BYTES_WITH_TIME_LIMIT;

        /**
         * Built once from values() when the enum is initialised; getEntries returns this same
         * object on every call.
         */
        private static final h90 $ENTRIES = j90.a(values());

        public static h90 getEntries() {
            return $ENTRIES;
        }
    }
}
