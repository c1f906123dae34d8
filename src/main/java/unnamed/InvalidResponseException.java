/*
 * An IOException that carries the request spec, the URI, the response headers and a long value,
 * with the underlying failure as its cause.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public final class InvalidResponseException extends IOException {
    public final TrackIdentifier dataSpec;
    public final Uri uri;

    public InvalidResponseException(TrackIdentifier dataSpec, Uri uri, Map responseHeaders, long responseBody, Throwable cause) {
        super(cause);
        this.dataSpec = dataSpec;
        this.uri = uri;
        this.responseHeaders = responseHeaders;
        // The long passed as responseBody is exposed as the position field.
        this.position = responseBody;
    }

    public final long position;
    public final Map responseHeaders;
}
