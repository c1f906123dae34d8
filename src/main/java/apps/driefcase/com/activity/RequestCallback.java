/*
 * Handles the reply to the blood-request list call started by CallForBlood. It dismisses the
 * loader, parses the body as JSON text, and rebuilds the activity's request list in a fixed order:
 * the user's own active requests first, then other users' active ones, then all completed ones. If
 * nothing is left to show, or the server flags an error, it opens the create-request screen
 * instead. Network failures and unsuccessful HTTP statuses only show a toast.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;

import apps.driefcase.com.R;
import apps.driefcase.com.model.BloodRequestDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.BloodRequestsAdapter;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

/** Callback for fetching blood requests */
class RequestCallback implements Callback {

    /**
     * The owning activity, whose private fields are reached only through CallForBlood's static
     * accessors.
     */
    final CallForBlood activity;

    RequestCallback(CallForBlood callForBlood) {
        this.activity = callForBlood;
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        // Dismissing first means the loader never stays up after a network failure.
        LoaderManager.getInstance(CallForBlood.getContext(activity)).dismiss();
        ToastHelper.getInstance().showMessage((Activity) CallForBlood.getContext(activity), activity.getString(R.string.unable_to_get_the_data_from_server));
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance(CallForBlood.getContext(activity)).dismiss();
        if (response.isSuccessful()) {
            // The raw Callback type gives an untyped body, which is expected to be a String of
            // JSON text.
            AppUtils.logMessage("CallForBlood", "Get Blood response:- " + ((String) response.body()));
            if (response.body() != null) {
                try {
                    JSONObject json = new JSONObject((String) response.body());
                    // A reply without an IsError key is ignored, and the existing list and
                    // recycler view stay as they were.
                    if (!json.has("IsError")) {
                        return;
                    }

                    if (!json.getBoolean("IsError")) {
                        // An empty list is swapped in before parsing, so repeated refreshes never
                        // duplicate earlier entries.
                        CallForBlood.setRequests(activity, new ArrayList<>());
                        // This catches a Result sent as the literal string "[]", and the length
                        // check below handles an empty array that gets past it.
                        if (json.toString().contains("\"Result\":\"[]\"")) {
                            activity.startActivity(new Intent(activity, CreateRequestForBloodActivity.class));
                            return;
                        }
                        String resultText = json.getString("Result");
                        JSONArray results = new JSONArray(resultText);
                        if (results.length() <= 0) {
                            activity.startActivity(new Intent(activity, CreateRequestForBloodActivity.class));
                            return;
                        }

                        // Three passes over the same array fix the display order. For example,
                        // entries A (other user, Active), B (Self, Completed) and C (Self, Active)
                        // end up as C, A, B. Entries whose status is neither Active nor Completed
                        // are dropped.
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject item = results.getJSONObject(i);
                            // Comparisons ignore case. A missing key makes getString throw
                            // JSONException, which the catch below only logs, so entries added so
                            // far stay in the list without being bound to the view.
                            if (item.getString("PostedBy").equalsIgnoreCase("Self") && item.getString("BloodSOSStatus").equalsIgnoreCase("Active")) {
                                BloodRequestDetail detail = new BloodRequestDetail();
                                detail.setSOSID(item.getString("SOSID"));
                                detail.setUserName(item.getString("UserName"));
                                detail.setContactNumber(item.getString("ContactNumber"));
                                detail.setCityName(item.getString("CityName"));
                                detail.setCreatedDtm(item.getString("CreatedDtm"));
                                detail.setBloodSOSStatus(item.getString("BloodSOSStatus"));
                                detail.setPostedBy(item.getString("PostedBy"));
                                detail.setBloodGroupName(item.getString("BloodGroupName"));
                                CallForBlood.getRequests(activity).add(detail);
                            }
                        }

                        // Second pass: active requests posted by anyone other than the user.
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject item = results.getJSONObject(i);
                            if (!item.getString("PostedBy").equalsIgnoreCase("Self") && item.getString("BloodSOSStatus").equalsIgnoreCase("Active")) {
                                BloodRequestDetail detail = new BloodRequestDetail();
                                detail.setSOSID(item.getString("SOSID"));
                                detail.setUserName(item.getString("UserName"));
                                detail.setContactNumber(item.getString("ContactNumber"));
                                detail.setCityName(item.getString("CityName"));
                                detail.setCreatedDtm(item.getString("CreatedDtm"));
                                detail.setBloodSOSStatus(item.getString("BloodSOSStatus"));
                                detail.setPostedBy(item.getString("PostedBy"));
                                detail.setBloodGroupName(item.getString("BloodGroupName"));
                                CallForBlood.getRequests(activity).add(detail);
                            }
                        }

                        for (int i = 0; i < results.length(); i++) {
                            JSONObject item = results.getJSONObject(i);
                            // Completed entries are taken whatever PostedBy says, so the user's
                            // own completed requests appear in this group too.
                            if (item.getString("BloodSOSStatus").equalsIgnoreCase("Completed")) {
                                BloodRequestDetail detail = new BloodRequestDetail();
                                detail.setSOSID(item.getString("SOSID"));
                                detail.setUserName(item.getString("UserName"));
                                detail.setContactNumber(item.getString("ContactNumber"));
                                detail.setCityName(item.getString("CityName"));
                                detail.setCreatedDtm(item.getString("CreatedDtm"));
                                detail.setBloodSOSStatus(item.getString("BloodSOSStatus"));
                                detail.setPostedBy(item.getString("PostedBy"));
                                detail.setBloodGroupName(item.getString("BloodGroupName"));
                                CallForBlood.getRequests(activity).add(detail);
                            }
                        }

                        // When every entry was filtered out, for example because all had some
                        // other status, the create-request screen opens instead of an empty list.
                        if (CallForBlood.getRequests(activity).size() > 0) {
                            CallForBlood.getRecyclerView(activity).setLayoutManager(new LinearLayoutManager(CallForBlood.getContext(activity)));
                            // The activity is passed as the third argument, and it implements
                            // BloodRequestStatusListener.
                            BloodRequestsAdapter adapter = new BloodRequestsAdapter(CallForBlood.getContext(activity), CallForBlood.getRequests(activity), activity);
                            CallForBlood.getRecyclerView(activity).setAdapter(adapter);
                        } else {
                            activity.startActivity(new Intent(activity, CreateRequestForBloodActivity.class));
                        }
                    } else {
                        // The server's Message is shown as a toast, and the user is then sent to
                        // create a request.
                        ToastHelper.getInstance().showMessage((Activity) CallForBlood.getContext(activity), json.getString("Message"));
                        activity.startActivity(new Intent(activity, CreateRequestForBloodActivity.class));
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and the loader has already been dismissed, so
                    // nothing else changes on screen.
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }

            }
            // A successful reply with a null body ends here without any message.
            return;
        }
        // Reached only when the HTTP status is unsuccessful.
        ToastHelper.getInstance().showMessage((Activity) CallForBlood.getContext(activity), activity.getString(R.string.something_went_wrong));
    }
}
