/*
 * Handles the response to the request that assigns an ABHA address to a user. A success, or an
 * error whose message says the address is already linked, goes on to updateHealthIdNumber when
 * forceUpdate is set. Otherwise it shows a confirmation prompt whose listener navigates on. Other
 * server messages are toasted.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AddHealthIdRequest;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AssignHealthIdCallback implements Callback<String> {
    /**
     * The fields are package-visible so that ProceedListener and ReturnHomeListener can read the
     * presenter, forceUpdate and healthId.
     */
    final AbhaLinkPresenter presenter;
    final String mobileNumber;
    final AddHealthIdRequest request;
    final String timestamp;
    final String logStreamName;
    final boolean forceUpdate;
    final String healthId;

    AssignHealthIdCallback(AbhaLinkPresenter presenter, String mobileNumber, AddHealthIdRequest request, String timestamp, String logStreamName, boolean forceUpdate, String healthId) {
        this.presenter = presenter;
        this.mobileNumber = mobileNumber;
        this.request = request;
        this.timestamp = timestamp;
        this.logStreamName = logStreamName;
        this.forceUpdate = forceUpdate;
        this.healthId = healthId;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A failed call is only logged, and the flow stops here with no message to the user.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "ndhm/assign/healtId/toUser", new Gson().toJson(request), timestamp, "", "", ""), logStreamName);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String responseTimestamp = DateUtils.formatNow("HH:mm:ss");
        try {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", mobileNumber, "ndhm/assign/healtId/toUser", new Gson().toJson(request), timestamp, String.valueOf(response.code()), response.body(), responseTimestamp), logStreamName);
            AppUtils.logMessage("AbhaLinkedStatusImpl", "assignHealthIdToUser Resp: response.code() " + response.code());
            AppUtils.logMessage("AbhaLinkedStatusImpl", "assignHealthIdToUser Resp: " + response.body());
            // Non-2xx responses are logged above and otherwise ignored.
            if (response.isSuccessful()) {
                // A 2xx body must be a JSON object with a boolean IsError. A missing IsError or a
                // non-JSON body throws and is caught and logged below.
                JSONObject json = new JSONObject(response.body());
                boolean isError = json.getBoolean("IsError");
                // When IsError is true: a Message containing "already linked" counts as success,
                // any other Message is toasted, and no Message ends silently.
                if (isError) {
                    if (json.has("Message")) {
                        // an address already linked to this user counts as success
                        if (json.getString("Message").contains("already linked")) {
                            if (forceUpdate) {
                                UpdateHealthIdNumberRequest updateRequest = new UpdateHealthIdNumberRequest();
                                updateRequest.setABHAAddress(healthId);
                                AbhaLinkPresenter.runUpdateHealthIdNumber(presenter, updateRequest);
                                return;
                            }
                            String message = AbhaLinkPresenter.getContext(presenter).getString(R.string.abha_address_saved_success_records_linked_to_your_abha_address);
                            // ReturnHomeListener opens navigation on either button, unlike the
                            // ProceedListener used after a fresh link.
                            new ActionPrompt(AbhaLinkPresenter.getContext(presenter), message, new ReturnHomeListener(this)).show();
                            return;
                        }
                        ToastHelper.getInstance().show((Activity) AbhaLinkPresenter.getContext(presenter), json.getString("Message"));
                        return;
                    }
                    return;
                }
                String message = AbhaLinkPresenter.getContext(presenter).getString(R.string.abha_address_saved_success_records_linked_to_your_abha_address);
                // A fresh link uses ProceedListener, whose buttons depend on forceUpdate and the
                // presenter's isReturning.
                new ActionPrompt(AbhaLinkPresenter.getContext(presenter), message, new ProceedListener(this)).show();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}
