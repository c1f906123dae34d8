/*
 * Handles the reply from portalapp/get_member_list. A successful JSON body is turned into
 * MemberSelectionInfo entries. With more than one member the view shows a selection, and otherwise
 * the presenter moves straight to the ABHA address list. The list's last-updated date is saved per
 * user along the way. Failures and unsuccessful replies only hide the loader and log.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MemberListCallback implements Callback {
    final VerifyOtpPresenter presenter;
    final String userLabel;
    final GetMemberListRequest memberListRequest;
    final String userId;
    final String logTag;

    MemberListCallback(VerifyOtpPresenter presenter, String userLabel, GetMemberListRequest memberListRequest, String userId, String logTag) {
        this.presenter = presenter;
        this.userLabel = userLabel;
        this.memberListRequest = memberListRequest;
        this.userId = userId;
        this.logTag = logTag;
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        ProgressLoader.getInstance().hide();
        // No navigation or toast follows a failure, so the screen stays where it was.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userLabel, "portalapp/get_member_list", "", "", "", "", ""), this.logTag);
    }

    @Override
    public void onResponse(Call call, Response response) {
        ProgressLoader.getInstance().hide();
        String time = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userLabel, "portalapp/get_member_list", new Gson().toJson(this.memberListRequest), this.userId, String.valueOf(response.code()), (String) response.body(), time), this.logTag);
        // A non-2xx reply stops here, after the logging above.
        if (response.isSuccessful()) {
            try {
                AppUtils.logMessage("VerifyOtp", "Get Members List Response: " + ((String) response.body()));
                GetMemberListResponseModel getMemberListResponseModel = new Gson().fromJson((String) response.body(), GetMemberListResponseModel.class);
                // A server-flagged error shows its message and stops without navigating.
                if (getMemberListResponseModel.isError()) {
                    ToastHelper.getInstance().show((Activity) this.presenter.context, getMemberListResponseModel.getMessage());
                    return;
                }
                // A null Result leaves the screen unchanged.
                if (getMemberListResponseModel.Result != null) {
                    // The key is the app user id followed by the shared suffix, so each user keeps
                    // their own last-updated date.
                    DriefCaseApplication.writePrefString(DriefCaseApplication.getAppUserId() + AppConstants.memberDetailsDtmKey, getMemberListResponseModel.Result.LastUpdatedDate);
                    ArrayList arrayList = new ArrayList();
                    if (!getMemberListResponseModel.Result.MemberList.isEmpty()) {
                        for (int i = 0; i < getMemberListResponseModel.Result.MemberList.size(); i++) {
                            AppUtils.logMessage("Member", getMemberListResponseModel.Result.MemberList.get(i).FirstName + " deleted" + getMemberListResponseModel.Result.MemberList.get(i).IsDeleted);
                            MemberSelectionInfo memberSelectionInfo = new MemberSelectionInfo();
                            // A member with neither a first nor a last name is labelled as the
                            // user, with their mobile number in brackets.
                            if (getMemberListResponseModel.Result.MemberList.get(i).FirstName.isEmpty() && getMemberListResponseModel.Result.MemberList.get(i).LastName.isEmpty()) {
                                memberSelectionInfo.setName("You (" + getMemberListResponseModel.Result.MemberList.get(i).MobileNumber + ")");
                            } else {
                                // Names are joined with single spaces, so FirstName "A", an empty
                                // Middlename and LastName "B" become "A  B" with two spaces.
                                memberSelectionInfo.setName(getMemberListResponseModel.Result.MemberList.get(i).FirstName + " " + getMemberListResponseModel.Result.MemberList.get(i).Middlename + " " + getMemberListResponseModel.Result.MemberList.get(i).LastName);
                            }
                            memberSelectionInfo.setDetailId(getMemberListResponseModel.Result.MemberList.get(i).DetailId);
                            // A null birth date is stored as an empty string.
                            memberSelectionInfo.setBirthDate(getMemberListResponseModel.Result.MemberList.get(i).BirthDate == null ? "" : getMemberListResponseModel.Result.MemberList.get(i).BirthDate);
                            arrayList.add(memberSelectionInfo);
                        }
                    }
                    // Two or more members show the picker. Zero or one go straight to the address
                    // list with false.
                    if (arrayList.size() > 1) {
                        this.presenter.flowView.showMemberSelection(arrayList);
                    } else {
                        this.presenter.navigateToAbhaAddressList(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or field error still moves on to the address list, so the user is not
                // left on this screen.
                this.presenter.navigateToAbhaAddressList(false);
            }
        }
    }
}
