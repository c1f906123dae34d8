/*
 * Handles the reply to the cm/v3/phr/profile/phrcardcropped request on behalf of an
 * AbhaDetailsFragment, whose context, views and state it reads and writes through that class's
 * static accessors. A good reply carries JSON in responseData with a Base64 "croppedImage" and an
 * "IsCropped" flag. The image is cached to a per-address text file, decoded into a bitmap and
 * shown. Error code 101 swaps the card area for a blurred placeholder with a KYC prompt whose
 * click opens KycAbhaNumberActivity. Other error codes either start a token step or are toasted,
 * and HTTP 401, 403 and 404 are handled before the body is read.
 */
package unnamed;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.KycAbhaNumberActivity;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetPhrAbhaCardRequest;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AbhaCardCallback implements Callback {
    final AbhaDetailsFragment fragment;
    final String requestTag;
    final GetPhrAbhaCardRequest request;
    final String requestCode;
    final String logTag;
    /**
     * abhaAddress names the cache file and is passed to loadAbhaCard, dispatchTokenActionFor and
     * the KYC screen; xToken is used only as the KYC extra, and mobileNumber only in the timeout
     * log line.
     */
    final String abhaAddress;
    final String xToken;
    final String mobileNumber;

    AbhaCardCallback(AbhaDetailsFragment fragment, String requestTag, GetPhrAbhaCardRequest request, String requestCode, String logTag, String abhaAddress, String xToken, String mobileNumber) {
        this.fragment = fragment;
        this.requestTag = requestTag;
        this.request = request;
        this.requestCode = requestCode;
        this.logTag = logTag;
        this.abhaAddress = abhaAddress;
        this.xToken = xToken;
        this.mobileNumber = mobileNumber;
    }

    /**
     * The intent is stored on the fragment first and then read back through getKycIntent for each
     * extra, so the activity started is the one the fragment holds. The app is marked as syncing
     * and not on first run before launch, and the user id extra is the application's tracking id.
     */
    private void openKycAbhaNumber(String abhaAddress, String xToken, View view) {
        DriefCaseApplication.setDataSyncing(true);
        DriefCaseApplication.setFirstRun(false);
        AbhaDetailsFragment.setKycIntent(this.fragment, new Intent(this.fragment.context, KycAbhaNumberActivity.class));
        AbhaDetailsFragment.getKycIntent(this.fragment).putExtra("abhaAddress", abhaAddress);
        AbhaDetailsFragment.getKycIntent(this.fragment).putExtra("isKycVerification", true);
        DriefCaseApplication.getMemberFullName();
        AbhaDetailsFragment.getKycIntent(this.fragment).putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
        AbhaDetailsFragment.getKycIntent(this.fragment).putExtra("x_token_kyc", xToken);
        this.fragment.context.startActivity(AbhaDetailsFragment.getKycIntent(this.fragment));
    }

    @Override 
    public void onFailure(Call call, Throwable t) {
        LoaderManager loader;
        // Only timeouts are logged, with address and mobile joined by "***" in place of the
        // request JSON; any failure then just closes the loader and shows no toast.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestTag, "cm/v3/phr/profile/phrcardcropped", this.abhaAddress + "***" + this.mobileNumber, requestCode, "", "", ""), logTag);
        }
        loader = LoaderManager.from(this.fragment.context);
        loader.dismiss();
    }

    @Override 
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        try {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestTag, "cm/v3/phr/profile/phrcardcropped", new Gson().toJson(request), requestCode, response.code() + "", "", ""), logTag);
            // The loader closes before any branch, so the status-code early returns below leave no
            // spinner on screen.
            LoaderManager.from(this.fragment.context).dismiss();
            AppUtils.logMessage("AbhaCardAdapter", "getHealthIdCard Reps: response.code(): " + response.code());
            AppUtils.logMessage("AbhaCardAdapter", "getHealthIdCard Reps: response.body(): " + ((String) response.body()));
            // A 401 is checked before the body and calls loadAbhaCard again with the same address,
            // the fragment's ABHA number and an empty third argument.
            if (response.code() == 401) {
                this.fragment.loadAbhaCard(this.abhaAddress, AbhaDetailsFragment.getAbhaNumber(this.fragment), "");
                return;
            }
            if (response.code() == 403) {
                ToastHelper toastUtils = ToastHelper.getInstance();
                Context context = this.fragment.context;
                Activity activity = (Activity) context;
                toastUtils.show(activity, context.getString(R.string.Forbidden));
                return;
            }
            if (response.code() == 404) {
                ToastHelper toastUtils = ToastHelper.getInstance();
                Context context = this.fragment.context;
                Activity activity = (Activity) context;
                toastUtils.show(activity, context.getString(R.string.Not_found));
                return;
            }
            if (response.body() == null) {
                ToastHelper toastUtils = ToastHelper.getInstance();
                Context context = this.fragment.context;
                Activity activity = (Activity) context;
                toastUtils.show(activity, context.getString(R.string.something_went_wrong_in_response));
                return;
            }
            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
            // Code 0 shows the card and 101 shows the KYC prompt; any other code, negatives
            // included, goes to the token-or-toast branch.
            if (errorModel.getErrorCode() == 0) {
                try {
                    if (errorModel.getResponseData() != null) {
                        if (!errorModel.getResponseData().isEmpty()) {
                            JSONObject cardData = new JSONObject(errorModel.getResponseData());
                            // optBoolean gives false when "IsCropped" is absent, so a missing flag
                            // is handled as a full card; a missing "croppedImage" or bad Base64
                            // throws and is caught below with no message.
                            boolean cropped = cardData.optBoolean("IsCropped");
                            String imageString = cardData.getString("croppedImage");
                            byte[] decodedString = Base64.decode(imageString, 0);
                            String currentTimestamp = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                            if (cropped) {
                                // The file holds a 19-character timestamp, the Base64 text, then a
                                // 4-character HALF or FULL marker, so a reader can cut both ends
                                // off by fixed lengths.
                                AbhaDetailsFragment.writeCacheFileFor(this.fragment, currentTimestamp + imageString + "HALF", this.abhaAddress + ".txt");
                            } else {
                                AbhaDetailsFragment.writeCacheFileFor(this.fragment, currentTimestamp + imageString + "FULL", this.abhaAddress + ".txt");
                            }
                            // decodeByteArray returns null for bytes that are not an image; then
                            // nothing is displayed and no message appears.
                            AbhaDetailsFragment.setAbhaCardBitmap(this.fragment, BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                            if (AbhaDetailsFragment.getAbhaCardBitmap(this.fragment) != null) {
                                this.fragment.displayAbhaCardImage(cropped);
                            }
                        } else {
                            ToastHelper.getInstance().show((Activity) this.fragment.context, this.fragment.getString(R.string.ABHA_services_unavailable_error));
                        }
                    } else {
                        ToastHelper.getInstance().show((Activity) this.fragment.context, this.fragment.getString(R.string.ABHA_services_unavailable_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (errorModel.getErrorCode() != 101) {
                // The check is case-sensitive; a matching message passes address, ABHA number and
                // 0 to dispatchTokenActionFor rather than being toasted.
                if (errorModel.getErrorMessage().contains("Invalid")) {
                    AbhaDetailsFragment abhaFragment = this.fragment;
                    AbhaDetailsFragment.dispatchTokenActionFor(abhaFragment, this.abhaAddress, AbhaDetailsFragment.getAbhaNumber(abhaFragment), 0);
                } else {
                    ToastHelper.getInstance().show((Activity) this.fragment.context, errorModel.getErrorMessage());
                }
            } else {
                try {
                    AbhaDetailsFragment.getActionButtonsLayout(this.fragment).setVisibility(View.GONE);
                    this.fragment.saveToHealthLockerLayout.setVisibility(View.GONE);
                    // Converts 450dp to pixels with rounding: density 2.0 gives 900.5, so 900;
                    // density 1.5 gives 675.5, so 675.
                    int pixel = (int) ((450.0f * this.fragment.getResources().getDisplayMetrics().density) + 0.5f);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) AbhaDetailsFragment.getAbhaCardView(this.fragment).getLayoutParams();
                    params.height = pixel;
                    AbhaDetailsFragment.getAbhaCardView(this.fragment).setLayoutParams(params);
                    com.bumptech.glide.Glide.with(this.fragment.context).load(DriefCaseApplication.getBlurredCardUrl()).apply(RequestOptions.bitmapTransform(new CircleCrop())).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(this.fragment.abhaCardImage);
                    AbhaDetailsFragment.getKycErrorLayout(this.fragment).setVisibility(View.VISIBLE);
                    AbhaDetailsFragment.getKycErrorText(this.fragment).setTypeface(DriefCaseApplication.getBoldTypeface());
                    AbhaDetailsFragment.getKycErrorText(this.fragment).setText(errorModel.getErrorMessage());
                    // The lambda reads this callback's address and token, so the KYC screen gets
                    // the values this request was made with.
                    AbhaDetailsFragment.getCompleteKycText(this.fragment).setOnClickListener(view -> openKycAbhaNumber(abhaAddress, xToken, view));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
