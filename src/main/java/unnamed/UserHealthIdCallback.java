/*
 * Handles the reply to the health-id list request made by HealthDetailApiImpl. It reads the body
 * as JSON and shows a server error if one is present; otherwise it collects the abhaAddress of
 * each abhaList entry. When there are addresses and withCareContext is set, it hands off to the
 * owner's care-context lookup with the stored document list and member id. Without that flag it
 * passes the addresses to the owner's listener. Any other reply shape ends in the generic
 * response-error toast.
 */
package unnamed;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserHealthIdCallback implements Callback {
   final HealthDetailApiImpl owner;

   /**
    * Chooses between returning the addresses directly and chaining to
    * getHealthIdListWithCareContextRefNumber.
    */
   final boolean withCareContext;
   /**
    * Passed on unchanged, and only in the chaining case.
    */
   final ArrayList documentList;
   final String memberId;

   UserHealthIdCallback(HealthDetailApiImpl owner, boolean withCareContext, ArrayList documentList, String memberId) {
      this.owner = owner;
      this.withCareContext = withCareContext;
      this.documentList = documentList;
      this.memberId = memberId;
   }

   @Override
   public void onFailure(Call call, Throwable th) {
      // The loader is dismissed on both paths, because the owner shows it before the request.
      ProgressLoader.getInstance().dismiss();
      ToastHelper.getInstance().showMessage((Activity) owner.context, owner.context.getResources().getString(R.string.alert_network_error));
   }

   @Override
   public void onResponse(Call call, Response response) {
      DateUtils.formatNow("HH:mm:ss");
      ProgressLoader.getInstance().dismiss();
      AppUtils.logMessage("HealthDetailApiImpl", "getUserHealthIdList Resp: " + ((String) response.body()));
      // A null body skips parsing and falls through to the generic toast at the end.
      if (response.isSuccessful() && response.body() != null) {
         try {
            JSONObject responseJson = new JSONObject((String) response.body());

            // Only replies with an error key are processed further; a reply without it ends at the
            // final generic toast.
            if (responseJson.has("error")) {
               // Any error text other than null (compared ignoring case) is shown as is and stops
               // processing.
               if (!responseJson.getString("error").equalsIgnoreCase("null")) {
                  ToastHelper.getInstance().showMessage((Activity) owner.context, responseJson.getString("error"));
                  return;
               }

               // A reply without abhaList also ends at the final generic toast.
               if (responseJson.has("abhaList")) {
                  ArrayList abhaAddresses = new ArrayList();
                  // An abhaList whose text is null leaves the list empty, which leads to the
                  // add-address prompt rather than the generic error.
                  if (!responseJson.getString("abhaList").equalsIgnoreCase("null")) {
                     JSONArray abhaList = responseJson.getJSONArray("abhaList");
                     for (int i = 0; i < abhaList.length(); i++) {
                      JSONObject abhaJson = abhaList.getJSONObject(i);
                        AbhaAddressDetails abhaAddressDetails = new AbhaAddressDetails();
                        // A missing abhaAddress key throws, and the catch below reports it as a
                        // response error.
                        abhaAddressDetails.setAbhaAddress(abhaJson.getString("abhaAddress"));
                           abhaAddresses.add(abhaAddressDetails);
                     }
                  }

                  // For example, two entries with withCareContext false give a two-element array
                  // in list order. With it true, the collected addresses are not used and a second
                  // request runs.
                  if (!abhaAddresses.isEmpty()) {
                     if (withCareContext) {
                        owner.getHealthIdListWithCareContextRefNumber(documentList, memberId);
                        return;
                     }
                     String[] strArr = new String[abhaAddresses.size()];

                     for (int i = 0; i < abhaAddresses.size(); i++) {
                        strArr[i] = ((AbhaAddressDetails) abhaAddresses.get(i)).getAbhaAddress();
                     }
                     owner.listener.onHealthIdsReceived(strArr);
                  } else {
                     ToastHelper.getInstance().showMessage((Activity) owner.context, owner.context.getResources().getString(R.string.Please_add_ABHA_address_first));
                  }
                  return;
               }
            }
         } catch (Exception e) {
            // Returns here so the final toast is not shown a second time.
            ToastHelper.getInstance().showMessage((Activity) owner.context, owner.context.getString(R.string.something_went_wrong_in_response));
            return;
         }
      }
      // Reached for a non-2xx status, a null body, or a reply missing error or abhaList.
      ToastHelper.getInstance().showMessage((Activity) owner.context, owner.context.getString(R.string.something_went_wrong_in_response));
   }
}
