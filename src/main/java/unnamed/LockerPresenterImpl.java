/*
 * loadLockers stores the ABHA address, shows the loader, gets a token through AuthTokenManager and
 * posts the list request; each element of the lockers array becomes a LockerDetailModel and the
 * list goes to listener.setLockers. loadLockerDetails reuses the stored address with the chosen
 * locker id, parses the reply into a UserLockerDetailResponse, puts it in the shared map and hands
 * the whole map to listener.updateLockerStatus. Both rely on parse for the HTTP and error-object
 * checks, and both hide the loader on a response or a failure.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.R;
import apps.driefcase.com.model.LockerDetailModel;
import apps.driefcase.com.model.LockerListRequest;
import apps.driefcase.com.model.UserLockerDetailResponse;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the lockers of an ABHA address from /GetLockerList and a locker's details from
 * /GetLockerDetails. Details are kept per locker id, so rows already opened keep theirs.
 */
public class LockerPresenterImpl implements LockerPresenter {

    Context context;
    LockerListener listener;
    /**
     * Raw map keyed by locker id; nothing here removes entries, so loading a new locker list keeps
     * the details of rows opened before.
     */
    HashMap lockerDetails = new HashMap<>();
    /**
     * Written by loadLockers and read by loadLockerDetails, so loadLockers must run first for the
     * detail request to carry the right address.
     */
    String healthId = "";

    public LockerPresenterImpl(Context context, LockerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void loadLockers(String accessToken, String healthId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        // Stored only after the network check, so an offline call keeps the previous address.
        this.healthId = healthId;
        LockerListRequest request = new LockerListRequest();
        request.setPHRID(healthId);
        request.setXAUTHTOKEN(accessToken);
        LoaderManager.getInstance().show();
        // The request is built before the token arrives and sent only from this callback;
        // statusCode and message are not checked.
        new AuthTokenManager(context, (token, statusCode, message) -> {
            Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(request))
                    .getLockerList(token, AppUtils.buildLogStreamName(), request);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoaderManager.getInstance().hide();
                    AppUtils.logMessage("LockerPresenterImpl", "GetLockerList response.code(): " + response.code());
                    JsonObject body = parse(response);
                    // parse has already shown a toast when it returns null, so this branch just
                    // stops without calling the listener.
                    if (body == null) {
                        return;
                    }
                    ArrayList<LockerDetailModel> lockers = new ArrayList<>();
                    // A missing or non-array lockers field gives an empty list, and setLockers is
                    // still called with it.
                    if (body.has("lockers") && body.get("lockers").isJsonArray()) {
                        for (JsonElement locker : body.getAsJsonArray("lockers")) {
                            lockers.add(new Gson().fromJson(locker, LockerDetailModel.class));
                        }
                    }
                    listener.setLockers(lockers);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                }
            });
        }).refreshToken();
    }

    @Override
    public void loadLockerDetails(String accessToken, String lockerId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        LockerListRequest request = new LockerListRequest();
        request.setPHRID(healthId);
        request.setXAUTHTOKEN(accessToken);
        request.setLockerID(lockerId);
        LoaderManager.getInstance().show();
        new AuthTokenManager(context, (token, statusCode, message) -> {
            Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(request))
                    .getLockerDetails(token, AppUtils.buildLogStreamName(), request);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoaderManager.getInstance().hide();
                    AppUtils.logMessage("LockerPresenterImpl", "GetLockerDetails response.code(): " + response.code());
                    JsonObject body = parse(response);
                    if (body == null) {
                        return;
                    }
                    UserLockerDetailResponse details = new Gson().fromJson(body, UserLockerDetailResponse.class);
                    // A missing autoApprovals list becomes empty, so readers of the map can
                    // iterate it without a null check.
                    if (details.getAutoApprovals() == null) {
                        details.setAutoApprovals(new ArrayList<>());
                    }
                    // Loading the same id again replaces its entry; the listener gets the same map
                    // object each time, holding every locker opened so far.
                    lockerDetails.put(lockerId, details);
                    listener.updateLockerStatus(lockerDetails);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                }
            });
        }).refreshToken();
    }

    /**
     * The body as a JSON object, or null after telling the user why it can't be used (HTTP error,
     * empty body or an error object in it).
     */
    private JsonObject parse(Response<String> response) {
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
            return null;
        }
        // Parsed as a tree rather than straight into a model, so the error field's type can be
        // checked first.
        JsonObject body = JsonParser.parseString(response.body()).getAsJsonObject();
        // An error counts only when it is an object; any other type is passed through with the
        // body. Example: {"error":{"message":"x"}} shows x and returns null, and an error object
        // without a message shows the generic text.
        if (body.has("error") && body.get("error").isJsonObject()) {
            JsonObject error = body.getAsJsonObject("error");
            ToastHelper.getInstance().show((Activity) context, error.has("message") ? error.get("message").getAsString() : context.getString(R.string.something_went_wrong));
            return null;
        }
        return body;
    }
}
