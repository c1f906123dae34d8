/*
 * Uploads a file to S3 under a given key on an AsyncTask worker thread and reports to a
 * ProgressListener2. doInBackground runs uploadFile, which builds a put request with AES-256
 * server-side encryption, sets the region and an endpoint from an application field, and returns
 * any exception instead of throwing it. The request's progress listener keeps a running byte total
 * and publishes it, and onProgressUpdate forwards it to the callback. onPostExecute hands the
 * returned exception to handleResult, which reports either an error or one of two completion
 * callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;

import apps.driefcase.com.DriefCaseApplication;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

public class S3UploadTask extends AsyncTask {

    private final ProgressListener2 callback;
    private final File file;
    private boolean canceled = false;
    private final String key;
    private final long initialBytes = 0;
    /**
     * A running total, because each progress event carries only its own byte count: events of 100
     * and 250 publish 100, then 350.
     */
    private long bytesTransferred = initialBytes;
    private volatile boolean active = true;
    private AmazonS3Client s3Client = null;
    Context context;

    public S3UploadTask(final String key, final File file, final ProgressListener2 callback, Context context) {
        this.key = key;
        this.file = file;
        this.callback = callback;
        this.context = context;
    }

    protected Exception uploadFile(Void... voids) {
        // Relaxes StrictMode for this worker thread so that it does not flag the blocking upload.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // A new client is built on each run from credentials tied to the context.
        s3Client = new AmazonS3Client(AppUtils.getCredentialsProvider(context));
        AppUtils.logMessage(getClass().getSimpleName(), "<---- doInBackground ----->");
        AppUtils.logMessage(getClass().getSimpleName(), "file ----->" + file.getAbsolutePath());
        AppUtils.logMessage(getClass().getSimpleName(), "Key ----->" + key);
        final PutObjectRequest request = new PutObjectRequest(
                AppConstants.dataDirName,
                key,
                file
        );

        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
        request.setMetadata(objectMetadata);
        // The endpoint is set after the region, so the endpoint decides where requests go.
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        s3Client.setEndpoint(DriefCaseApplication.lastPassSerial);
        request.setGeneralProgressListener(new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent event) {
                // Only code 0 events add to the total; other codes, apart from cancel, are
                // ignored.
                if (event.getEventCode() == 0) {
                    bytesTransferred += event.getBytesTransferred();
                    publishProgress(new Long[]{bytesTransferred});
                } else if (event.getEventCode() == ProgressEvent.CANCELED_EVENT_CODE) {
                    // Only cancel events (code 16) set this. handleResult uses it to choose between
                    // onCompleted and onSuccess.
                    canceled = true;
                }
            }
        });
        try {
            // Blocks until the upload ends. Any exception is returned rather than thrown, so
            // onPostExecute can pass it to onError.
            s3Client.putObject(request);
        } catch (Exception e) {
            return e;
        }
        return null;
    }

    protected void handleResult(Exception e) {

        if (callback != null) {
            if (e == null) {
                // A successful upload with no cancel event (code 16) reports onSuccess; otherwise it
                // reports onCompleted.
                if (!canceled) {
                    AppUtils.logMessage(getClass().getSimpleName(), "<----- onUploadSuccess() ----->");
                    callback.onSuccess(false);
                } else {
                    callback.onCompleted(false);
                }
            } else {
                callback.onError(e);
            }
        }
    }

    protected void handleProgress(Long... values) {
        if (callback != null) {
            // Passes the running total only; the second argument is always 0.
            callback.onProgress(values[0], 0L);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        active = false;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Called with no arguments; its result, null or an Exception, becomes the argument of
        // onPostExecute.
        return uploadFile();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((Exception) o);
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {
        handleProgress((Long[]) objects);
    }
}
