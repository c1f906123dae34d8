/*
 * Handles the server reply listing all common vaccines. This is the second request when the
 * vaccine screen loads, sent after VaccineDataCallback has filled the fragment's groups and child
 * map. A successful, non-error JSON body is parsed with Gson, and each listed vaccine becomes an
 * id-and-name model. A non-empty list is combined with the fragment's groups and child map into a
 * new expandable-list adapter. If no reminder is known yet, it then refreshes the auth token and
 * asks the server for the member's notifications, and MemberNotificationCallback reads that reply
 * to set the reminder flag. Network failures are ignored.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.VaccineListModel;
import apps.driefcase.com.requestmodels.CheckVaccineNotificationForMember;
import apps.driefcase.com.responsemodels.GetAllVaccineListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the fragment so the reply can read its member data and write its list view.
 * MemberNotificationCallback also reaches the fragment's reminder flag through this field.
 */
class CommonVaccineCallback implements Callback {
    final VaccineMainFragment fragment;
    CommonVaccineCallback(VaccineMainFragment owner) {
        fragment = owner;
    }

    @Override
    public void onResponse(Call call, Response res) {
        if(res.isSuccessful()){

            AppUtils.logMessage("VaccineMainActivity",
                    "Get all common vaccine res: " +
                            (String) res.body());

            if (res.body() != null) {
                GetAllVaccineListResponse responseModel = new GetAllVaccineListResponse();
                responseModel = new Gson().fromJson((String) res.body(), GetAllVaccineListResponse.class);
                // A server-reported error is shown as a toast and ends processing, so neither the
                // adapter nor the notification check runs.
                if(responseModel.isError()){
                    ToastHelper.getInstance().show(fragment.getActivity(),responseModel.getMessage());
                    return;
                }
                else {
                    if (responseModel.Result != null) {

                        List commonList = new ArrayList();
                        for (int j = 0; j < responseModel.Result.VaccineList.size(); j++) {
                            commonList.add(new VaccineListModel(responseModel.Result.VaccineList.get(j).VaccineId,
                                    responseModel.Result.VaccineList.get(j).Vaccine));
                        }

                        // An empty common list leaves whatever adapter the list view already had.
                        if (!commonList.isEmpty()) {
                            VaccineExpandableAdapter mAdapter = new VaccineExpandableAdapter(
                                    fragment.memberId,
                                    fragment.birthDate,
                                    fragment.getActivity(),
                                    VaccineMainFragment.getAppContextOf(fragment), fragment.vaccineGroups,
                                    fragment.childMap, commonList);
                            fragment.expandableList.setAdapter(mAdapter);
                        }
                    }

                    // reminderSet may already be true from locally stored notifications, which
                    // loadVaccineData reads before the first request. The server is only asked
                    // when the flag is still false.
                    if (!fragment.reminderSet) {
                        CheckVaccineNotificationForMember modReq = new CheckVaccineNotificationForMember();
                        modReq.MemberId = fragment.memberId;
                        new AuthTokenManager(fragment.getContext(), (token, errorCode, errorMessage) -> checkMemberNotification(modReq, token, errorCode, errorMessage)).refreshToken();
                    }
                }

            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }

    /**
     * Runs from the token manager's callback and sends the request with the refreshed token. The
     * error code and message are not read here.
     */
    private void checkMemberNotification(CheckVaccineNotificationForMember modReq, String accessToken, int errorCode, String errorMessage) {
        Call<String> call = ApiClient.getClient("").getService("").getNotificationByMember(accessToken, modReq);
        call.enqueue(new MemberNotificationCallback(this));
    }
}
