/*
 * Shows the QR scanner screen by inflating its layout into this view and, on Android 9 and lower,
 * painting a dimmed mask, a thin frame, thick corner marks, a hint and a pulsing laser line over a
 * scan rectangle. Construction first looks up the layout's views, then asks the server for the
 * user's scan-and-share token history. When the reply names a provider, counter and hip id, the
 * view shows a previous-visit card. Tapping that card broadcasts those ids locally. The gallery
 * link and the full-history link each hand control elsewhere.
 */
package apps.driefcase.com.customview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.ScanAndShareTokenHistoryRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaApiClient;
import unnamed.AppLogger;
import unnamed.DateUtils;
import com.google.gson.Gson;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.LogEntryBuilder;
import unnamed.DisplayUtils;

/**
 * The canvas overlay is drawn only while the API level is at most 28, outside edit mode, and after
 * scanRect is set; otherwise only the inflated layout appears.
 */
public final class QrCodeFinderView extends RelativeLayout {

    /**
     * Pixel sizes: each corner mark is two bars 150 long and 50 thick, and frame edges are 1 pixel
     * wide.
     */
    private static final int CORNER_LINE_LENGTH = 150;
    private static final int CORNER_LINE_THICKNESS = 50;
    private static final int FRAME_THICKNESS = 1;
    /**
     * One alpha per laser frame; stepping through the eight values fades the line up to 255 and
     * back down.
     */
    private static final int[] LASER_ALPHA_MASKS = {
            0,
            64,
            128,
            192,
            255,
            192,
            128,
            64
    };
    private final Context context;
    private final FirebaseAnalytics firebaseAnalytics;
    private final CleverTapAPI cleverTapDefaultInstance;
    private final Paint paint;
    private final int frameColor;
    private final int laserColor;
    private final int maskColor;
    private final int frameThickness;
    private final int cornerThickness;
    private final int cornerRadius;
    private final int whiteColor;
    /**
     * Filled from the last history reply; they start empty so a card tap before any reply sends
     * empty ids.
     */
    private String providerName = "";
    private String counterId = "";
    private String hipId = "";
    /**
     * Region the overlay is built around; while it is null, onDraw paints nothing.
     */
    private Rect scanRect;
    /**
     * Position in LASER_ALPHA_MASKS for the next frame, kept between draws.
     */
    private int laserIndex;
    private TextView hospitalNameView;
    private TextView previousVisitTitleView;
    private CardView tokenHistoryCardView;
    private ImageView nextIcon;

