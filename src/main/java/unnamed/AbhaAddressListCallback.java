/*
 * Fetches the user's ABHA address list after OTP verification and sends the VerifyOtpPresenter
 * either to normal login completion or to the ABHA address creation screen. onResponse logs the
 * reply, parses the body as JSON and sorts the listed addresses into complete and incomplete ones.
 * Only a reply whose addresses are all incomplete opens the creation screen through the
 * presenter's flowView. Every other reply ends in presenter.onLoginSuccess, including failures,
 * error replies, empty lists and parse errors.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.GetUserAbhaAddressListRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the request and logging tags captured when the call was made, so the success log line can
 * echo the request body beside the response.
 */
class AbhaAddressListCallback implements Callback {


    final VerifyOtpPresenter presenter;


    final String sessionTag;


    final GetUserAbhaAddressListRequest addressListRequest;


    final String requestDetail;


    final String logTag;

    AbhaAddressListCallback(VerifyOtpPresenter presenter, String sessionTag, GetUserAbhaAddressListRequest addressListRequest, String requestDetail, String logTag) {
        this.presenter = presenter;
        this.sessionTag = sessionTag;
        this.addressListRequest = addressListRequest;
        this.requestDetail = requestDetail;
        this.logTag = logTag;
    }

    /**
     * A network failure is not reported to the user; login simply proceeds as if no address list
     * existed.
     */
    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable th) {
        presenter.onLoginSuccess();
    }

    @Override // retrofit2.Callback
    public void onResponse(Call call, Response response) {
        String currentTimeWithFormat = DateUtils.formatNow("HH:mm:ss");
        // The request model is serialised again with Gson only so it appears in the log line next
        // to the response code and raw body.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", sessionTag, "ndhm/get/user/abha-list", new Gson().toJson(addressListRequest), requestDetail, String.valueOf(response.code()), (String) response.body(), currentTimeWithFormat), logTag);
        AppUtils.logMessage("VerifyOtpImpl", "getHealthIdList Resp: " + ((String) response.body()));
        // an address with both ABHA address and health id number present
        boolean hasCompleteAddress = false;
        // an address missing one of the two values
        boolean hasIncompleteAddress = false;
        if (response.isSuccessful()) {
            if (response.body() != null) {
                try {
                    JSONObject responseJson = new JSONObject((String) response.body());
                    // If the JSON has no "error" key at all, none of the branches below runs and
                    // both flags stay false, so the final else calls onLoginSuccess.
                    if (responseJson.has("error")) {
                        // getString turns a JSON null into the text "null", so this test treats
                        // both JSON null and the literal string "null" as no error.
                        if (!responseJson.getString("error").equalsIgnoreCase("null")) {
                            ToastHelper.getInstance().showMessage((Activity) presenter.context, responseJson.getString("error"));
                            presenter.onLoginSuccess();
                            return;
                        } else if (responseJson.has("abhaAddressList")) {
                            ArrayList abhaAddresses = new ArrayList();
                            // A null list leaves abhaAddresses empty, which is handled the same as
                            // an empty array just below.
                            if (!responseJson.getString("abhaAddressList").equalsIgnoreCase("null")) {
                                JSONArray abhaAddressList = responseJson.getJSONArray("abhaAddressList");
                                for (int i = 0; i < abhaAddressList.length(); i++) {
                                    JSONObject abhaAddressJson = abhaAddressList.getJSONObject(i);
                                    AbhaAddressDetails abhaAddressDetails = new AbhaAddressDetails();
                                    abhaAddressDetails.setAbhaAddress(abhaAddressJson.getString("abhaAddress"));
                                    abhaAddressDetails.setHealthIDNumber(abhaAddressJson.getString("healthIDNumber"));
                                    abhaAddresses.add(abhaAddressDetails);
                                }
                            }
                            if (abhaAddresses.isEmpty()) {
                                presenter.onLoginSuccess();
                                return;
                            } else if (abhaAddresses.size() == 1) {
                                // With a single entry, an empty address counts as neither complete
                                // nor incomplete; for example {abhaAddress:"",
                                // healthIDNumber:"12"} leaves both flags false and login proceeds.
                                if (!((AbhaAddressDetails) abhaAddresses.get(0)).getAbhaAddress().isEmpty() && !((AbhaAddressDetails) abhaAddresses.get(0)).getHealthIDNumber().isEmpty()) {
                                    hasCompleteAddress = true;
                                } else if (!((AbhaAddressDetails) abhaAddresses.get(0)).getAbhaAddress().isEmpty() && ((AbhaAddressDetails) abhaAddresses.get(0)).getHealthIDNumber().isEmpty()) {
                                    hasIncompleteAddress = true;
                                }
                            } else {
                                // With several entries, any entry missing either value counts as
                                // incomplete, so the same {abhaAddress:"", healthIDNumber:"12"}
                                // entry here sets hasIncompleteAddress.
                                for (int i = 0; i < abhaAddresses.size(); i++) {
                                    if (!((AbhaAddressDetails) abhaAddresses.get(i)).getAbhaAddress().isEmpty() && !((AbhaAddressDetails) abhaAddresses.get(i)).getHealthIDNumber().isEmpty()) {
                                        hasCompleteAddress = true;
                                    } else {
                                        hasIncompleteAddress = true;
                                    }
                                }
                            }
                        } else {
                            presenter.onLoginSuccess();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.onLoginSuccess();
                    return;
                }
            } else {
                presenter.onLoginSuccess();
                return;
            }
        } else {
            presenter.onLoginSuccess();
            return;
        }
        // A complete address wins over incomplete ones: with one complete entry and one missing
        // its number, login proceeds and the creation screen is not shown.
        if (hasCompleteAddress) {
            presenter.onLoginSuccess();
        } else if (hasIncompleteAddress) {
            VerifyOtpPresenter verifyOtpPresenter = presenter;
            // The creation screen gets the profile response, verified number and aadhaar flag
            // already stored on the presenter by earlier steps.
            verifyOtpPresenter.flowView.showAbhaAddressCreation(VerifyOtpPresenter.getProfileResponse(verifyOtpPresenter), VerifyOtpPresenter.getVerifiedNumber(presenter), VerifyOtpPresenter.isAadhaarFlow(presenter));
        } else {
            presenter.onLoginSuccess();
        }
    }
}
