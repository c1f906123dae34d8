/*
 * Shows one health card image in a list item and wires its actions: saving the card as a PDF
 * through the server, sending it to WhatsApp through the server, sharing the local bitmap through
 * the system chooser, and starting KYC when there is no abhaNumber. A binder assigns the view
 * fields and then calls onResolve, which sizes the image and attaches every listener. The save and
 * send actions first run a SessionRequest for an access token, then enqueue a Retrofit call with
 * that token, the session token, x_token and a request built from abhaAddress and memberId. Sends
 * that fail with error code 101 go through WhatsAppShareCallback and WhatsAppOptInListener back
 * into whatsAppOtpInAndSendAbhaCard, which opts in and retries the send.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaCardSendAndSavePdfRequest;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.WhatsAppOptInRequestModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mindorks.placeholderview.annotations.Layout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AlertHelper;
import unnamed.AppLogger;
import unnamed.CmApiFactory;
import unnamed.HealthApi;
import com.google.gson.Gson;
import unnamed.LoadingDialog;
import apps.driefcase.com.activity.AbhaAddressHeaderView.AbhaCardListener;
import unnamed.SessionRequest;

@Layout(R.layout.abha_card_child_layout)
public class AbhaCardChildView {
    /**
     * Public, static and mutable; the binders' unbind sets it to null for every instance.
     */
    public static String TAG = "ChildView";
    public Context mContext;

    /**
     * Package-private so the binders can assign them; they stay null until a binder's bindViews
     * fills them.
     */
    ImageView abhaCard, sendAbhaToWhatsApp, imgShare;
    TextView tvSaveToDocument;
    RelativeLayout abhaCardLayout;
    Button btnCompleteKyc;
    public Bitmap abhaCardBitmap;
    public String abhaAddress;
    public String abhaNumber;
    public boolean isHealthIdToken;
    public String memberId;
    private final int abhaAddressListSize;
    private AbhaCardListener mView;
    private final FirebaseAnalytics firebaseAnalytics;
    private final CleverTapAPI cleverTapAPI;
    /**
     * Replaced by the constructor argument and passed unchanged to the save and send API calls.
     */
    private String x_token = "";

    public AbhaCardChildView(Context mContext,
                             Bitmap abhaCardBitmap,
                             String abhaAddress,
                             String abhaNumber,
                             boolean isHealthIdToken,
                             String memberId,
                             int abhaAddressListSize,
                             AbhaCardListener mView,
                             String x_token) {
        this.mContext = mContext;
        this.abhaCardBitmap = abhaCardBitmap;
        this.abhaAddress = abhaAddress;
        this.abhaNumber = abhaNumber;
        this.isHealthIdToken = isHealthIdToken;
        this.memberId = memberId;
        // Both analytics instances are obtained from the context here, so mContext must be usable
        // at construction time.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        this.cleverTapAPI = CleverTapAPI.getDefaultInstance(mContext);
        this.abhaAddressListSize = abhaAddressListSize;
        this.mView = mView;
        this.x_token = x_token;

    }

    public void onCollapse() {
        // The toast text is "onCollapse " followed by the card's abhaAddress.
        Toast.makeText(mContext, "onCollapse " + abhaAddress, Toast.LENGTH_SHORT).show();
    }

    public void onExpand() {
        Toast.makeText(mContext, "onExpand " + abhaAddress, Toast.LENGTH_SHORT).show();
    }

    public void onResolve() {
        // Runs before any listener is attached; setImageSize catches its own exceptions, so a
        // bitmap it cannot process still lets the listeners be set.
        setImageSize(abhaCardBitmap);

        tvSaveToDocument.setOnClickListener(v -> {
            Bundle record = new Bundle();
            record.putString("AbhaAddress", abhaAddress);

            Map<String, Object> clevertapEvent = new HashMap<>();
            clevertapEvent.put("AbhaAddress", abhaAddress);

            firebaseAnalytics.logEvent("save_to_health_locker_btn_clicked", record);
            cleverTapAPI.pushEvent("Save to Health Locker Button Clicked", clevertapEvent);

            // The callback ignores responseCode and errorMessage and passes whatever access token
            // it receives to saveAbhaCardInPdf.
            new SessionRequest(mContext, (accessToken, responseCode, errorMessage) -> {
                saveAbhaCardInPdf(accessToken, abhaAddress);
            }).execute();
        });

        sendAbhaToWhatsApp.setOnClickListener(v -> {
            Bundle record = new Bundle();
            record.putString("AbhaAddress", abhaAddress);

            Map<String, Object> clevertapEvent = new HashMap<>();
            clevertapEvent.put("AbhaAddress", abhaAddress);

            firebaseAnalytics.logEvent("send_abha_card_whatsapp_icon_clicked", record);
            cleverTapAPI.pushEvent("Send ABHA Card WhatsApp Icon Clicked", clevertapEvent);

            new SessionRequest(mContext, (accessToken, responseCode, errorMessage) -> {
                shareAbhaCardToWhatsApp(accessToken, abhaAddress);
            }).execute();
        });

        imgShare.setOnClickListener(v -> {
            Bundle record = new Bundle();
            record.putString("AbhaAddress", abhaAddress);

            Map<String, Object> clevertapEvent = new HashMap<>();
            clevertapEvent.put("AbhaAddress", abhaAddress);

            firebaseAnalytics.logEvent("share_abha_card_icon_clicked", record);
            cleverTapAPI.pushEvent("Share ABHA Card Icon Clicked", clevertapEvent);
            // Sharing uses the local bitmap directly, so it needs no session token or server call.
            shareHealthCard(abhaCardBitmap);
        });


        // The KYC button is hidden only when abhaNumber is non-null and non-empty; for example
        // both null and "" leave it visible.
        if(abhaNumber != null) {
            if (!abhaNumber.isEmpty()) {
                btnCompleteKyc.setVisibility(View.GONE);
            } else {
                btnCompleteKyc.setVisibility(View.VISIBLE);
            }
        } else {
            btnCompleteKyc.setVisibility(View.VISIBLE);
        }

        btnCompleteKyc.setOnClickListener(v -> {
            firebaseAnalytics.logEvent("complete_kyc_now_button_clicked", new Bundle());
            cleverTapAPI.pushEvent("Complete KYC Now Button Clicked");
            DriefCaseApplication.setFirstRun(false);
            // The pending request map must hold a CheckUserLoginStatusResponse under this
            // abhaAddress, because its access token is read without a null check.
            CheckUserLoginStatusResponse checkUserLoginStatusResponse = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress);
            String x_token_kyc = checkUserLoginStatusResponse.getAccessToken();
            Intent intent = new Intent(mContext, CreateAbhaNumberUsingAadhaar.class);
            intent.putExtra("abhaAddress", abhaAddress);
            intent.putExtra("isKycVerification", true);
            intent.putExtra("patientName", DriefCaseApplication.getMemberFullName().trim());
            intent.putExtra("x_token_kyc", x_token_kyc);
            intent.putExtra("userIdKyc", DriefCaseApplication.getAppUserId());
            mContext.startActivity(intent);
            // The KYC activity is started first, then the listener is told to go back.
            mView.onBackPress();
        });

    }

    public void saveAbhaCardInPdf(String accessToken, String abhaAddress) {

        try {
            // The loading dialog is shown before the request is built; every exit path below hides
            // it, including the catch.
            LoadingDialog.getInstance().show();

            AbhaCardSendAndSavePdfRequest abhaCardSendAndSavePdfRequest = new AbhaCardSendAndSavePdfRequest();
            abhaCardSendAndSavePdfRequest.setAbhaAddress(abhaAddress);
            abhaCardSendAndSavePdfRequest.setUserID(memberId);

            AppLogger.log("AbhaCardAdapter", "saveAbhaCardInPdf request: " + new Gson().toJson(abhaCardSendAndSavePdfRequest));

            String sessionToken = AppLogger.getSessionToken();
            HealthApi getRequest = CmApiFactory.getClient("").getService("");


            Call<String> call = getRequest.saveAbhaCardPdf(accessToken, sessionToken, x_token, abhaCardSendAndSavePdfRequest);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoadingDialog.getInstance().hide();
                    // Non-2xx responses show an error; null bodies only close the dialog.
                    if (response.isSuccessful()) {

                        AppLogger.log("AbhaCardAdapter", "saveAbhaCardInPdf response: " + response.body());

                        if (response.body() != null) {

                            // The body is read as an ErrorModel: a code above zero shows its error
                            // message, and zero or a negative code shows responseData as the
                            // result.
                            ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                            if (errorModel.getErrorCode() > 0) {
                                // mContext is cast to Activity for every alert, so the card must
                                // be built with an Activity context.
                                AlertHelper.getInstance().showMessage((Activity) mContext, errorModel.getErrorMessage());
                            } else {
                                AlertHelper.getInstance().showMessage((Activity) mContext, errorModel.getResponseData());
                            }

                        }
                    } else {
                        AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getString(R.string.something_went_wrong_in_response));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoadingDialog.getInstance().hide();
                    AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getString(R.string.something_went_wrong_in_response));
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown before enqueue are caught here; failures after that arrive
            // through onFailure and also hide the dialog.
            LoadingDialog.getInstance().hide();
            AppLogger.log("Exception", "Exception: " + e.getMessage());
        }

    }

    /**
     * Tests two sample pixels of the card image to choose between showing a crop and showing the
     * whole image; any exception is logged and leaves abhaCard as it was.
     */
    public void setImageSize(Bitmap originalImage) {

        try {
            // The card layout is stretched to fill its parent before the image is chosen.
            abhaCardLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            int originalHeight = originalImage.getHeight();
            int left = 100;
            int right = 100;

            int checkPointX = 10;
            int checkPointY = 10;

            // The image is scaled to 100 by 50 and the pixel at (90, 40) is read, ten pixels in
            // from the right and bottom edges.
            Bitmap leftSample = Bitmap.createScaledBitmap(originalImage, left, 50, true);
            int colorAtLeft = leftSample.getPixel(leftSample.getWidth() - checkPointX, leftSample.getHeight() - checkPointY);
            leftSample.recycle();

            // This sample's width is the original height minus 100; for a 600-pixel-tall image it
            // is 500 by 50 and the pixel at (490, 40) is read. A height of 100 or less gives a
            // width of zero or less, which throws and is caught below.
            Bitmap rightSample = Bitmap.createScaledBitmap(originalImage, originalHeight-right, 50, true);
            int colorAtRight = rightSample.getPixel(rightSample.getWidth() - checkPointX, rightSample.getHeight() - checkPointY);
            rightSample.recycle();

            // Masking with 0xFFFFFF drops the alpha byte, so opaque white 0xFFFFFFFF is logged as
            // #FFFFFF.
            String leftColorHex = String.format("#%06X", (0xFFFFFF & colorAtLeft));
            String rightColorHex = String.format("#%06X", (0xFFFFFF & colorAtRight));

            AppLogger.log("AbhaCardAdapter", "Color at left: " + leftColorHex);
            AppLogger.log("AbhaCardAdapter", "Color at right: " + rightColorHex);

            // Crop the card only when both sampled points are white
            if(colorAtLeft == Color.WHITE && colorAtRight == Color.WHITE) {

                // Reached only when both samples equal Color.WHITE exactly, alpha included, so
                // nearly-white or translucent pixels fall to the full-image branch.
                Matrix matrix = new Matrix();

                matrix.postScale(0.5f, 0.5f);
                // Takes a 600-pixel-wide strip starting at x = 400 at full height, so the image
                // must be at least 1000 pixels wide; narrower images throw and are caught, leaving
                // abhaCard unchanged.
                Bitmap croppedImage = Bitmap.createBitmap(originalImage, 400, 0, 600, originalHeight);

                abhaCard.setImageBitmap(croppedImage);

                // The scale type is set only for the cropped image; the full-image branch keeps
                // whatever scale type the view already has.
                if(isHealthIdToken) {
                    abhaCard.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    abhaCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

            } else {
                abhaCard.setImageBitmap(originalImage);
            }

        } catch (Exception e) {
            AppLogger.log("Exception", "Exception: " + e.getMessage());
        }

    }

    /**
     * Builds the same request as the PDF save but calls the share endpoint; WhatsAppShareCallback
     * closes the loading dialog and handles the opt-in case.
     */
    public void shareAbhaCardToWhatsApp(String accessToken, String abhaAddress) {
        try {

            LoadingDialog.getInstance().show();

            AbhaCardSendAndSavePdfRequest abhaCardSendAndSavePdfRequest = new AbhaCardSendAndSavePdfRequest();
            abhaCardSendAndSavePdfRequest.setAbhaAddress(abhaAddress);
            abhaCardSendAndSavePdfRequest.setUserID(memberId);

            AppLogger.log("AbhaCardAdapter", "shareAbhaCardToWhatsApp request: " + new Gson().toJson(abhaCardSendAndSavePdfRequest));

            String sessionToken = AppLogger.getSessionToken();
            HealthApi getRequest = CmApiFactory.getClient("").getService("");


            // x_token is the value passed to the constructor.
            Call<String> call = getRequest.shareAbhaProfileImage(accessToken, sessionToken, x_token, abhaCardSendAndSavePdfRequest);

            call.enqueue(new WhatsAppShareCallback(this, abhaAddress));
        } catch (Exception e) {
            LoadingDialog.getInstance().hide();
            AppLogger.log("Exception", "Exception: " + e.getMessage());
        }
    }

    public void shareHealthCard(Bitmap bitmap) {
        try {
            // The file name is fixed, so each share overwrites the previous PNG in the cache
            // directory.
            File imagePath = new File(mContext.getCacheDir(), "ABHACard" + ".png");
            FileOutputStream fos = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            imagePath.setReadable(true, false);

            // The authority string must match a FileProvider declared for the app, and the file
            // must lie under a path that provider exposes, or this call throws and the share is
            // skipped.
            Uri contentUri = FileProvider.getUriForFile(mContext, "apps.driefcase.com.provider", imagePath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("image/png");
            mContext.startActivity(Intent.createChooser(shareIntent, "Share Image"));

        } catch (Exception e) {
            AppLogger.log("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Called after the user accepts the opt-in dialog. It shows the loading dialog, reads the
     * session token, then in a SessionRequest callback sends the opt-in request; on a "Success"
     * response it fetches a fresh access token and calls shareAbhaCardToWhatsApp again, which
     * shows the loading dialog once more.
     */
    public void whatsAppOtpInAndSendAbhaCard(WhatsAppOptInRequestModel whatsAppOptInRequestModel, String abhaAddress) {
        LoadingDialog.getInstance().show();

        // The session token is read once here, before the SessionRequest runs, and reused inside
        // its callback.
        String sessionToken = AppLogger.getSessionToken();

        new SessionRequest(mContext, (accessToken, responseCode, errorMessage) -> {
            HealthApi getRequest = CmApiFactory.getClient("").getService("");

            Call<String> call = getRequest.whatsAppOptIn(accessToken, sessionToken, whatsAppOptInRequestModel);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoadingDialog.getInstance().hide();
                    if (response.isSuccessful()) {

                        // A successful response with no body closes the dialog and shows nothing.
                        if (response.body() != null) {

                            ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                            if (errorModel.getErrorCode() > 0) {
                                AlertHelper.getInstance().showMessage((Activity) mContext, errorModel.getErrorMessage());
                            } else if (errorModel.getResponseData().equalsIgnoreCase("Success")) {
                                // A second SessionRequest supplies the token for the retried send
                                // instead of reusing the opt-in call's token.
                                new SessionRequest(mContext, (accessToken, errorCode, errorMessage) -> {
                                    shareAbhaCardToWhatsApp(accessToken, abhaAddress);
                                }).execute();
                            }

                        }
                    } else {
                        AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getString(R.string.something_went_wrong_in_response));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoadingDialog.getInstance().hide();
                    AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getString(R.string.something_went_wrong_in_response));
                }
            });
        }).execute();
    }

}
