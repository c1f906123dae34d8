/*
 * Handles the reply to one token request for a single address entry. Each reply, whether it
 * succeeds or fails, appends one AbhaAddressDetails built from addressJson to the list held by the
 * DashboardFragment. Several of these callbacks share that list. The call that brings the list's
 * size up to expectedCount publishes it to DriefCaseApplication and refreshes the dashboard's
 * service list. This happens only if isAbhaLinked was set by some reply that carried a real token.
 */
package unnamed;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.GetUserAppointmentTokenRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AbhaTokenCallback implements Callback {

    final DashboardFragment dashboard;
    final GetUserAppointmentTokenRequest request;
    final JSONObject addressJson;
    /**
     * Number of entries the shared list must reach before publishing. For example, with 3
     * addresses, the third callback to append does the publishing, whatever order the replies
     * arrive in.
     */
    final int expectedCount;

    AbhaTokenCallback(DashboardFragment dashboard, GetUserAppointmentTokenRequest request,
                      JSONObject addressJson, int expectedCount) {
        this.dashboard = dashboard;
        this.request = request;
        this.addressJson = addressJson;
        this.expectedCount = expectedCount;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // The failure path hides the loader first. The success path hides it only when an
        // exception escapes.
        LoaderManager.getInstance().hide();
        try {
            final AbhaAddressDetails details = new AbhaAddressDetails();
            details.setAbhaAddress(addressJson.getString("abhaAddress"));
            details.setHealthIDNumber(addressJson.getString("healthIDNumber"));
            details.setUserId(DriefCaseApplication.getTrackingId());
            // Empty token and provider mark an entry with no token, while the entry still fills
            // its slot in the count.
            details.setTokenNumber("");
            details.setProvider("");
            DashboardFragment.getAddressDetailsList(dashboard).add(details);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in onResponse, this path publishes only when isAbhaLinked is set.
        if (expectedCount == DashboardFragment.getAddressDetailsList(dashboard).size()
                && DashboardFragment.isAbhaLinked(dashboard)) {
            DriefCaseApplication.setItemList(DashboardFragment.getAddressDetailsList(dashboard));
            DashboardFragment.refreshServiceList(dashboard, DashboardFragment.getAddressDetailsList(dashboard));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        String now = DateUtils.formatNow("HH:mm:ss");
        try {
            AppUtils.logMessage("DashboardFragment", "Get Token number response: "
                    + request.getAbhaAddress() + "--" + (String) response.body());
            final AbhaAddressDetails details = new AbhaAddressDetails();
            details.setAbhaAddress(addressJson.getString("abhaAddress"));
            details.setHealthIDNumber(addressJson.getString("healthIDNumber"));
            details.setUserId(DriefCaseApplication.getTrackingId());
            // Non-2xx replies still append the entry, with only the address, health ID number and
            // user ID set.
            if (response.isSuccessful()) {
                try {
                    JSONObject json = new JSONObject((String) response.body());
                    if (json.has("tokenNumber")) {
                        // Only a non-empty token other than the text "null" marks the dashboard as
                        // linked. The token is stored on the entry whenever the key exists, even
                        // when it is empty.
                        if (json.getString("tokenNumber") != null
                                && !json.getString("tokenNumber").isEmpty()
                                && !json.getString("tokenNumber").equalsIgnoreCase("null")) {
                            DashboardFragment.setAbhaLinked(dashboard, true);
                        }
                        details.setTokenNumber(json.getString("tokenNumber"));
                    }
                    if (json.has("provider")) {
                        details.setProvider(json.getString("provider"));
                    }
                    // optString yields an empty string when hipId or counterId is absent, so a
                    // reply that parses always sets both fields.
                    details.setHipId(json.optString("hipId"));
                    details.setCounterId(json.optString("counterId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DashboardFragment.getAddressDetailsList(dashboard).add(details);
            if (expectedCount == DashboardFragment.getAddressDetailsList(dashboard).size()) {
                // The completed list is published only when some reply brought a real token
                // (isAbhaLinked). Otherwise it stays in the fragment without being published.
                if (DashboardFragment.isAbhaLinked(dashboard)) {
                    // Only the success path clears the dashboard health ID to empty before
                    // publishing.
                    DriefCaseApplication.setHealthIdOnDashboard("");
                    DriefCaseApplication.setItemList(DashboardFragment.getAddressDetailsList(dashboard));
                    DashboardFragment.refreshServiceList(dashboard, DashboardFragment.getAddressDetailsList(dashboard));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoaderManager.getInstance().hide();
        }
    }
}
