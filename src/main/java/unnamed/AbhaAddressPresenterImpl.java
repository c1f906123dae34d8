/*
 * Loads the signed-in user's ABHA addresses. After a network check it shows the shared loader and
 * has AuthTokenManager refresh the app token, and only inside that token callback does it build
 * and enqueue the request. The reply is parsed as JSON: a non-null "error" goes to a toast, and
 * otherwise each entry's "abhaAddress" becomes an AbhaAddressDetails handed to the listener. Every
 * path after the request hides the loader, and every error toast casts the context, which must
 * therefore be an Activity.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.GetUserAbhaAddressListRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the user's ABHA address list (the reply's "abhaAddressList") with a fresh app token and
 * hands the addresses to the listener. An "error" in the reply is shown instead.
 */
public class AbhaAddressPresenterImpl implements AbhaAddressPresenter {

    Context context;
    AbhaAddressListener listener;

    public AbhaAddressPresenterImpl(Context context, AbhaAddressListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void loadAbhaAddresses() {
        // When offline, the method returns before the loader is shown, so there is nothing to
        // hide.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        GetUserAbhaAddressListRequest request = new GetUserAbhaAddressListRequest();
        LoaderManager.getInstance().show();
        // The call is built inside the token callback so that it always carries the token just
        // obtained; the callback's statusCode and message are not read.
        new AuthTokenManager(context, (token, statusCode, message) -> {
            Call<String> call = AbhaAddressApiFactory.create("")
                    .withBody(new Gson().toJson(request))
                    .fetch(token, AppUtils.buildLogStreamName(), request);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    LoaderManager.getInstance().hide();
                    AppUtils.logMessage("AbhaAddressPresenterImpl", "abha list response.code(): " + response.code());
                    // A non-2xx code or an empty body ends here; the loader was already hidden
                    // above.
                    if (!response.isSuccessful() || response.body() == null) {
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response.body());
                        // An "error" key set to JSON null counts as no error, so
                        // {"error":null,"abhaAddressList":[...]} still lists its addresses.
                        if (json.has("error") && !json.isNull("error")) {
                            ToastHelper.getInstance().show((Activity) context, json.getString("error"));
                            return;
                        }
                        ArrayList list = new ArrayList();
                        // A missing array leaves the list empty, and the listener is still called
                        // with it.
                        JSONArray addresses = json.optJSONArray("abhaAddressList");
                        for (int i = 0; addresses != null && i < addresses.length(); i++) {
                            AbhaAddressDetails details = new AbhaAddressDetails();
                            // Only the address is copied. An entry without "abhaAddress" throws,
                            // and the catch below shows a toast instead of passing on a partial
                            // list.
                            details.setAbhaAddress(addresses.getJSONObject(i).getString("abhaAddress"));
                            list.add(details);
                        }
                        listener.onAbhaAddressesLoaded(list);
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                }
            });
        }).refreshToken();
    }
}
