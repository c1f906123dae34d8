/*
 * Builds Graph API POST requests to "me/staging_resources" that upload an image given as a File or
 * a Uri. A file Uri with a path is opened as a file descriptor, a content Uri is passed as it is,
 * and either one goes in a one-entry Bundle under "file", labeled "image/png". The requests are
 * built and returned but not executed here.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.io.File;
import java.io.FileNotFoundException;

public final class ImageUploader {
    /**
     * Created in the static initializer; both methods are static and do not go through it.
     */
    public static final ImageUploader INSTANCE;

    private ImageUploader() {
    }

    static {
        ImageUploader instance = new ImageUploader();
        INSTANCE = instance;
    }

    public static final GraphRequest uploadFile(AccessToken accessToken, File file, GraphRequest.Callback callback) throws FileNotFoundException {
        // 268435456 opens the file read-only
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, 268435456);
        // The MIME type is fixed to image/png whatever the file's actual format is.
        GraphRequest.ParcelableResourceWithMimeType resourceWithMimeType = new GraphRequest.ParcelableResourceWithMimeType<>(descriptor, "image/png");
        Bundle params = new Bundle(1);
        params.putParcelable("file", resourceWithMimeType);
        return new GraphRequest(accessToken, "me/staging_resources", params, mu0.POST, callback, null, 32, null);
    }

    public static final GraphRequest uploadImage(AccessToken accessToken, Uri imageUri, GraphRequest.Callback callback) throws FileNotFoundException {
        yC0.i(imageUri, "imageUri");
        String path = imageUri.getPath();
        // A file Uri whose path is null fails this test and moves on to the content check.
        if (UriUtils.isFileUri(imageUri) && path != null) {
            return uploadFile(accessToken, new File(path), callback);
        } else if (UriUtils.isContentUri(imageUri)) {
            GraphRequest.ParcelableResourceWithMimeType resourceWithMimeType = new GraphRequest.ParcelableResourceWithMimeType<>(imageUri, "image/png");
            Bundle params = new Bundle(1);
            params.putParcelable("file", resourceWithMimeType);
            return new GraphRequest(accessToken, "me/staging_resources", params, mu0.POST, callback, null, 32, null);
        } else {
            // Any Uri that is neither a file Uri with a path nor a content Uri ends here.
            throw new SdkException("The image Uri must be either a file:// or content:// Uri");
        }
    }
}
