/*
 * Runs the finger-on-camera heart-rate screen. It starts a torch-lit preview through
 * CameraPreviewController, hands the preview TextureView to a HeartRateMeasurer, and reacts to the
 * numbered messages both post to the main-thread messageHandler. Codes 1 and 2 update the beats
 * and progress text, and 3 stops measuring. Codes 4 and 5 switch between the place-your-finger
 * prompt and the measuring views. Code 6 records the final reading, reports it to analytics and a
 * status service, and opens HeartRateResult. Along the lifecycle, onCreate binds views and reads
 * ad settings, onStart saves a screen-loaded status, onResume builds a fresh measurer and starts
 * the preview, and onPause closes the camera and stops measuring.
 */
package apps.driefcase.com.heartrate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppBaseAppCompatActivity;
import apps.driefcase.com.activity.HeartRateInsights;
import apps.driefcase.com.activity.HeartRateResult;
import apps.driefcase.com.model.SaveUserStatusRequest;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skyfishjy.library.RippleBackground;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.AppLogger;
import com.facebook.appevents.AppEventsLogger;
import unnamed.ImageRequestFactory;
import unnamed.InterstitialAdLoader;
import unnamed.ReelsUserStatusImpl;

public class HeartRateMonitor extends AppBaseAppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Created in onStart and used twice: for the loaded status there and for the submitted status
     * when a reading completes.
     */
    private ImageRequestFactory statusService;
    /**
     * Replaced with a new instance in onResume and in restartDetector; the what=4 branch nulls it
     * just before restarting.
     */
    private HeartRateMeasurer detector;
    private TextView beatsText;
    private TextView progressText;
    private ImageView redHeartImage;
    private ImageView cameraIcon;
    private TextView viewInsightsButton;

    private TextView checkNoteText;
    private FirebaseAnalytics firebaseAnalytics;
    private com.clevertap.android.sdk.CleverTapAPI cleverTapInstance;
    private RelativeLayout progressLayout;
    private RelativeLayout fingerDetectingLayout;
    private LinearLayout collapseArrowsLayout;
    private LinearLayout noFingerButtonLayout;

    private RelativeLayout detectingBottomLayout;
    private RippleBackground rippleBackground;
    /**
     * Guards the tone, the vibration and the banner load so they happen once per finger detection;
     * showPromptViews resets it.
     */
    private boolean alerted = false;
    private LinearLayout adViewParent;
    private String adUnitId;
    /**
     * Ensures loadAdBanner adds at most one AdView per activity instance.
     */
    private boolean adRequested = false;
    private boolean adEnabled = false;
    /**
     * True from onCreate until onDestroy; a reading that completes after destruction skips the
     * interstitial.
     */
    private boolean isActive;
    private boolean isInterstitialEnabled;
    private String interstitialAdUnitId = "";
    /**
     * Kept as a field so the interstitial's completion lambda can still read the reading after
     * handleMessage has returned.
     */
    private String heartRateValue = "";


    /**
     * Bound to the main looper, so every branch touches views on the UI thread whichever thread
     * posts. msg.obj is read through toString and, for numeric codes, parsed as a float and
     * truncated.
     */
    private final Handler messageHandler    = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // For example, obj "72.8" becomes "72 beats/min"; a non-numeric obj throws
                // NumberFormatException.
                String result =  (int)Float.parseFloat(msg.obj.toString())+" beats/min";
                beatsText.setText(result);
            }
            if (msg.what == 2) {
                String progress = (int)Float.parseFloat(msg.obj.toString())+"%";
                progressText.setText(progress);
            }
            if (msg.what == 3) {
                Log.println(Log.WARN, "camera", msg.obj.toString());
                // Any camera error message stops measurement; the preview is not restarted here.
                detector.stop();
            }
            if(msg.what == 4) {
                AppLogger.p("HeartRateMonitor", "MESSAGE_FINGER_DETECTION "+msg.obj.toString());
                // Finger lost: the screen returns to the prompt, and the measurer is replaced so
                // the next detection starts from a fresh instance against the same camera preview.
                showPromptViews();
                detector.stop();
                detector = null;
                restartDetector();
            }
            if(msg.what == 5) {
                AppLogger.p("HeartRateMonitor", "MESSAGE_FINGER_DETECTION "+msg.obj.toString());
                // Finger found: the screen switches to the measuring layout. Repeated what=5
                // messages only redo the view changes, because alerted blocks the alerts.
                showReadingViews();
            }
            if (msg.what == 6) {
                //////////////////////////// change UI here
                String result =  (int)Float.parseFloat(msg.obj.toString())+" beats/min";
                beatsText.setText(result);
                Bundle data = new Bundle();
                data.putString("Heart_Rate", result);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Heart_Rate", result);

                // The same "Heart_Rate" text is sent to three analytics services.
                firebaseAnalytics.logEvent("hr_reading_completed", data);
                cleverTapInstance.pushEvent("Heart Rate Reading Completed", hashMap);
                AppEventsLogger.newLogger(getApplicationContext()).logEvent("Heart Rate Reading Completed", data);

                ///////// save heart rate service status
                SaveUserStatusRequest saveUserStatusRequest6 = new SaveUserStatusRequest();
                saveUserStatusRequest6.setServicetype("NONMONETORY");
                saveUserStatusRequest6.setIsloaded(0);
                // issubmitted=1 with isloaded=0 marks completion; it is the counterpart of the
                // isloaded=1 record sent from onStart.
                saveUserStatusRequest6.setIssubmitted(1);
                saveUserStatusRequest6.setShortcode("Heartrate");
                statusService.saveUserStatus(saveUserStatusRequest6);
                heartRateValue = msg.obj.toString();
                // Both paths open HeartRateResult with the truncated integer reading and finish
                // this activity. With the interstitial, the launch waits until
                // InterstitialAdLoader runs the callback.
                if (isActive && isInterstitialEnabled) {
                    InterstitialAdLoader.show(HeartRateMonitor.this,() -> {
                                Intent resultIntent = new Intent(HeartRateMonitor.this, HeartRateResult.class);
                                resultIntent.putExtra("heartRateValue", (int) Float.parseFloat(heartRateValue));
                                startActivity(resultIntent);
                                finish();
                            });
                } else {
                    Intent heartRateIntent = new Intent(HeartRateMonitor.this, HeartRateResult.class);
                    heartRateIntent.putExtra("heartRateValue", (int) Float.parseFloat(heartRateValue));
                    startActivity(heartRateIntent);
                    finish();
                }
            }
        }
    };

    private void loadAdBanner() {
        try {
            // Made visible before the guard, so later calls re-show the container even when the ad
            // was already requested.
            adViewParent.setVisibility(View.VISIBLE);
            if (!adRequested) {
                AppLogger.p("HeartRateMonitor","Load Ad Banner called");
                adRequested = true;

                // A medium-rectangle banner using the unit id read in onCreate. The listener hides
                // the container on load failure and shows it on load or open.
                BaseAdView adView = new AdView(this);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(adUnitId);
                adViewParent.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        AppLogger.p("HeartRateMonitor","onAdFailedToLoad: "+adError.getMessage());
                        adViewParent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adViewParent.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        adViewParent.setVisibility(View.VISIBLE);
                    }
                });
            }

        } catch (Exception e) {
            // Any setup failure hides the container; adRequested may already be true, so no retry
            // happens.
            AppLogger.p("Exception","Error: "+e.getMessage());
            adViewParent.setVisibility(View.GONE);
        }
    }

    private void showReadingViews() {
        // play sound and vibrate once per finger detection
        if (!alerted) {
            if (adEnabled) {
                loadAdBanner();
            }
            alerted = true;
            try {
                // Plays a tone at volume 100 for 150 ms. The generator is released on the handler
                // after the same delay so its resources are freed.
                ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                toneGen.startTone(44, 150);
                messageHandler.postDelayed(toneGen::release, 150);

                // Predefined vibration effects need API 29, so older devices get only the tone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    VibrationEffect vibrationEffect1 = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK);

                    // Cancels any ongoing vibration so the tick plays on its own.
                    v.cancel();
                    v.vibrate(vibrationEffect1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // change views
        redHeartImage.setVisibility(View.GONE);
        collapseArrowsLayout.setVisibility(View.GONE);
        fingerDetectingLayout.setVisibility(View.GONE);
        checkNoteText.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps this button area's space in the layout while measuring.
        noFingerButtonLayout.setVisibility(View.INVISIBLE);
        viewInsightsButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        detectingBottomLayout.setVisibility(View.VISIBLE);
        rippleBackground.startRippleAnimation();
    }

    private void showPromptViews() {
        // Reset so the next finger detection plays the tone and vibration again.
        alerted= false;
        redHeartImage.setVisibility(View.VISIBLE);
        collapseArrowsLayout.setVisibility(View.VISIBLE);
        fingerDetectingLayout.setVisibility(View.VISIBLE);
        checkNoteText.setVisibility(View.VISIBLE);

        noFingerButtonLayout.setVisibility(View.VISIBLE);
        viewInsightsButton.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the space of the progress and detecting areas reserved while the prompt
        // shows.
        progressLayout.setVisibility(View.INVISIBLE);
        detectingBottomLayout.setVisibility(View.INVISIBLE);

    }


    private final int modeIdle = 0;
    public final int modeStart= 1;
    public final int modeMeasuring = 2;
    public final int modeCountdown = 3;
    public final int modeFingerDetected = 4;
    public final int modeResult = 5;
    private final int modeError = 6;

    /**
     * Created in the constructor, so one controller exists before onCreate and is reused across
     * every pause and resume.
     */
    private final CameraPreviewController cameraController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_monitor);
        isActive = true;

        ViewGroup parentLayout = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentLayout);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        cleverTapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);


        collapseArrowsLayout = findViewById(R.id.collapseArrowsLayout);
        fingerDetectingLayout = findViewById(R.id.fingerDetectingBottomView);
        progressLayout = findViewById(R.id.hrProgressLayout);

        noFingerButtonLayout = findViewById(R.id.noFingerButtonLayout);
        detectingBottomLayout = findViewById(R.id.hrDetectingBottomView);
        rippleBackground = findViewById(R.id.hrCircleImageView);

        adViewParent = findViewById(R.id.adViewParent);
        beatsText = findViewById(R.id.tvBeats);
        progressText = findViewById(R.id.progressPercentage);
        redHeartImage = findViewById(R.id.redHeart);
        cameraIcon = findViewById(R.id.icMobileCamera);
        TextView betaNoteText = findViewById(R.id.tvBetaNote);

        if (DriefCaseApplication.isHeartRateBetaNoteHidden()) {
            betaNoteText.setVisibility(View.GONE);
        } else {
            betaNoteText.setText(DriefCaseApplication.getBetaLabel());
        }

        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> {
            onBackPressed();
        });

        viewInsightsButton = findViewById(R.id.btnViewInsights);
        checkNoteText = findViewById(R.id.tvCheckHeartRateNote);
        viewInsightsButton.setOnClickListener(v -> {
            firebaseAnalytics.logEvent("hr_reading_btn_view_insights_clicked", new Bundle());
            cleverTapInstance.pushEvent("Heart Rate Reading Button View Insights Clicked");
            Intent startInsights = new Intent(this, HeartRateInsights.class);
            startActivity(startInsights);
        });

        // Camera permission is requested with code 0. Since startPreview re-checks the permission,
        // each onResume only opens the camera once it has been granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);

        try {
            if (DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray adConfigs = DriefCaseApplication.getInAppAdConfigs();
                // Scans every ad config entry. A later matching entry overwrites an earlier one,
                // and a parse error stops the scan with whatever was already set.
                for (int i = 0; i < adConfigs.length(); i++) {
                    JSONObject jsonObject = adConfigs.getJSONObject(i);
                    if (jsonObject.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.heartrate") && jsonObject.getBoolean("is_enabled")) {
                        adUnitId = jsonObject.getString("ad_unit_id");
                        adEnabled = true;
                    }

                    if (jsonObject.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.heartrate.interstial.after.reading") && jsonObject.getBoolean("is_enabled")) {
                        interstitialAdUnitId = jsonObject.getString("ad_unit_id");
                        isInterstitialEnabled = true;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.p("Exception", "Exception: " + e.getMessage());
        }

        // Preloading here lets the interstitial be ready by the time a reading finishes.
        if (isInterstitialEnabled) {
            InterstitialAdLoader.preload(HeartRateMonitor.this, interstitialAdUnitId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        try {
            // Clears the keep-screen-on flag added in onStart.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception anyError) {
            anyError.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera and stops measurement when leaving the screen; onResume rebuilds
        // both.
        cameraController.closeCamera();
        if (detector != null)
            detector.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new measurer is built on every resume, because onPause stopped the previous one.
        detector = new HeartRateMeasurer(HeartRateMonitor.this, messageHandler);
        TextureView previewTexture = findViewById(R.id.textureView);
        SurfaceTexture previewSurface = previewTexture.getSurfaceTexture();
        // getSurfaceTexture is null until the TextureView's surface is ready. In that case neither
        // the preview nor the measurement starts on this resume.
        if (previewSurface != null) {
            Surface previewSurface2 = new Surface(previewSurface);
            getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            // startPreview returns before the camera is open, since opening and session setup
            // finish later in callbacks.
            cameraController.startPreview(previewSurface2);
            detector.startMeasurement(previewTexture, cameraController);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Created on every start, before the loaded status is saved.
        statusService = new ReelsUserStatusImpl(this);

        //////status saving for Heart Rate Service

        SaveUserStatusRequest saveUserStatusRequest1 = new SaveUserStatusRequest();
        saveUserStatusRequest1.setServicetype("NONMONETORY");
        saveUserStatusRequest1.setIsloaded(1);
        saveUserStatusRequest1.setIssubmitted(0);
        saveUserStatusRequest1.setShortcode("Heartrate");
        statusService.saveUserStatus(saveUserStatusRequest1);

        try {
            // Keeps the screen awake during a reading; the flag is cleared in onDestroy.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Resizes the camera icon to its current width while keeping the drawable's aspect ratio.
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mobile_camera);

        int layoutWidth = cameraIcon.getWidth();
        int scaledWidth = originalBitmap.getWidth();

        // For example, a 300 px wide view and a 150x200 bitmap give a factor of 2.0 and a height
        // of 400.
        float specialFixedAmount = (float) layoutWidth / scaledWidth;

        int scaledHeight = originalBitmap.getHeight();
        float scaledAmount = specialFixedAmount * scaledHeight;
        int layoutHeight = Math.round(scaledAmount);

        LinearLayout.LayoutParams cameraIconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cameraIcon.setLayoutParams(cameraIconParams);

        cameraIcon.getLayoutParams().width = layoutWidth;
        cameraIcon.getLayoutParams().height = layoutHeight;

    }

    public HeartRateMonitor() {
        // Field initializers run before the constructor body, so messageHandler already exists
        // when it is passed here. The activity reference is stored before onCreate runs.
        cameraController = new CameraPreviewController(this, messageHandler);
    }


    private final boolean flashAvailable = false;

    /**
     * Starts a new measurement on the existing preview without reopening the camera. Nothing
     * starts if the TextureView has no surface texture.
     */
    public void restartDetector() {
        detector =new HeartRateMeasurer(HeartRateMonitor.this, messageHandler);

        TextureView previewTexture = findViewById(R.id.textureView);
        SurfaceTexture previewSurface = previewTexture.getSurfaceTexture();
        if (previewSurface != null) {
            detector.startMeasurement(previewTexture, cameraController);
        }
    }
}
