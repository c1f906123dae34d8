/*
 * Handles the reply to the ABHA address list request that UserConsentListFragment sends, and
 * writes the result back into that fragment. It hides the loader on every reply and shows a
 * network-error toast on failure. On a readable success it either toasts the server's error text,
 * offers to link an address when the list is empty or null, or copies the addresses into
 * fragment.abhaAddresses and binds them to the spinner. Selecting a spinner item is what moves the
 * fragment on to its token check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class HealthIdCallback implements Callback {
    final UserConsentListFragment fragment;

    HealthIdCallback(UserConsentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
        // The cast needs the context saved in the fragment's onAttach to be an Activity.
        ToastHelper.getInstance().showError((Activity) fragment.context,
                fragment.context.getResources().getString(R.string.alert_network_error));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String time = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("UserConsentListFragment", "getHealthIdList Resp: " + (String) response.body());
        // An unsuccessful status or an empty body ends here with only the loader hidden.
        if (response.isSuccessful()) {
            if (response.body() != null) {
                try {
                    JSONObject json = new JSONObject(response.body().toString());
                    if (json.has("error")) {
                        // A reply with no "error" key is ignored; an "error" whose text is "null"
                        // in any case means success, and the list is read.
                        if (!json.getString("error").equalsIgnoreCase("null")) {
                            ToastHelper.getInstance().showError((Activity) fragment.context, json.getString("error"));
                        } else {
                            if (json.has("abhaAddressList")) {
                                ArrayList abhaAddressList = new ArrayList();
                                // The text "null" for the list, like an empty array, leaves
                                // abhaAddressList empty and leads to the link dialog below.
                                if (!json.getString("abhaAddressList").equalsIgnoreCase("null")) {
                                    JSONArray jsonArray = json.getJSONArray("abhaAddressList");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        AbhaAddressDetails abhaAddressDetails = new AbhaAddressDetails();
                                        // An entry without "abhaAddress" throws, and the catch
                                        // below shows the generic response error instead of a
                                        // partial list.
                                        abhaAddressDetails.setAbhaAddress(object.getString("abhaAddress"));
                                        abhaAddressList.add(abhaAddressDetails);
                                    }
                                }
                                if (abhaAddressList.isEmpty()) {
                                    String msg = fragment.context.getString(R.string.ABHA_address_not_found_Please_create_your_ABHA_Address);
                                    MessageDialog messageDialog = new MessageDialog(fragment.context, msg, new LinkAddressListener(this));
                                    messageDialog.setTitle("Link ABHA Address");
                                    messageDialog.show();
                                    return;
                                }
                                // Entries keep the server's order, so spinner position n maps to
                                // abhaAddresses[n] in the fragment's selection listener.
                                fragment.abhaAddresses = new String[abhaAddressList.size()];
                                int index = 0;
                                for (int i = 0; i < abhaAddressList.size(); i++) {
                                    fragment.abhaAddresses[index++] = ((AbhaAddressDetails) abhaAddressList.get(i)).getAbhaAddress();
                                }
                                ArrayAdapter<String> adapter = new AbhaAddressSpinnerAdapter(this, fragment.context, android.R.layout.simple_spinner_item, fragment.abhaAddresses);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Loading can start from onAttach, before onCreateView assigns the
                                // spinner; if it is still null, the addresses are stored but no
                                // adapter is set.
                                if (fragment.healthIdSpinner != null)
                                    fragment.healthIdSpinner.setAdapter(adapter);
                                if (fragment.abhaAddresses.length == 0) {
                                    if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);
                                    PermissionDialog mBuilder = new PermissionDialog(fragment.context,
                                            new AddAddressListener(this),
                                            "Add ABHA Address",
                                            "Please Add your ABHA Address first",
                                            "Add ABHA Address",
                                            "Cancel");
                                    mBuilder.setTitle("Add ABHA Address");
                                    mBuilder.show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ToastHelper.getInstance().showError((Activity) fragment.context,
                            fragment.context.getString(R.string.something_went_wrong_in_response));
                }
            }
        }
    }
}
