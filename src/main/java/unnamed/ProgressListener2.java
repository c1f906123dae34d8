package unnamed;

/**
 * Progress and outcome of a document upload (the S3 task, the upload service). The boolean of
 * onUploadComplete/onUploadCancelled says whether the call comes from a background thread. The
 * uploaders report under the other names, which pass on to these.
 */
public interface ProgressListener2 {

    void onUploadProgress(long total, long current);

    void onUploadComplete(boolean fromBackground);

    void onUploadCancelled(boolean fromBackground);

    void onUploadError(Exception e);

    default void onProgress(long total, long current) {
        onUploadProgress(total, current);
    }

    default void onSuccess(boolean fromBackground) {
        onUploadComplete(fromBackground);
    }

    default void onCompleted(boolean fromBackground) {
        onUploadComplete(fromBackground);
    }

    default void onComplete(boolean fromBackground) {
        onUploadComplete(fromBackground);
    }

    default void onFailure(boolean fromBackground) {
        onUploadCancelled(fromBackground);
    }

    default void onError(Exception e) {
        onUploadError(e);
    }
}
