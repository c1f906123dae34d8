/*
 * Handles the response to the ABHA profile lookup for the member screen by toggling the owner's
 * create-ABHA switch views. The loader is hidden on both failure and response. For a successful,
 * non-null body that parses as JSON and contains a usable userAbhaList, an empty list shows the
 * "on" switch and hides the "off" one, and a non-empty list hides the whole switch container. That
 * visibility later decides which prompt text AddMemberCallback and UpdateMemberCallback show.
 */
package apps.driefcase.com.activity;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.LoaderManager;

class AbdmProfileCallback implements Callback<String> {

    private final AddEditMember owner;

    AbdmProfileCallback(AddEditMember owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("AddEditMember","getUserAbdmProfileDetails Resp: response.code(): "+response.code());
        if (response.isSuccessful()) {
            AppUtils.logMessage("AddEditMember","getUserAbdmProfileDetails Resp: response.body(): "+response.body());
            if (response.body()!=null) {
                JSONObject jsonObject = null;
                try {

                    jsonObject = new JSONObject(response.body());
                    if (!jsonObject.toString().contains(" \"error\":null")) {
                        // has() alone is not enough, because a JSON null value still counts as a
                        // present key; getJSONArray on it would throw and end up in the catch
                        // below.
                        if (jsonObject.has("userAbhaList") && !jsonObject.toString().contains("\"userAbhaList\":null")) {
                            JSONArray userAbhaList = jsonObject.getJSONArray("userAbhaList");
                            if (userAbhaList.length() == 0) {
                                owner.getCreateAbhaSwitchOff().setVisibility(View.GONE);
                                owner.getCreateAbhaSwitchOn().setVisibility(View.VISIBLE);
                            } else {
                                // A hidden container makes the add and update callbacks skip the
                                // create-ABHA prompt text.
                                owner.getCreateAbhaSwitchContainer().setVisibility(View.GONE);
                            }
                        }
                    }


                } catch (Exception e) {
                    // A parse failure is only logged, so the switch views keep whatever state they
                    // had.
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        }
    }
}