    public QrCodeFinderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrCodeFinderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        cleverTapDefaultInstance = CleverTapAPI.getDefaultInstance(context);
        final Resources resources = getResources();
        maskColor = resources.getColor(R.color.qr_code_finder_mask);
        frameColor = resources.getColor(R.color.qr_code_finder_frame);
        laserColor = resources.getColor(R.color.qr_code_finder_laser);
        whiteColor = resources.getColor(R.color.qr_code_white);
        frameThickness = FRAME_THICKNESS;
        cornerThickness = CORNER_LINE_THICKNESS;
        cornerRadius = CORNER_LINE_LENGTH;
        // initView must run before the history request, because the response callback writes into
        // the views it looks up.
        laserIndex = 0;
        initView(context);
        getScanShareTokenHistory();
    }

    /**
     * Each corner is an L of two filled bars: one cornerRadius long along the edge, one
     * cornerThickness thick. For example, at the top left with frame.left 100 and frame.top 200,
     * the bars are 100..250 by 200..250 and 100..150 by 200..350.
     */
    private void drawCorners(Canvas canvas, Rect frame) {
        try {
            // Alpha is reset to 255 after setColor because the shared paint may still hold a laser
            // alpha.
            paint.setColor(laserColor);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(cornerThickness);

            //top left corner
            canvas.drawRect(frame.left, frame.top, frame.left + cornerRadius, frame.top + cornerThickness, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top + cornerRadius, paint);

            //top right corner
            canvas.drawRect(frame.right - cornerRadius, frame.top, frame.right, frame.top + cornerThickness, paint);
            canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + cornerRadius, paint);

            //bottom left corner
            canvas.drawRect(frame.left, frame.bottom - cornerRadius, frame.left + cornerThickness, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + cornerRadius, frame.bottom, paint);

            //bottom right corner
            canvas.drawRect(frame.right - cornerRadius, frame.bottom - cornerThickness, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerRadius, frame.right, frame.bottom, paint);
        } catch (Exception exception) {
            AppLogger.logMessage("Exception", "Exception: " + exception.getMessage());
        }
    }

    /**
     * Draws only the edge parts between the corner marks. For a frame 500 wide, the top edge runs
     * from left+150 to right-150, leaving 200 pixels of 1-pixel line.
     */
    private void drawFrame(final Canvas canvas, final Rect frame) {
        try {
            paint.setColor(frameColor);
            canvas.drawRect(frame.left + cornerRadius, frame.top, frame.right - cornerRadius, frame.top + frameThickness, paint);
            canvas.drawRect(frame.left, frame.top + cornerRadius, frame.left + frameThickness, frame.bottom - cornerRadius, paint);
            canvas.drawRect(frame.right - frameThickness, frame.top + cornerRadius, frame.right, frame.bottom - cornerRadius, paint);
            canvas.drawRect(frame.left + cornerRadius, frame.bottom - frameThickness, frame.right - cornerRadius, frame.bottom, paint);
        } catch (Exception exception) {
            AppLogger.logMessage("Exception", "Exception: " + exception.getMessage());
        }
    }

    /**
     * Each call draws one frame and advances the index modulo the table length. After index 7 it
     * wraps to 0, so a full fade takes eight redraws.
     */
    private void drawLaser(final Canvas canvas, final Rect frame) {
        try {
            paint.setColor(laserColor);
            paint.setAlpha(LASER_ALPHA_MASKS[laserIndex]);
            laserIndex = (laserIndex + 1) % LASER_ALPHA_MASKS.length;
            // The laser is a 3-pixel band centred on the frame's vertical middle, inset slightly
            // from the sides.
            final int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
        } catch (Exception exception) {
            AppLogger.logMessage("Exception", "Exception: " + exception.getMessage());
        }
    }

    /**
     * Places the hint 40 pixels below the frame, nudged so the text is roughly centred vertically
     * around that point.
     */
    private void drawHintText(final Canvas canvas, final Rect frame) {
        try {
            paint.setColor(whiteColor);
            paint.setTextSize(getResources().getDimension(R.dimen.dimen_text_size_13sp));

            final String hint = getResources().getString(R.string.qr_code_auto_scan_notification);
            final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            final float textTotalHeight = fontMetrics.bottom - fontMetrics.top;
            final float textBaselineY = textTotalHeight / 2 - fontMetrics.bottom;
            final float textCenterY = frame.bottom + 10 * 4 + textBaselineY;

            final float scale = context.getResources().getDisplayMetrics().density;
            // The text width is estimated as text size times character count, not measured. For
            // example, a 1080-pixel screen, size 39 and 20 characters gives (1080-780)/2 + 55
            // times density.
            final float textX = (DisplayUtils.getScreenWidth(context) - paint.getTextSize() * hint.length()) / 2 + scale * 55;

            canvas.drawText(hint, textX, textCenterY, paint);
        } catch (Exception exception) {
            AppLogger.logMessage("Exception", "Exception: " + exception.getMessage());
        }
    }

    /**
     * The editor preview on API 28 and lower shows a toast and stops, so none of the child views
     * are looked up.
     */
    private void initView(final Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && isInEditMode()) {
            Toast.makeText(context, "Please wait & try after 3 seconds", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // Lets this ViewGroup's onDraw run; it is only enabled where onDraw actually paints.
            setWillNotDraw(false);
        }
        // Inflating with this as root attaches the layout to this view and returns this, so the
        // lookups below search its children.
        final RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.activity_qr_code_scanner, this);
        final TextView uploadFromGallery = relativeLayout.findViewById(R.id.tvUploadFromGallery);
        // Only sends the scanFromGallery action through the local broadcast manager; a receiver
        // registered for it does the picking.
        uploadFromGallery.setOnClickListener(v -> LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("scanFromGallery")));
        final TextView viewFullHistory = relativeLayout.findViewById(R.id.tvViewFullHistory);
        // Opens the navigation activity with flags asking it to show the token history and skip
        // the review prompt.
        viewFullHistory.setOnClickListener(v -> {
            final Intent intent = new Intent(context, AppNavigationActivity.class);
            intent.putExtra("DontShowReview", true);
            intent.putExtra("isLaunchTokenHistory", true);
            context.startActivity(intent);
        });
        nextIcon = relativeLayout.findViewById(R.id.ivNextIcon);
        hospitalNameView = relativeLayout.findViewById(R.id.tvHospitalName);
        previousVisitTitleView = relativeLayout.findViewById(R.id.titlePreviousVisit);
        tokenHistoryCardView = relativeLayout.findViewById(R.id.tokenHistoryCardView);
        tokenHistoryCardView.setOnClickListener(v -> openPreviousVisit(context, v));
    }

    /**
     * Sends the stored hipId and counterId under the PreviousVisit action, then records the tap in
     * both analytics tools. The view itself is unused.
     */
    private void openPreviousVisit(Context context, View view) {
        Intent intent = new Intent();
        intent.putExtra("hipId", hipId);
        intent.putExtra("counterId", counterId);
        intent.setAction("PreviousVisit");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("qr_scanner_prev_hospital_info_clicked", bundle);
        cleverTapDefaultInstance.pushEvent("QR Scanner Previous Hospital Info Clicked");
    }

    /**
     * Runs asynchronously; the callback updates the card later on whatever thread Retrofit
     * delivers callbacks on. The request carries the health id and tracking id held by the
     * application.
     */
    public void getScanShareTokenHistory() {
        final ScanAndShareTokenHistoryRequest requestData = new ScanAndShareTokenHistoryRequest();
        requestData.setAbhaAddress(DriefCaseApplication.getHealthIdOnDashboard());
        requestData.setMemberId(DriefCaseApplication.getTrackingId());
        final String logMobileNumber = DriefCaseApplication.mobileNumber;
        // Log lines are grouped per mobile number and day-month, and startTime lets each entry
        // show when the call began.
        final String logStreamName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String startTime = DateUtils.formatNow("HH:mm:ss");
        AppLogger.logMessage("QrCodeFinderView", "Get scan & share token history request: " + new Gson().toJson(requestData));

        try {
            final Call<String> request =
                    AbhaApiClient.getInstance("").withBaseUrl("").getScanAndShareTokenHistory(DriefCaseApplication.getSessionToken(), requestData);
            request.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only a SocketTimeoutException writes a log line here.
                    if (t instanceof SocketTimeoutException) {
                        final String log = LogEntryBuilder.buildLogLine("Timeout", logMobileNumber, "lambda/get/scanAndShareToken/history", new Gson().toJson(requestData), startTime, "", "", "");
                        AppLogger.logIfEnabled(log, logStreamName);
                    }
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    final String responseTime = DateUtils.formatNow("HH:mm:ss");
                    // Every response is logged with its HTTP code and raw body, whether or not it
                    // succeeded.
                    final String log = LogEntryBuilder.buildLogLine("Success", logMobileNumber, "lambda/get/scanAndShareToken/history", new Gson().toJson(requestData), startTime, String.valueOf(response.code()), response.body(), responseTime);
                    AppLogger.logIfEnabled(log, logStreamName);
                    if (response.isSuccessful()) {
                        AppLogger.logMessage("UserDashBoardFragment", "Get scan & share token history response: " + new Gson().toJson(response.body()));
                        if (response.body() != null) {
                            try {
                                final JSONObject jsonObject = new JSONObject(response.body());
                                final JSONArray historyJsonArray = jsonObject.getJSONArray("userAppointmentTokenHistory");
                                if (historyJsonArray.length() > 0) {
                                    // Later entries overwrite earlier ones key by key, so each
                                    // field ends up from the last entry that has it. If entry 0
                                    // has all three keys and entry 1 only providerName, the name
                                    // comes from entry 1 and both ids from entry 0.
                                    for (int i = 0; i < historyJsonArray.length(); i++) {
                                        final JSONObject jsonObject1 = historyJsonArray.getJSONObject(i);
                                        if (jsonObject1.has("providerName")) {
                                            providerName = jsonObject1.getString("providerName");
                                        }
                                        if (jsonObject1.has("counterId")) {
                                            counterId = jsonObject1.getString("counterId");
                                        }
                                        if (jsonObject1.has("hipId")) {
                                            hipId = jsonObject1.getString("hipId");
                                        }
                                    }

                                    // The card is shown only when all three values are non-empty
                                    // and none is the literal text null in any case. It is never
                                    // hidden again here, so an earlier success stays visible.
                                    if (providerName != null && counterId != null && hipId != null
                                            && !providerName.isEmpty() && !counterId.isEmpty() && !hipId.isEmpty()
                                            && !providerName.equalsIgnoreCase("null") && !counterId.equalsIgnoreCase("null") && !hipId.equalsIgnoreCase("null")) {
                                        hospitalNameView.setText(providerName);
                                        previousVisitTitleView.setVisibility(VISIBLE);
                                        tokenHistoryCardView.setVisibility(VISIBLE);
                                    }
                                }
                            } catch (Exception exception) {
                                // Malformed JSON or a missing userAppointmentTokenHistory array
                                // ends up here and leaves the card as it was.
                                AppLogger.logMessage("Exception", "Exception: " + exception.getMessage());
                            }
                        }
                    }
                }
            });
        } catch (Exception exception) {
            AppLogger.logMessage("Exception", "Exception: " + exception.getMessage());
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (isInEditMode()) {
                    return;
                }
                // No scan rectangle yet means nothing is painted and no redraw is scheduled.
                if (scanRect == null) {
                    return;
                }
                final int width = canvas.getWidth();
                final int height = canvas.getHeight();
                final Rect frame = scanRect;

                // Four bands mask everything outside the frame. The right and bottom bands start
                // one pixel past the frame, so the frame's right column and bottom row stay
                // unmasked.
                paint.setColor(maskColor);
                canvas.drawRect(0, 0, width, frame.top, paint);
                canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
                canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
                canvas.drawRect(0, frame.bottom + 1, width, height, paint);

                // Order sets layering: frame edges, then corners over them, then text, then the
                // laser on top. Each helper sets its own paint state because the paint is shared.
                drawFrame(canvas, frame);
                drawCorners(canvas, frame);
                drawHintText(canvas, frame);
                drawLaser(canvas, frame);

                final int left = frame.left;
                final int top = frame.top;
                final int right = frame.right;
                final int bottom = frame.bottom;
                // Asks for a redraw of only the frame area 100 ms later; repeating this drives the
                // laser fade at about one step per 100 ms.
                postInvalidateDelayed(100L, left, top, right, bottom);
            }
        } catch (Exception exception) {
            AppLogger.logMessage("Exception", "Exception: " + exception.getMessage());
        }
    }
}
