/*
 * Streams a user's video from S3 in a full-screen VideoView, with left and right arrows for moving
 * between documents. loadVideo refreshes the auth token, and setupResponseHandlers then requests
 * AWS credentials with it. TokenCallback stores the returned bucket, endpoint and Cognito values
 * and starts PresignedUrlTask. That task signs a GET URL for the key userId/documentName off the
 * main thread, and onPostExecute hands it to the VideoView, which plays once prepared and shows a
 * spinner while buffering. onPause and onResume keep the playback position, and onResume also sets
 * arrow visibility from DocumentNavigator's index.
 */
package apps.driefcase.com.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.requestmodels.GetAWSTokenId;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.net.URL;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ArrowClickListener;
import unnamed.AuthTokenManager;
import unnamed.DocumentNavigator;
import unnamed.LoaderManager;
import unnamed.NetworkUtils;
import unnamed.ProgressLoader;
import unnamed.ToastHelper;

public class PlayMediaFileActivity extends AppBaseAppCompatActivity {

    VideoView videoView;
    MediaController mediaController;
    ImageView leftArrow,rightArrow;
    boolean controlsHidden;
    boolean isFetchingUrl = false;
    boolean isFinished = false;
    String documentName = "";
    String title = "";
    /**
     * Position in milliseconds saved by onPause; it stays 0 until the video is paused while
     * playing.
     */
    int savedPosition  = 0;

    /**
     * Sends the AWS token request with the refreshed token whatever errorCode and errorMessage
     * hold; TokenCallback handles the reply.
     */
    private void setupResponseHandlers(GetAWSTokenId request, String token, int errorCode, String errorMessage) {
        ApiClient.create("").withAuth("")
                .getAwsOpenIdToken(token, request).enqueue(new TokenCallback(this));
    }


    /**
     * Start of the loading chain: the refresh callback calls setupResponseHandlers, so no S3 work
     * begins until a token is available.
     */
    public void loadVideo() {
        isFetchingUrl = true;

        GetAWSTokenId getRequest = new GetAWSTokenId();

        getRequest.UserId = DriefCaseApplication.getAppUserId();

        new AuthTokenManager(this, (token, errorCode, errorMessage) -> {
            setupResponseHandlers(getRequest, token, errorCode, errorMessage);
        }).refreshToken();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.play_media_file_activity);

        DriefCaseApplication.setHostContext(this);

        ViewGroup viewGroup = findViewById(R.id.parent);

        AppConstants.applyFontRecursively(viewGroup);

        leftArrow = findViewById(R.id.left_arrow_btn);
        rightArrow = findViewById(R.id.right_arrow_btn);
        leftArrow.setOnClickListener(new ArrowClickListener(this));
        rightArrow.setOnClickListener(new ArrowClickListener(this));

