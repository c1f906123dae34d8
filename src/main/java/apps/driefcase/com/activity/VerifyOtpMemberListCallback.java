/*
 * Retrofit callback for the member-list request made after OTP verification. It hides the loader,
 * logs the call, and on a successful non-error response stores the list's last-updated date. It
 * then builds a selection list of members and checks whether the verified person's first name is
 * already among them. Based on that, the age taken from the verified date of birth and the
 * add-family-member mode, it opens the add-member-by-Aadhaar screen, opens the family-member list
 * screen, or shows a warning dialog that closes VerifyOtp. The chosen screen gets the profile
 * details read from VerifyOtp plus the built list as extras.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.MemberSelectionInfo;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;
import unnamed.MessageDialog;

class VerifyOtpMemberListCallback implements Callback {
    final VerifyOtp verifyOtp;
    final String sessionId;
    final GetMemberListRequest request;
    final String requestId;
    final String logStreamName;
    /**
     * Not used for any decision here; it is forwarded unchanged as an extra to whichever screen is
     * opened.
     */
    final boolean isMemberHasAbhaAddressLinkedInDfc;

    VerifyOtpMemberListCallback(VerifyOtp verifyOtp, String sessionId,
                       GetMemberListRequest request, String requestId, String logStreamName, boolean isMemberHasAbhaAddressLinkedInDfc) {
        this.verifyOtp = verifyOtp;
        this.sessionId = sessionId;
        this.request = request;
        this.requestId = requestId;
        this.logStreamName = logStreamName;
        this.isMemberHasAbhaAddressLinkedInDfc = isMemberHasAbhaAddressLinkedInDfc;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A network failure only hides the loader and logs blank fields; the user sees no message
        // and the screen stays open.
        LoaderManager.getInstance().hideLoader();
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", sessionId, "portalapp/get_member_list",
                "", "", "", "", ""), logStreamName);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Hidden first so that every later return or exception leaves the loader closed.
        LoaderManager.getInstance().hideLoader();

        String timeStamp = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", sessionId, "portalapp/get_member_list",
                new Gson().toJson(request), requestId, String.valueOf(response.code()),
                (String) response.body(), timeStamp), logStreamName);

        // Non-2xx responses fall through silently after logging.
        if (response.isSuccessful()) {
            try {
                AppUtils.logMessage("VerifyOtp", "Get Members List Response: " + (String) response.body());
                GetMemberListResponseModel getMemberListResponseModel = new GetMemberListResponseModel();
                getMemberListResponseModel = new Gson().fromJson((String) response.body(), GetMemberListResponseModel.class);

                // A server-reported error shows its message, and no preference is written and no
                // screen is opened.
                if (getMemberListResponseModel.isError()) {
                    ToastHelper.getInstance().showMessage((Activity)verifyOtp.context, getMemberListResponseModel.getMessage());

                } else if (getMemberListResponseModel.Result != null) {
                    // The key is the app user id followed by a constant suffix, so each signed-in
                    // user keeps a separate last-updated value.
                    DriefCaseApplication.writePrefString(DriefCaseApplication.getAppUserId()
                            +AppConstants.memberDetailsDtmKey, getMemberListResponseModel.Result.LastUpdatedDate);
                    ArrayList<MemberSelectionInfo> memberList = new ArrayList<>();

                    // Compared by first name only, ignoring case; two people sharing a first name
                    // count as a match.
                    boolean isUserPresentInMemberList = false;
                    if (!getMemberListResponseModel.Result.MemberList.isEmpty()) {
                        for (int i = 0; i < getMemberListResponseModel.Result.MemberList.size(); i++) {
                            AppUtils.logMessage("Member", getMemberListResponseModel.Result.MemberList.get(i).FirstName
                                    + " deleted" + getMemberListResponseModel.Result.MemberList.get(i).IsDeleted );

                            MemberSelectionInfo model = new MemberSelectionInfo();

                            // A member with blank first and last names is shown by mobile number,
                            // for example "You (M)" for number M; a null name would throw and end
                            // in the outer catch with no navigation.
                            if (getMemberListResponseModel.Result.MemberList.get(i).FirstName.isEmpty() &&
                                    getMemberListResponseModel.Result.MemberList.get(i).LastName.isEmpty()) {
                                model.setName("You (" + getMemberListResponseModel.Result.MemberList.get(i).MobileNumber + ")");
                            } else {
                                // Parts are joined with single spaces, so first "A", empty middle
                                // and last "B" give "A  B".
                                model.setName(getMemberListResponseModel.Result.MemberList.get(i).FirstName
                                        + " " + getMemberListResponseModel.Result.MemberList.get(i).Middlename
                                        + " " + getMemberListResponseModel.Result.MemberList.get(i).LastName);
                            }
                            // The member's DetailId is copied unchanged as the selection's id.
                            model.setDetailId(getMemberListResponseModel.Result.MemberList.get(i).DetailId);
                            // A null birth date is stored as an empty string.
                            model.setBirthDate(getMemberListResponseModel.Result.MemberList.get(i).BirthDate == null ?
                                    "" : getMemberListResponseModel.Result.MemberList.get(i).BirthDate);
                            memberList.add(model);

                            // Only after the last real member, and only for a non-family-member
                            // login, an "add family member" row with an empty detail id is
                            // appended; an empty member list gets no such row because the loop
                            // never runs.
                            if (i == (getMemberListResponseModel.Result.MemberList.size() - 1)) {
                                if (!DriefCaseApplication.isFamilyMemberLogin()) {
                                    model = new MemberSelectionInfo();
                                    model.setName(verifyOtp.getString(R.string.add_family_member));
                                    model.setDetailId("");
                                    memberList.add(model);
                                }
                            }

                            if (VerifyOtp.getFirstName(verifyOtp).equalsIgnoreCase(getMemberListResponseModel.Result.MemberList.get(i).FirstName)) {
                                isUserPresentInMemberList = true;
                            }
                        }
                    }

                    // The profile response held by VerifyOtp is stored on the application before
                    // the routing decision.
                    DriefCaseApplication.setPhrProfileResponse(VerifyOtp.getProfileResponse(verifyOtp));
                    // Defaults to 18, so a missing or unparseable date of birth is treated as an
                    // adult.
                    int age = 18;
                    try {
                        Date date = DateUtils.parseDate(VerifyOtp.getDateOfBirth(verifyOtp), "yyyy-MM-dd");

                        age = AppUtils.calculateAge(date);
                    } catch (Exception e) {
                        AppUtils.logMessage("VerifyOtp", "Exception: " + e.getMessage());
                    }

                    Intent intent = null;
                    // Example: in add-family-member mode with date of birth "2010-05-01", age is
                    // under 18; if no member shares the first name, a primary login opens
                    // AddFamilyMemberUsingAadhaar and a family-member login gets the warning
                    // dialog. If a member does share the first name, the family-member list screen
                    // opens instead.
                    if ((VerifyOtp.isAddFamilyMember(verifyOtp) || age < 18)
                            && !isUserPresentInMemberList) {
                        if (DriefCaseApplication.isFamilyMemberLogin()) {
                            String msg;
                            msg = verifyOtp.context.getString(R.string.family_member_warning_without_mobile);

                            // Either dialog button finishes VerifyOtp through FinishCallback; the
                            // intent stays null, so nothing is launched here.
                            MessageDialog messageDialog = new MessageDialog(verifyOtp.context, msg, new FinishCallback(this));
                            messageDialog.show();

                        } else {
                            intent = new Intent(verifyOtp.context, AddFamilyMemberUsingAadhaar.class);
                        }
                    } else {
                        intent = new Intent(verifyOtp.context, FamilyMemberListActivity.class);
                    }

                    if (intent != null) {
                        intent.putExtra("firstName", VerifyOtp.getFirstName(verifyOtp));
                        intent.putExtra("middleName", VerifyOtp.getMiddleName(verifyOtp));
                        intent.putExtra("lastName", VerifyOtp.getLastName(verifyOtp));
                        intent.putExtra("address", VerifyOtp.getAddress(verifyOtp));
                        intent.putExtra("pinCode", VerifyOtp.getPinCode(verifyOtp));
                        intent.putExtra("gender", VerifyOtp.getGender(verifyOtp));
                        intent.putExtra("dateOfBirth", VerifyOtp.getDateOfBirth(verifyOtp));
                        intent.putExtra("abhaResponse", true);
                        intent.putExtra("dfcMemberList", memberList);
                        // "otpToken" carries VerifyOtp's session id while the "sessionId" extra
                        // carries its transaction id; a receiving screen reads them under these
                        // keys.
                        intent.putExtra("otpToken", VerifyOtp.getSessionId(verifyOtp));
                        intent.putExtra("isMemberHasAbhaAddressLinkedInDfc", isMemberHasAbhaAddressLinkedInDfc);
                        intent.putExtra("healthIdNumber", VerifyOtp.getAbhaNumberValue(verifyOtp));
                        intent.putExtra("mobileNumber", VerifyOtp.getMobileNumber(verifyOtp));
                        intent.putExtra("sessionId", VerifyOtp.getTransactionId(verifyOtp));
                        intent.putExtra("lastFiveDigitsOfAadhaar", VerifyOtp.getLastFiveAadhaarDigits(verifyOtp));
                        verifyOtp.startActivity(intent);
                        // Finishing right after starting removes VerifyOtp from the back stack, so
                        // back does not return to OTP entry.
                        verifyOtp.finish();
                    }
                }
            } catch (Exception e) {
                // Any parsing or building error is only printed; the loader is already hidden, and
                // the user stays on VerifyOtp with no message.
                e.printStackTrace();
            }
        }
    }
}
