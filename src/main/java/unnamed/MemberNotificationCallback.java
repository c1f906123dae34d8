/*
 * Handles the server's list of vaccine notifications, which CommonVaccineCallback requests. A
 * successful, non-error body is parsed with Gson. If any notification's MemberId equals the
 * fragment's memberId, the fragment's reminderSet flag becomes true, so the reminder dialog offers
 * deletion instead of creation. This class never sets the flag to false, and failures are ignored.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.responsemodels.ResponseMemberVaccineNotification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MemberNotificationCallback implements Callback {
    final CommonVaccineCallback owner;

    MemberNotificationCallback(CommonVaccineCallback fn) {
        owner = fn;
    }

    @Override
    public void onResponse(Call call, Response res) {

        if (res.isSuccessful()) {
            AppUtils.logMessage("VaccineMainActivity","get_notification_by_member response: "+(String) res.body());
            if (res.body() != null) {
                ResponseMemberVaccineNotification responseData = new ResponseMemberVaccineNotification();
                responseData = new Gson().fromJson(
                        (String) res.body(),
                        ResponseMemberVaccineNotification.class);
                if(!responseData.isError()){

                    if(responseData.Result != null && responseData.Result.notificationList.size()>0){
                        for(int i=0; i< responseData.Result.notificationList.size(); i++){
                            // memberId is the receiver of equals, so a notification whose MemberId
                            // is null just fails to match. The first match ends the scan.
                            if(owner.fragment.memberId.equals(responseData.Result.notificationList.get(i).MemberId)){
                                owner.fragment.reminderSet=true;
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }
}