        videoView = findViewById(R.id.videoView);
        mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);


        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch toggles both arrows; returning false leaves the event unconsumed, so
                // the VideoView still handles it and shows or hides the MediaController.
                if (controlsHidden) {
                    controlsHidden = false;
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    controlsHidden = true;
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                }

                return false;
            }
        });


        // Falls back to an empty name when the extra is missing; the name becomes the last part of
        // the S3 key.
        documentName = getIntent().getStringExtra("DocumentName") != null ? getIntent().getStringExtra("DocumentName") : "";

        // Without a network connection no request starts and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable())
            loadVideo();
        else
            ToastHelper.getInstance().showToast(this, getResources().getString(R.string.alert_network_error));

    }

    /**
     * Works in two steps: doInBackground builds the signed URL on a worker thread, then
     * onPostExecute starts playback on the UI thread. The outcome passes between them as the
     * string "true" or "false", and httpUri carries the URL.
     */
    public class PresignedUrlTask extends AsyncTask<String, Void, String> {

        Uri httpUri;
        ProgressDialog progressDialog;
        Dialog spinnerDialog;

        @Override
        protected String doInBackground(String... args) {
            // Lifts StrictMode limits for the worker thread that runs this task.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            AmazonS3Client s3 = new AmazonS3Client(AppUtils.getCredentialsProvider(PlayMediaFileActivity.this));

            // The key is userId/documentName, e.g. 42/clip.mp4 for user 42.
            String fileName = DriefCaseApplication.getAppUserId() + "/" + documentName;

            AppUtils.logMessage(getClass().getSimpleName(), "keyName : " + fileName);

            ObjectMetadata objectMetadata = new ObjectMetadata();

            objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);

            PutObjectRequest putObjectRequest = new PutObjectRequest(AppConstants.dataDirName, fileName, (File) null);
            putObjectRequest.setMetadata(objectMetadata);

            // The region is fixed to ap-south-1 and the endpoint comes from getLastPassSerial();
            // TokenCallback sets lastPassSerial from AwsS3Endpoint just before starting this task.
            s3.setRegion(Region.getRegion(Regions.AP_SOUTH_1));

            s3.setEndpoint(DriefCaseApplication.getLastPassSerial());

            try {
                // Generate a presigned URL for downloading the file
                URL url = s3.generatePresignedUrl(new GeneratePresignedUrlRequest(AppConstants.dataDirName, fileName));

                // Any exception while signing is logged and returned as "false", which
                // onPostExecute turns into a toast.
                httpUri = Uri.parse(url.toString());

                // the query holds the signature, so it is left out of the log
                AppUtils.logMessage(getClass().getSimpleName(), "httpUri : " + httpUri.buildUpon().clearQuery().build());

                return "true";
            } catch (Exception e) {

                AppUtils.logError("VideoFileLink", "Exception", e);

                return "false";
            }
        }

        /**
         * Builds but does not show the buffering spinner, using the host context onCreate set; the
         * info listener in onPostExecute shows and dismisses it.
         */
        public void showSpinnerDialog() {
            this.spinnerDialog = new Dialog(DriefCaseApplication.getHostContext());
            spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            spinnerDialog.setContentView(R.layout.custom_spinnerdialog);
            spinnerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            spinnerDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSpinnerDialog();
            progressDialog = new ProgressDialog(PlayMediaFileActivity.this);
            progressDialog.setTitle("Preparing Video");
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String isSuccess) {
            super.onPostExecute(isSuccess);

            AppUtils.logMessage(getClass().getSimpleName(),"httpUri ==> "+(httpUri != null ? httpUri.buildUpon().clearQuery().build() : null));

            // isSuccess cannot be null here, since doInBackground returns one of two literals.
            if (isSuccess.equals("true"))
            {
                videoView.setVideoURI(httpUri);

                // Playback waits for onPrepared; the progress dialog is dismissed there, so it
                // stays up while the stream first loads.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                            @Override
                            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                                // Buffering start shows the spinner and buffering end dismisses
                                // it; other info codes are ignored, and returning false leaves
                                // them to default handling.
                                switch (what) {

                                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                                        spinnerDialog.setCancelable(true);

                                        spinnerDialog.show();

                                        break;

                                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                                        spinnerDialog.dismiss();

                                        break;
                                }
                                return false;
                            }
                        });

                        if (progressDialog != null)
                            progressDialog.dismiss();

                        AppUtils.logMessage(getClass().getSimpleName(), "<== Play video ==>");

                        mediaPlayer.start();

                    }
                });

            } else {

                if (progressDialog != null)
                    progressDialog.dismiss();

                ToastHelper.getInstance().showToast(PlayMediaFileActivity.this, PlayMediaFileActivity.this.getString(R.string.Something_went_wrong));
            }
        }
    }

    @Override
    protected void onPause() {
        // Saves the position only while playing, so pausing an already paused video keeps the
        // earlier saved value.
        super.onPause();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        // Resumes from savedPosition, which is still 0 on the first resume.
        super.onResume();

        if (videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }

        if (LoaderManager.getDialog(this) != null) {
            LoaderManager.getDialog(this).hide();
            AppUtils.logMessage("DisplayImages", "LOADER DIALOG");
        }

        AppUtils.logMessage("DisplayImages", "INDEX = " + DocumentNavigator.getIndex());

        if (DocumentNavigator.getIndex() == 0)
            leftArrow.setVisibility(View.INVISIBLE);


        // Bound for the right arrow, taken from the first non-null source in the order analytics
        // listener, session listener, data requester; e.g. a selected index of 5 gives 4, so the
        // right arrow hides at index 4.
        int first = 0;

        if (DriefCaseApplication.getAnalyticsListener() != null) {
            first = DriefCaseApplication.getAnalyticsListener().getSelectedIndex() - 1;
            AppUtils.logMessage("DisplayImages", "getSharedWithMeInstance: " + "MAX ARRAY SIZE 2" + " = " + first);
        } else if (DriefCaseApplication.getSessionListener() != null) {
            first = DriefCaseApplication.getSessionListener().getSearchResultCount() - 1;
            AppUtils.logMessage("DisplayImages", "getSearchResultInstance: " + "MAX ARRAY SIZE 3" + " = " + first);
        } else if (DriefCaseApplication.getDataRequester() != null) {
            first = DriefCaseApplication.getDataRequester().getSelectedCount() - 1;
            AppUtils.logMessage("DisplayImages", "getDocumentListFragment: " + "MAX ARRAY SIZE 5" + " = " + first);
        }

        if (ProgressLoader.getInstance() != null) {
            ProgressLoader.getInstance().hide();
        }

        if (DocumentNavigator.getIndex() == 0)
            leftArrow.setVisibility(View.INVISIBLE);

        if (DocumentNavigator.getIndex() == first)
            rightArrow.setVisibility(View.INVISIBLE);

        // When DocumentNavigator.getFlag() returns an object, finish() is called on it.
        if(DocumentNavigator.getFlag()!=null)
            DocumentNavigator.getFlag().finish();

    }
}
