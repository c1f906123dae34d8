/*
 * Represents one ABHA address entry: it holds the card bitmap, address, number and member ID,
 * shows the card in the bound layout and turns the card's buttons into actions. onResolve, called
 * from each binder's resolveView, sets the image and attaches click handlers for saveToHL,
 * WhatsApp sending, image sharing and KYC completion. The save and WhatsApp paths first obtain a
 * session token through SessionRequest, then post the address and member ID with a per-address
 * bearer token taken from an application-wide map. A WhatsApp send refused for lack of opt-in goes
 * through ShareResponseCallback, OptInCallback and whatsAppOtpInAndSendAbhaCard before being sent
 * again.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoadingDialog;
import unnamed.SessionRequest;

@Layout(R.layout.abha_card_abha_address_child)
public class AbhaCardAbhaAddressChild {
    /**
     * Static and shared by all instances; the binders' unbind sets it to null.
     */
    public static String TAG = "ChildView";

    public Context mContext;
    public Bitmap abhaCardBitmap;
    public String abhaAddress;
    public String abhaNumber;
    /**
     * Chooses which application map supplies the per-address bearer token, and how a cropped card
     * is scaled.
     */
    public boolean isHealthIdToken;
    public String memberId;

    private final FirebaseAnalytics firebaseAnalytics;
    private final CleverTapAPI cleverTapAPI;
    private final int abhaAddressListSize;

    /**
     * Filled by the binders' bindViews and read by onResolve and setImageSize; they are
     * package-private so the binders in this package can set and clear them.
     */
    ImageView abhaCard;
    TextView tvSaveToDocument;
    LinearLayout saveToHL;
    ImageView imgShare;
    ImageView sendAbhaToWhatsApp;
    RelativeLayout abhaCardLayout;
    Button btnCompleteKyc;

    /**
     * mContext is cast to Activity whenever an alert is shown, so it has to be an Activity for
     * those paths to work.
     */
    public AbhaCardAbhaAddressChild(Context mContext, Bitmap abhaCardBitmap, String abhaAddress, String abhaNumber, boolean isHealthIdToken, String memberId, int abhaAddressListSize) {
        this.mContext = mContext;
        this.abhaCardBitmap = abhaCardBitmap;
        this.abhaAddress = abhaAddress;
        this.abhaNumber = abhaNumber;
        this.isHealthIdToken = isHealthIdToken;
        this.memberId = memberId;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        this.cleverTapAPI = CleverTapAPI.getDefaultInstance(mContext);
        this.abhaAddressListSize = abhaAddressListSize;
    }

    public void onExpand(){
        Toast.makeText(mContext, "onExpand " + abhaAddress, Toast.LENGTH_SHORT).show();
    }

    public void onCollapse(){
        Toast.makeText(mContext, "onCollapse " + abhaAddress, Toast.LENGTH_SHORT).show();
    }

    public void onResolve(){
        // The image is set before the handlers are attached; if setImageSize fails, its own catch
        // swallows the error and the handlers are still attached.
        setImageSize(abhaCardBitmap);

        saveToHL.setOnClickListener(v->{
            Bundle bundle = new Bundle();
            bundle.putString("AbhaAddress", abhaAddress);

            Map<String, Object> eventDetails = new HashMap<>();
            eventDetails.put("AbhaAddress", abhaAddress);
            firebaseAnalytics.logEvent("save_to_health_locker_btn_clicked", bundle);
            cleverTapAPI.pushEvent("Save to Health Locker Button Clicked", eventDetails);
            // The save request runs once SessionRequest calls back, with the token it delivers
            // passed as the API's first argument.
            new SessionRequest(mContext, (token, statuscode, errorMessage) -> saveAbhaCardInPdf(token, abhaAddress)).execute();
        });

        sendAbhaToWhatsApp.setOnClickListener(v->{
            Bundle bundle = new Bundle();
            bundle.putString("AbhaAddress", abhaAddress);

            Map<String, Object> eventDetails = new HashMap<>();
            eventDetails.put("AbhaAddress", abhaAddress);
            firebaseAnalytics.logEvent("send_abha_card_whatsapp_icon_clicked", bundle);
            cleverTapAPI.pushEvent("Send ABHA Card WhatsApp Icon Clicked", eventDetails);
            // Same pattern as saveToHL, but the result is handled by ShareResponseCallback, which
            // may start the opt-in flow.
            new SessionRequest(mContext, (token, errorCode, errorMessage) -> shareAbhaCardToWhatsApp(token, abhaAddress)).execute();
        });

        imgShare.setOnClickListener(v->{
            Bundle bundle = new Bundle();
            bundle.putString("AbhaAddress", abhaAddress);

            Map<String, Object> eventDetails = new HashMap<>();
            eventDetails.put("AbhaAddress", abhaAddress);
            firebaseAnalytics.logEvent("share_abha_card_icon_clicked", bundle);
            cleverTapAPI.pushEvent("Share ABHA Card Icon Clicked", eventDetails);
            // Sharing uses the full bitmap held by the item, not the cropped image that may be
            // shown in abhaCard.
            shareHealthCard(abhaCardBitmap);
        });

        // The KYC button shows when the ABHA number is null or empty; with a number it becomes
        // INVISIBLE, which hides it but keeps its space in the layout.
        if (abhaNumber != null) {
            if (!abhaNumber.isEmpty())
                btnCompleteKyc.setVisibility(android.view.View.INVISIBLE);
            else
                btnCompleteKyc.setVisibility(android.view.View.VISIBLE);
        } else
            btnCompleteKyc.setVisibility(android.view.View.VISIBLE);

        btnCompleteKyc.setOnClickListener(v -> {
            firebaseAnalytics.logEvent("complete_kyc_now_button_clicked", new Bundle());
            cleverTapAPI.pushEvent("Complete KYC Now Button Clicked");
            DriefCaseApplication.setFirstRun(false);
            // The token comes from the pending-request map keyed by address and cast to
            // CheckUserLoginStatusResponse; the entry must exist, or the click throws.
            String XToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();
            Intent i = new Intent(mContext, CreateAbhaNumberUsingAadhaar.class);
            i.putExtra("abhaAddress", abhaAddress);
            i.putExtra("isKycVerification", true);
            String patientName = DriefCaseApplication.getFirstName();
            // The name is the first name, a space and the last name when a last name is present;
            // with a null or empty last name it is the first name alone.
            i.putExtra("patientName", DriefCaseApplication.getLastName() != null && !DriefCaseApplication.getLastName().isEmpty() ? patientName + " " + DriefCaseApplication.getLastName() : patientName);
            i.putExtra("x_token_kyc", XToken);
            i.putExtra("userIdKyc", DriefCaseApplication.getAppUserId());
            mContext.startActivity(i);
        });
    }

    /**
     * Posts the address and member ID to saveAbhaCardPdf and shows the server's answer in an
     * alert; the loading dialog opened first is dismissed on every outcome, including an exception
     * while building the call.
     */
    public void saveAbhaCardInPdf(String accessToken, String abhaAddress) {
        try {
            LoadingDialog.getInstance().show();
            // isHealthIdToken picks the map; a missing entry throws NullPointerException, which
            // the outer catch logs after closing the loading dialog.
            String xToken = isHealthIdToken ?
                    "Bearer " + ((CheckUserLoginStatusResponse) DriefCaseApplication.getResponseCache().get(abhaAddress)).getAccessToken()
                    :
                    "Bearer " + ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();

            AbhaCardSendAndSavePdfRequest abhaCardSendAndSavePdfRequest = new AbhaCardSendAndSavePdfRequest();
            abhaCardSendAndSavePdfRequest.setAbhaAddress(abhaAddress);
            abhaCardSendAndSavePdfRequest.setUserID(memberId);
            Gson jsonMapper = new Gson();
            AppLogger.log("AbhaCardAdapter", "saveAbhaCardInPdf request: " + jsonMapper.toJson(abhaCardSendAndSavePdfRequest));

            // The key is the mobile number, an underscore, and today's day and month as four
            // digits, so it changes daily.
            String key = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");

            Call<String> call = CmApiFactory.getClient("").getService("")
                    .saveAbhaCardPdf(accessToken, key, xToken, abhaCardSendAndSavePdfRequest);
            // The callback runs later, outside the try, so exceptions thrown inside it are not
            // caught by the catch below.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoadingDialog.getInstance().dismiss();
                    if (response.isSuccessful()) {
                        AppLogger.log("AbhaCardAdapter", "saveAbhaCardInPdf response: " + response.body());
                        if (response.body() != null) {
                            ErrorModel errorModel = new ErrorModel();
                            Gson jsonMapper = new Gson();
                            // The body is JSON parsed into ErrorModel: an error code above zero
                            // shows its message, and zero or less shows responseData; a successful
                            // response with a null body closes the dialog and shows nothing.
                            errorModel = jsonMapper.fromJson(response.body(), ErrorModel.class);
                            if (errorModel.getErrorCode() > 0)
                                AlertHelper.getInstance().showAlert((Activity) mContext, errorModel.getErrorMessage());
                            else
                                AlertHelper.getInstance().showAlert((Activity) mContext, errorModel.getResponseData());
                        }
                    } else
                        AlertHelper.getInstance().showAlert((Activity) mContext, mContext.getString(R.string.something_went_wrong_in_response));
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoadingDialog.getInstance().dismiss();
                    // Network failures and non-2xx responses both end with the same generic alert.
                    AlertHelper.getInstance().showAlert((Activity) mContext, mContext.getString(R.string.something_went_wrong_in_response));
                }
            });
        } catch (Exception e) {
            LoadingDialog.getInstance().dismiss();
            AppLogger.log("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Makes abhaCardLayout fill its parent and samples two pixels from scaled copies of the card;
     * only when both are opaque white is a 600-pixel-wide slice shown, otherwise the whole bitmap.
     */
    public void setImageSize(Bitmap bitmap){
        try {
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String leftColorHex;
            String rightColorHex;
            abhaCardLayout.setLayoutParams(imageParam);

            int height = bitmap.getHeight();

            // Scaling to 100 by 50 and reading (90, 40) samples a point near the lower right of
            // that copy; each copy is recycled once its pixel is read.
            Bitmap bitmapAtLeft = Bitmap.createScaledBitmap(bitmap, 100, 50, true);
            int colorAtLeft = bitmapAtLeft.getPixel(bitmapAtLeft.getWidth()-10, bitmapAtLeft.getHeight()-10);
            bitmapAtLeft.recycle();
            // The second copy is height - 100 wide, so a 600-pixel-high card gives 500 by 50 and a
            // read at (490, 40); a height under 110 makes the width too small, and the catch
            // leaves abhaCard without an image.
            Bitmap bitmapAtRight = Bitmap.createScaledBitmap(bitmap, height - 100, 50, true);
            int colorAtRight = bitmapAtRight.getPixel(bitmapAtRight.getWidth()-10, bitmapAtRight.getHeight()-10);
            bitmapAtRight.recycle();
            // Masking drops the alpha byte for the logged hex. The comparison below uses the full
            // value.
            leftColorHex = String.format("#%06X", (0xFFFFFF & colorAtLeft));
            AppLogger.log("AbhaCardAdapter", "Color at left: " + leftColorHex);
            rightColorHex = String.format("#%06X", (0xFFFFFF & colorAtRight));
            AppLogger.log("AbhaCardAdapter", "Color at right: " + rightColorHex);

            // Both sampled points white: show only the cropped middle part of the card
            if(colorAtLeft == Color.WHITE && colorAtRight == Color.WHITE){
                Matrix m = new Matrix();
                m.postScale(0.5f,0.5f);

                // The slice starts at x = 400 and is 600 wide, so it needs a card at least 1000
                // pixels wide; a narrower one throws, and the catch leaves the image unchanged.
                Bitmap croppedCard = Bitmap.createBitmap(bitmap, 400, 0, 600,
                        height);
                abhaCard.setImageBitmap(croppedCard);
                // FIT_XY stretches the slice to the view, while FIT_CENTER keeps its aspect ratio.
                if (isHealthIdToken)
                    abhaCard.setScaleType(ImageView.ScaleType.FIT_XY);
                else
                    abhaCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else
                abhaCard.setImageBitmap(bitmap);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same request as saveAbhaCardInPdf and sends it to shareAbhaProfileImage;
     * ShareResponseCallback handles the answer, including the opt-in case, and closes the loading
     * dialog.
     */
    public void shareAbhaCardToWhatsApp(String accessToken, String abhaAddress) {
        try {
            LoadingDialog.getInstance().show();
            String xToken = isHealthIdToken ?
                    "Bearer " + ((CheckUserLoginStatusResponse) DriefCaseApplication.getResponseCache().get(abhaAddress)).getAccessToken()
                    :
                    "Bearer " + ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();

            AbhaCardSendAndSavePdfRequest abhaCardSendAndSavePdfRequest = new AbhaCardSendAndSavePdfRequest();
            abhaCardSendAndSavePdfRequest.setAbhaAddress(abhaAddress);
            abhaCardSendAndSavePdfRequest.setUserID(memberId);
            Gson jsonMapper = new Gson();
            AppLogger.log("AbhaCardAdapter", "shareAbhaCardToWhatsApp request: " + jsonMapper.toJson(abhaCardSendAndSavePdfRequest));

            String key = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");

            Call<String> call = CmApiFactory.getClient("").getService("")
                    .shareAbhaProfileImage(accessToken, key, xToken, abhaCardSendAndSavePdfRequest);
            // The callback keeps this item and the address so an opt-in retry can send the same
            // card again.
            call.enqueue(new ShareResponseCallback(this, abhaAddress));
        } catch (Exception e) {
            LoadingDialog.getInstance().dismiss();
            AppLogger.log("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Writes the bitmap as ABHACard.png in the cache directory, replacing any earlier copy, and
     * offers it to other apps through a chooser.
     */
    public void shareHealthCard(Bitmap bitmap) {
        try {
            File file = new File(mContext.getCacheDir(), "ABHACard" + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException, which the catch logs.
            Uri photoURI = FileProvider.getUriForFile(mContext, "apps.driefcase.com.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            intent.setType("image/png");
            mContext.startActivity(Intent.createChooser(intent, "Share Image"));
        } catch (Exception e) {
            AppLogger.log("Exception", "Exception: " + e.getMessage());
        }

    }

    /**
     * Runs after the user accepts the opt-in dialog: obtains a session token and posts the opt-in
     * request. When the server answers Success in any letter case, it gets a new token and calls
     * shareAbhaCardToWhatsApp again for itemAddress.
     */
    public void whatsAppOtpInAndSendAbhaCard(WhatsAppOptInRequestModel whatsAppOptInRequestModel, String itemAddress) {
        LoadingDialog.getInstance().show();
        String key = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");

        new SessionRequest(mContext, (token, errorCode, errorMessage) -> {
            Call<String> optCall = CmApiFactory.getClient("").getService("")
                    .whatsAppOptIn(token, key, whatsAppOptInRequestModel);
            optCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> optCall, Response<String> optResponse) {
                    LoadingDialog.getInstance().dismiss();
                    // An error code above zero shows the message. A responseData other than
                    // Success, or a successful response with no body, ends with the dialog closed
                    // and no alert; only a non-2xx response alerts below.
                    if (optResponse.isSuccessful() && optResponse.body() != null) {
                        ErrorModel errorModel = new ErrorModel();
                        Gson jsonMapper = new Gson();
                        errorModel = jsonMapper.fromJson(optResponse.body(), ErrorModel.class);
                        if (errorModel.getErrorCode() > 0) {
                            AlertHelper.getInstance().showAlert((Activity) mContext,
                                    errorModel.getErrorMessage());
                        } else if (errorModel.getResponseData().equalsIgnoreCase("Success")) {
                            // Opted in: fetch a fresh token and send the card again
                            new SessionRequest(mContext, this::shareAfterOptIn).execute();
                        }
                    } else if (!optResponse.isSuccessful()) {
                        AlertHelper.getInstance().showAlert((Activity) mContext, mContext.getString(R.string.something_went_wrong_in_response));
                    }

                }

                // this::shareAfterOptIn in onResponse refers to this anonymous callback, whose
                // private method matches the session listener's shape and forwards only the token
                // and the address.
                private void shareAfterOptIn(String token, int errorCode, String errorMessage) {
                    shareAbhaCardToWhatsApp(token, itemAddress);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoadingDialog.getInstance().dismiss();
                    AlertHelper.getInstance().showAlert((Activity) mContext, mContext.getString(R.string.something_went_wrong_in_response));
                }
            });
        }).execute();
    }
}
