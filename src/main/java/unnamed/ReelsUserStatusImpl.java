/*
 * Sends reel and screen status calls to the API. Each public method builds its request and asks
 * AuthTokenManager for a token through refreshToken. Only inside that callback does it create the
 * Retrofit call with the token and a fresh random UUID, then enqueue it. saveUserStatus and
 * updateReelLikeStatus only log the reply through LoggingCallback. fetchReelLikeStatus parses the
 * reply and hands the like count and liked flag to the ItemRangeListener given to the constructor.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;

import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetReelsLikesCountRequest;
import apps.driefcase.com.model.SaveUserStatusRequest;
import apps.driefcase.com.model.UpdateReelLikesRequest;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the user's status of a screen and the likes of a reel to the server, each after the API
 * token arrives. The like count and status of a reel go to the listener, when there is one.
 */
public class ReelsUserStatusImpl implements ImageRequestFactory {

    private final Context context;
    /**
     * The one-argument constructor passes null here; the likes response is then still logged but
     * never parsed or delivered.
     */
    private final ItemRangeListener listener;

    public ReelsUserStatusImpl(Context context) {
        this(context, null);
    }

    public ReelsUserStatusImpl(Context context, ItemRangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void saveUserStatus(SaveUserStatusRequest request) {
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
            // The call is built only once the token callback runs, and each call sends its own new
            // UUID beside the token.
            Call<String> call = ApiClient.getInstance("").getApiService("").saveUserStatus(token, UUID.randomUUID().toString(), request);
            call.enqueue(new LoggingCallback("saveUserStatus"));
        }).refreshToken();
    }

    @Override
    public void fetchReelLikeStatus(String reelId) {
        GetReelsLikesCountRequest request = new GetReelsLikesCountRequest();
        request.setReelid(reelId);
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
            Call<String> call = ApiClient.getInstance("").getApiService("").getReelsLikes(token, UUID.randomUUID().toString(), request);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppUtils.logMessage("ReelsUserStatusImpl", "reel likes response: " + response.body());
                    // Returns quietly on an HTTP error, an empty body or a missing listener, so
                    // the listener hears only of replies that parse.
                    if (!response.isSuccessful() || response.body() == null || listener == null) {
                        return;
                    }
                    try {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        // The body is an ErrorModel envelope: an error code above zero means the
                        // server refused. Only otherwise is responseData read as a JSON array.
                        if (errorModel.getErrorCode() > 0) {
                            return;
                        }
                        JSONArray data = new JSONArray(errorModel.getResponseData());
                        if (data.length() > 0) {
                            JSONObject likes = data.getJSONObject(0);
                            // Only the first array entry is used, and optInt gives 0 for a missing
                            // field; for example, {"reelsLikesCount":12} reports 12 and 0.
                            listener.onLikeCountUpdated(likes.optInt("reelsLikesCount"), likes.optInt("isReelsLiked"));
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AppUtils.logMessage("ReelsUserStatusImpl", "reel likes failed: " + t.getMessage());
                }
            });
        }).refreshToken();
    }

    @Override
    public void updateReelLikeStatus(String reelId, boolean liked) {
        UpdateReelLikesRequest request = new UpdateReelLikesRequest();
        request.setReelid(reelId);
        // The server receives the action as the text "like" or "unlike" rather than as a boolean.
        request.setForaction(liked ? "like" : "unlike");
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
            Call<String> call = ApiClient.getInstance("").getApiService("").updateReelLikes(token, UUID.randomUUID().toString(), request);
            call.enqueue(new LoggingCallback("updateReelLikes"));
        }).refreshToken();
    }

    /**
     * Shared reply handler for calls whose result is only logged, tagged with the operation name.
     */
    private static class LoggingCallback implements Callback<String> {
        private final String name;

        LoggingCallback(String name) {
            this.name = name;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            AppUtils.logMessage("ReelsUserStatusImpl", name + " response: " + response.body());
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            AppUtils.logMessage("ReelsUserStatusImpl", name + " failed: " + t.getMessage());
        }
    }
}
