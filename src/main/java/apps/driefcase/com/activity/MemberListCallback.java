/*
 * Turns the member-list reply into a selection list and opens FamilyMemberListActivity with it. A
 * successful body is first checked for IsError. When that is false, Gson parses the body and the
 * list's last-updated date is stored in preferences. Each member becomes a MemberSelectionInfo
 * with a display name, detail id and birth date, and primary users get a trailing add-member
 * entry. The code then stops the activity's profile thread, settles the gender code and copies the
 * activity's profile, address and session values into intent extras. Transport failures,
 * unsuccessful codes and parse errors show a generic error toast, while an IsError reply shows the
 * server's Message.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.MemberSelectionInfo;
import unnamed.ToastHelper;
import com.google.gson.Gson;

class MemberListCallback implements Callback<String> {
    final AbhaAddressListActivity activity;

    MemberListCallback(AbhaAddressListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        ToastHelper.getInstance().show((Activity) AbhaAddressListActivity.getContext(activity), activity.getString(R.string.something_went_wrong));
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful()) {
            AppUtils.logMessage("AbhaAddressListActivity", "Get member list response: " + response.body());
            // A successful reply with a null body does nothing at all, not even a toast.
            if (response.body() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // A JSON object with no IsError key is ignored silently; when IsError is true,
                    // the server's Message is toasted.
                    if (jsonObject.has("IsError")) {
                        if (!jsonObject.getBoolean("IsError")) {
                            GetMemberListResponseModel responseModel = new Gson().fromJson(response.body(), GetMemberListResponseModel.class);
                            if (responseModel.Result != null) {
                                // The key is per user: the app user id followed by the
                                // member-details suffix, so each account keeps its own
                                // last-updated date.
                                DriefCaseApplication.writePrefString(DriefCaseApplication.getAppUserId()+ AppConstants.memberDetailsDtmKey,responseModel.Result.LastUpdatedDate);
                                ArrayList<MemberSelectionInfo> localMemberList = new ArrayList<>();
                                // With an empty member list no entries are built, so the
                                // add-member entry is not added either and an empty list is passed
                                // on.
                                if(!responseModel.Result.MemberList.isEmpty()){
                                    for (int i = 0; i < responseModel.Result.MemberList.size(); i++) {
                                        AppUtils.logMessage("Member", responseModel.Result.MemberList.get(i).FirstName + " deleted" + responseModel.Result.MemberList.get(i).IsDeleted);
                                        MemberSelectionInfo info = new MemberSelectionInfo();
                                        // Members whose first and last names are both empty are
                                        // shown by mobile number, so a mobile of 12345 becomes You
                                        // (12345); the middle name is not checked here.
                                        if (responseModel.Result.MemberList.get(i).FirstName.isEmpty() && responseModel.Result.MemberList.get(i).LastName.isEmpty()) {
                                            String mobileNo = responseModel.Result.MemberList.get(i).MobileNumber;
                                            info.setName("You (" + mobileNo + ")");
                                        } else {
                                            String firstName = responseModel.Result.MemberList.get(i).FirstName;
                                            String middleName = responseModel.Result.MemberList.get(i).Middlename;
                                            String lastName = responseModel.Result.MemberList.get(i).LastName;
                                            // Collapsing whitespace removes the gap left by an
                                            // empty middle name: First, empty, Last gives First
                                            // Last and then First Last; a trailing space remains
                                            // when the last name is empty.
                                            String concatenatedName = (firstName + " " + middleName + " " + lastName).replaceAll("\\s+", " ");
                                            info.setName(concatenatedName);
                                        }
                                        info.setDetailId(responseModel.Result.MemberList.get(i).DetailId);
                                        // A null birth date is stored as an empty string, so the
                                        // entry never holds null here.
                                        info.setBirthDate(responseModel.Result.MemberList.get(i).BirthDate == null ? "" : responseModel.Result.MemberList.get(i).BirthDate);
                                        localMemberList.add(info);

                                        // Primary users get an extra "add family member" entry at the end
                                        if (i == responseModel.Result.MemberList.size() - 1 && !DriefCaseApplication.isFamilyMemberLogin()) {
                                            MemberSelectionInfo addMemberEntry = new MemberSelectionInfo();
                                            addMemberEntry.setName(activity.getString(R.string.add_family_member));
                                            addMemberEntry.setDetailId("");
                                            localMemberList.add(addMemberEntry);
                                        }
                                    }
                                }

                                // The activity's profile thread is interrupted before navigating;
                                // a failure here is only logged, so navigation still happens.
                                try {
                                    if (AbhaAddressListActivity.getProfileThread(activity) != null) {
                                        AbhaAddressListActivity.getProfileThread(activity).interrupt();
                                    }
                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                }

                                // Outside the minor flow, the gender comes from the spinner's
                                // selected text. It is matched case-insensitively against entries
                                // 1 to 3 of gender_array, which map to M, F and T. With no match,
                                // such as entry 0, the gender is left unchanged.
                                if (!AbhaAddressListActivity.isMinorFlow(activity)) {
                                    if (AbhaAddressListActivity.getGenderSpinner(activity).getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getStringArray(R.array.gender_array)[1])) {
                                        AbhaAddressListActivity.setGender(activity, "M");
                                    } else if (AbhaAddressListActivity.getGenderSpinner(activity).getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getStringArray(R.array.gender_array)[2])) {
                                        AbhaAddressListActivity.setGender(activity, "F");
                                    } else if (AbhaAddressListActivity.getGenderSpinner(activity).getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getStringArray(R.array.gender_array)[3])) {
                                        AbhaAddressListActivity.setGender(activity, "T");
                                    }
                                } else {
                                    // In the minor flow, the stored gender code is reused only
                                    // when it is M, F or T in any letter case, and it is stored in
                                    // upper case; any other code leaves the gender unchanged.
                                    if (AbhaAddressListActivity.getGenderCode(activity).equalsIgnoreCase("M")) {
                                        AbhaAddressListActivity.setGender(activity, "M");
                                    } else if (AbhaAddressListActivity.getGenderCode(activity).equalsIgnoreCase("F")) {
                                        AbhaAddressListActivity.setGender(activity, "F");
                                    } else if (AbhaAddressListActivity.getGenderCode(activity).equalsIgnoreCase("T")) {
                                        AbhaAddressListActivity.setGender(activity, "T");
                                    }
                                }

                                // Several extras reuse the same source: isMemberHasAbhaAddress and
                                // abhaResponse both carry the minor-flow flag, isAadhaarFlow
                                // carries the profile-loaded flag, and isUserMinor is always true.
                                // The district and state codes are sent as strings.
                                Intent i = new Intent(AbhaAddressListActivity.getContext(activity), FamilyMemberListActivity.class);
                                i.putExtra("isMemberHasAbhaAddress", AbhaAddressListActivity.isMinorFlow(activity));
                                i.putExtra("firstName", AbhaAddressListActivity.getFirstName(activity));
                                i.putExtra("middleName", AbhaAddressListActivity.getMiddleName(activity));
                                i.putExtra("lastName", AbhaAddressListActivity.getLastName(activity));
                                i.putExtra("pinCode", AbhaAddressListActivity.getPinCode(activity));
                                i.putExtra("districtCode", String.valueOf(AbhaAddressListActivity.getDistrictCode(activity)));
                                i.putExtra("stateCode", String.valueOf(AbhaAddressListActivity.getStateCode(activity)));
                                i.putExtra("districtName", AbhaAddressListActivity.getDistrictName(activity));
                                i.putExtra("stateName", AbhaAddressListActivity.getStateName(activity));
                                i.putExtra("dateOfBirth", AbhaAddressListActivity.getDobIso(activity));
                                i.putExtra("gender", AbhaAddressListActivity.getGender(activity));
                                i.putExtra("abhaResponse", AbhaAddressListActivity.isMinorFlow(activity));
                                i.putExtra("dfcMemberList", localMemberList);
                                i.putExtra("otpToken", AbhaAddressListActivity.getOtpToken(activity));
                                i.putExtra("memberAbhaAddress", AbhaAddressListActivity.getHealthId(activity));
                                i.putExtra("sessionId", AbhaAddressListActivity.getSessionId(activity));
                                i.putExtra("isUserMinor", true);
                                i.putExtra("createAbhaAddressAfterLogin", AbhaAddressListActivity.isCreateAfterLogin(activity));
                                i.putExtra("address", AbhaAddressListActivity.getAddress(activity));
                                i.putExtra("mobileNumber", AbhaAddressListActivity.getMobileNumber(activity));
                                i.putExtra("isAadhaarFlow", AbhaAddressListActivity.isProfileLoaded(activity));
                                i.putExtra("healthIdNumber", AbhaAddressListActivity.getHealthIdNumber(activity));
                                i.putExtra("isParentSelectedInPartialFlow", AbhaAddressListActivity.isParentSelected(activity));
                                activity.startActivity(i);
                            }
                        } else {
                            ToastHelper.getInstance().show((Activity) AbhaAddressListActivity.getContext(activity), jsonObject.getString("Message"));
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or Gson error ends here, including a null pointer from a missing
                    // field such as a name or the member list, and produces a logged message and
                    // the generic error toast.
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    ToastHelper.getInstance().show((Activity) AbhaAddressListActivity.getContext(activity), activity.getString(R.string.something_went_wrong));
                }
            }
        } else
            ToastHelper.getInstance().show((Activity) AbhaAddressListActivity.getContext(activity), activity.getString(R.string.something_went_wrong));
    }
}
