/*
 * Receives the token history response sent by TokenHistoryFragment.requestTokenHistory and hides
 * the loader in every case. A successful body with a null tokenList shows the server's error
 * message. Any other successful body is saved to the cache with a timestamp prefix and then
 * rendered.
 */
package unnamed;

import android.app.Activity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TokenListCallback implements Callback<String> {
    final TokenHistoryFragment fragment;

    TokenListCallback(TokenHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A failure only hides the loader; there is no retry and no message.
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoaderManager.getInstance().hide();
        if (!response.isSuccessful()) {
            return;
        }
        AppUtils.logMessage("TokenHistoryFragment", "Token history list response: " + response.body());
        if (response.body() == null) {
            return;
        }
        try {
            JSONObject objResponse = new JSONObject(response.body());
            // JSONObject.toString writes JSON null as null, so this text check matches a tokenList
            // that is explicitly null. A missing error object throws and is only printed.
            if (objResponse.toString().contains("\"tokenList\":null")) {
                JSONObject objError = objResponse.getJSONObject("error");
                String message = objError.optString("message");
                ToastHelper.getInstance().showToast((Activity) fragment.context, message);
                return;
            }
            String tUploadTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
            // The yyyy-MM-dd HH:mm:ss prefix is exactly 19 characters, matching substring(0, 19)
            // in loadCachedTokens.
            fragment.writeCacheFile(tUploadTime + response.body(), AppConstants.tokenHistoryPrefix + fragment.abhaAddress + ".txt");
            // false keeps a render failure from deleting the cache file just written.
            fragment.renderTokenList(response.body(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
