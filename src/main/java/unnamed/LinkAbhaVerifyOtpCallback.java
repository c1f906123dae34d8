package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LinkAbhaNumberVerifyOtpRequest;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LinkAbhaVerifyOtpCallback implements Callback {

    /**
     * Holding the listener, not the fragment, gives access to the fragment through
     * listener.fragment for every UI call here.
     */
    final LinkAbhaVerifyOtpListener listener;
    final String requestId;
    final LinkAbhaNumberVerifyOtpRequest request;
    final String requestTime;
    final String logTag;

    LinkAbhaVerifyOtpCallback(LinkAbhaVerifyOtpListener listener, String requestId, LinkAbhaNumberVerifyOtpRequest request, String requestTime, String logTag) {
        this.listener = listener;
        this.requestId = requestId;
        this.request = request;
        this.requestTime = requestTime;
        this.logTag = logTag;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        String line;
        if (t instanceof SocketTimeoutException) {
            // The timeout line carries the request JSON and request time but empty reply fields.
            line = AppConstants.buildLogLine("Timeout", requestId, "cm/v3/phr/profile/linkdelink/verifyOTP", new Gson().toJson(request), requestTime, "", "", "");
            AppUtils.logIfEnabled(line, logTag);
        }
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String line;
        String responseTime;
        responseTime = DateUtils.formatNow("HH:mm:ss");
        // The reply is logged before the loader is hidden and before any checks, so failed
        // verifications are recorded too.
        line = AppConstants.buildLogLine("Success", requestId, "cm/v3/phr/profile/linkdelink/verifyOTP", new Gson().toJson(request), requestTime, String.valueOf(response.code()), (String) response.body(), responseTime);
        AppUtils.logIfEnabled(line, logTag);
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("AbhaDetailsFragment", "Verify OTP for link ABHA response: " + response.body());

        if (response.isSuccessful()) {
            if (response.body() != null) {
                ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() == 0) {
                    // The dialog is stopped before responseData is parsed, so it closes even when
                    // the parse below fails.
                    AbhaDetailsFragment.getSmsCodeHelper(listener.fragment).stop();
                    try {
                        JSONObject resJson = new JSONObject(errorModel.getResponseData());
                        String txnId = resJson.optString("txnId");
                        // This replaces the txnId stored by the earlier OTP step with the one
                        // returned by verification. Any later code reading getSmsCode then sees
                        // the new value.
                        AbhaDetailsFragment.setSmsCode(listener.fragment, txnId);
                        // delinkAbhaNumberFor receives the value read back from the fragment, not
                        // the local txnId variable.
                        AbhaDetailsFragment.delinkAbhaNumberFor(listener.fragment, AbhaDetailsFragment.getSmsCode(listener.fragment));

                    } catch (Exception e) {
                        // Malformed responseData, or an error thrown by the delink call, ends here
                        // with a generic toast.
                        e.printStackTrace();
                        ToastHelper.getInstance().show((Activity) listener.fragment.context, listener.fragment.context.getString(R.string.something_went_wrong_in_response));
                    }
                } else {
                    String message = errorModel.getErrorMessage();
                    ToastHelper.getInstance().show((Activity) listener.fragment.context, message);
                }
            }
        } else {
            ToastHelper.getInstance().show((Activity) listener.fragment.context, listener.fragment.context.getString(R.string.something_went_wrong_in_response));
        }
    }
}
