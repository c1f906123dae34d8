package unnamed;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The profile update result is only logged. Failures are ignored, and the OTP flow never waits for
 * this call.
 */
class UpdateProfileCallback implements Callback {
    final VerifyOtpCallback callback;

    UpdateProfileCallback(VerifyOtpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, Throwable th) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        AppUtils.logMessage("VerifyOtpImpl", "Update profile response: " + new Gson().toJson(response.body()));
    }
}
