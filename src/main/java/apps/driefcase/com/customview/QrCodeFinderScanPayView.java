/*
 * Scanner overlay layout that inflates the scan-and-pay screen into itself. On Android P and lower
 * it also paints the viewfinder: a dark mask around a scan rectangle, a thin frame, thick corner
 * brackets, a hint line under the frame and a blinking centre line. initLayout wires the gallery
 * button to a local broadcast and computes the scan rectangle from the scanning area's layout
 * params. onDraw uses that rectangle and then schedules a repaint of just that region every 100
 * ms, which drives the blinking. On newer versions onDraw paints nothing.
 */
package apps.driefcase.com.customview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import apps.driefcase.com.R;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AppUtils;
import unnamed.DisplayUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class QrCodeFinderScanPayView extends RelativeLayout {

    /**
     * Alpha values the scan line cycles through, one entry per repaint.
     */
    private static final int[] scanLineAlphas = {
            0x00, 0x40, 0x80, 0xC0, 0xFF, 0xC0, 0x80, 0x40
    };
    /**
     * One Paint is shared by all draw methods, so each sets its own color before drawing; setColor
     * also replaces the alpha left by the previous method.
     */
    private final Paint paint;
    /**
     * These sizes are raw pixels, not scaled by screen density.
     */
    private final int cornerLength;
    private final int frameThickness;
    private final int cornerThickness;
    /**
     * Index into scanLineAlphas for the next frame; it wraps back to 0 after the last entry.
     */
    private int scanLineIndex;
    private final int laserColor;
    private final int frameColor;
    private final int maskColor;
    /**
     * Stays null when initLayout returns early or on newer versions, and onDraw then draws
     * nothing.
     */
    private Rect scanArea;
    private final int textColor;
    private final Context context;
    private final FirebaseAnalytics analytics;
    private final CleverTapAPI cleverTapApi;

    // This constructor is used when the class is built from an XML resource.
    public QrCodeFinderScanPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrCodeFinderScanPayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        paint = new Paint();
        analytics = FirebaseAnalytics.getInstance(context);
        cleverTapApi = CleverTapAPI.getDefaultInstance(context);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.qr_code_finder_mask);
        frameColor = resources.getColor(R.color.qr_code_finder_frame);
        laserColor = resources.getColor(R.color.qr_code_finder_laser);
        textColor = resources.getColor(R.color.qr_code_white);
        frameThickness = 1;
        cornerThickness = 50;
        cornerLength = 150;
        scanLineIndex = 0;

        initLayout(context);
    }

    private void initLayout(Context context) {

        // In the layout editor on these versions the layout is not inflated at all; the method
        // only shows a toast and returns.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && isInEditMode()) {
            Toast.makeText(context, "Please wait & try after 3 seconds", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            // A RelativeLayout is a ViewGroup, which skips onDraw by default; clearing the flag
            // makes the custom painting run.
            setWillNotDraw(false);
        }
        LayoutInflater from = LayoutInflater.from(context);

        // Inflating with this view as root attaches the layout's children to this view, so the
        // returned view is this layout itself.
        RelativeLayout relativeLayout = (RelativeLayout) from.inflate(R.layout.activity_qr_code_scanner_scan_pay_view, this);
        LinearLayout linearLayout = relativeLayout.findViewById(R.id.scanFromGallery);
        linearLayout.setOnClickListener((View.OnClickListener) view -> {
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
            // Receivers registered with LocalBroadcastManager for this action handle the gallery
            // pick; this view only announces the tap.
            broadcaster.sendBroadcast(new Intent().setAction("scanAndPayFromGallery"));
        });

        // The cast requires the scanning area's parent to be a RelativeLayout. The width and
        // height read below must be fixed pixel sizes, because MATCH_PARENT and WRAP_CONTENT are
        // negative constants.
        LayoutParams layoutParams = (LayoutParams) ((FrameLayout) relativeLayout.findViewById(R.id.scanningArea)).getLayoutParams();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            this.scanArea = new Rect();
            // Centres the rectangle horizontally on the screen: with a 1080 px screen and a 700 px
            // area, left is 190 and right is 890. Top is just the top margin, so the area is taken
            // to sit at the top of this layout.
            this.scanArea.left = ( DisplayUtils.getScreenWidth(context) - layoutParams.width) / 2;
            this.scanArea.top = layoutParams.topMargin;
            this.scanArea.right = this.scanArea.left + layoutParams.width;
            this.scanArea.bottom = this.scanArea.top + layoutParams.height;
        }

    }


    @Override
    public void onDraw(Canvas canvas) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                if (!isInEditMode()) {
                    Rect scanningArea = this.scanArea;
                    if (scanningArea != null) {

                        int width = canvas.getWidth();
                        int height = canvas.getHeight();

                        // Draw the exterior (i.e. outside the framing rect) darkened
                        paint.setColor(maskColor);
                        // The mask is four bands: above, left of, right of and below the
                        // rectangle. The +1 on the right and bottom leaves the rectangle's edge
                        // pixels unmasked.
                        canvas.drawRect(0, 0, width, scanningArea.top, paint);
                        canvas.drawRect(0, scanningArea.top, scanningArea.left, scanningArea.bottom + 1, paint);
                        canvas.drawRect(scanningArea.right + 1, scanningArea.top, width, scanningArea.bottom + 1, paint);
                        canvas.drawRect(0, scanningArea.bottom + 1, width, height, paint);

                        // Order matters because later layers paint over earlier ones: frame edges,
                        // then corner brackets, then text, then the scan line.
                        drawFrame(canvas, scanningArea);
                        drawCorners(canvas, scanningArea);
                        drawHintText(canvas, scanningArea);
                        // Only the scan area is invalidated afterwards, so the mask and hint
                        // outside it are not repainted on each 100 ms tick. With 8 alphas the
                        // blink cycle takes 0.8 s.
                        drawScanLine(canvas, scanningArea);

                        // Request another update at the animation interval, but only repaint the scanning area,
                        // not the entire viewfinder mask.
                        postInvalidateDelayed(100L, scanningArea.left, scanningArea.top, scanningArea.right, scanningArea.bottom);
                    }
                }
            }catch(Exception e){
                AppUtils.logMessage("Exception","Exception: "+ e.getMessage());
            }
        }
    }

    private void drawFrame(Canvas canvas, Rect frame) {

        try {
            paint.setColor(frameColor);
            // Each edge stops cornerLength short of both corners, where the brackets are drawn;
            // for a 700 px wide frame the top edge runs 400 px.
            canvas.drawRect(frame.left + cornerLength, frame.top, frame.right - cornerLength, (frame.top + frameThickness), paint);
            canvas.drawRect(frame.left, frame.top + cornerLength, (frame.left + frameThickness), frame.bottom - cornerLength, paint);
            canvas.drawRect(frame.right - frameThickness, frame.top + cornerLength, frame.right, frame.bottom - cornerLength, paint);
            canvas.drawRect(frame.left + cornerLength, frame.bottom - frameThickness, frame.right - cornerLength, frame.bottom, paint);
        }catch(Exception e){
            AppUtils.logMessage("Exception","Exception: "+ e.getMessage());
        }
    }

    private void drawCorners(Canvas canvas, Rect frame) {

        try {
            paint.setColor(laserColor);
            // Setting the alpha after setColor forces full opacity, and the FILL style stays on
            // the shared paint for the methods that follow.
            paint.setAlpha(0xFF);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(cornerThickness);

            int left = frame.left;
            int top = frame.top;
            int right = frame.right;
            int bottom = frame.bottom;

            // Each corner is an L made of two filled rectangles, 150 px long and 50 px thick,
            // drawn inward from the corner point.
            canvas.drawRect(left, top, (left + cornerLength), (top + cornerThickness), paint);
            canvas.drawRect(left, top, (left + cornerThickness), (top + cornerLength), paint);

            canvas.drawRect((right - cornerLength), top, right, (top + cornerThickness), paint);
            canvas.drawRect((right - cornerThickness), top, right, (top + cornerLength), paint);

            canvas.drawRect(left, (bottom - cornerLength), (left + cornerThickness), bottom, paint);
            canvas.drawRect(left, (bottom - cornerThickness), (left + cornerLength), bottom, paint);

            canvas.drawRect((right - cornerLength), (bottom - cornerThickness), right, bottom, paint);
            canvas.drawRect((right - cornerThickness), (bottom - cornerLength), right, bottom, paint);
        }catch(Exception e){
            AppUtils.logMessage("Exception","Exception: "+ e.getMessage());
        }
    }

    private void drawHintText(Canvas canvas, Rect frame) {
        try {
            paint.setColor(textColor);
            paint.setTextSize(getResources().getDimension(R.dimen.dimen_text_size_13sp));
            String title = getResources().getString(R.string.qr_code_auto_scan_notification);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            float lineHeight = fontMetrics.bottom - fontMetrics.top;
            // Offset from the middle of the line box to the baseline, so the text's vertical
            // middle lands 40 px below the frame bottom.
            float centeredY = (lineHeight / 2.0f) - (fontMetrics.bottom);
            float addedMarginForTextShow = 40;
            float textBaselineY = frame.bottom + addedMarginForTextShow + centeredY;
            int screenWidth = DisplayUtils.getScreenWidth(context);
            int textLength = title.length();
            float textSize = paint.getTextSize();
            // The width is estimated as one text size per character rather than measured.
            float textWidth = textLength * textSize;
            float startX = (screenWidth - textWidth) / 2;
            float marginFromStartX = 55;
            float density = context.getResources().getDisplayMetrics().density;
            // Example: 30 characters at 39 px give 1170 px, so on a 1080 px screen startX is -45.
            // Adding 55 dp at density 3 (165 px) puts the text at x = 120.
            float X = startX+(density * marginFromStartX);
            float Y = textBaselineY;
            canvas.drawText(title, X,Y, paint);
        }catch(Exception e){
            AppUtils.logMessage("Exception","Exception: "+ e.getMessage());
        }
    }

    private void drawScanLine(Canvas canvas, Rect frame) {

        try {
            paint.setColor(laserColor);
            // The alpha is read before the index advances, so the first frame uses entry 0 and the
            // eighth frame uses entry 7.
            paint.setAlpha(scanLineAlphas[scanLineIndex]);
            scanLineIndex = (scanLineIndex + 1) % scanLineAlphas.length;
            int middle = (frame.height() / 2) + frame.top;
            // The line is 3 px tall, from middle - 1 to middle + 2, inset 2 px on the left and 1
            // px on the right.
            canvas.drawRect((frame.left + 2), (middle - 1), (frame.right - 1), (middle + 2), paint);
        }
        catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: "+e.getMessage());
        }
    }
}
