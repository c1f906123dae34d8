/*
 * Handles the response to a request for the ABHA addresses linked to the selected family member,
 * and decides where the user goes next. The JSON body is parsed into address and health-ID-number
 * pairs. An entry with both values non-empty counts as a KYC match, and one with only an address
 * counts as non-KYC. A match marks the login session and opens AppNavigationActivity. A non-KYC
 * result opens either a KYC prompt answered by KycPromptListener or a bottom-sheet list of
 * addresses. Otherwise, and on network failure, control goes back to the activity's profile-update
 * or mismatch callbacks. State is shared through FamilyMemberListActivity's static accessors.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.AbhaAddressWithName;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.LoaderManager;
import unnamed.PermissionDialog;
import unnamed.SelectNumberOrAddressDialogAdapter;
import unnamed.ToastHelper;

class HealthIdListCallback implements Callback {
    final FamilyMemberListActivity owner;
    /**
     * Chooses between the adult and non-adult profile-update callbacks, and is passed on to the
     * list adapter and the mismatch dialog.
     */
    final boolean isAdult;

    HealthIdListCallback(FamilyMemberListActivity owner, boolean isAdult) {
        this.owner = owner;
        this.isAdult = isAdult;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A network failure takes the same profile-update path as a response with no usable
        // address when the selected member is the owner and the login is not by ABHA number.
        if (isAdult) {
            FamilyMemberListActivity.updateProfileForAdultCallback(owner, false, false);
        } else {
            FamilyMemberListActivity.updateProfileCallback(owner, false);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        ArrayList<AbhaAddressWithName> abhaAddressList = new ArrayList<>();

        AppUtils.logMessage("FamilyMemberListActivity", "getHealthIdList Resp: " + (String) response.body());
        // These three flags alone choose the branch after parsing. Any early exit or exception
        // leaves the flags as they were, and a flag left false sends control to the no-match
        // branch.
        boolean isMatchFound = false;
        boolean nonKycFound = false;
        boolean showDuplicateAadharMessage = false;

        // A failed call or a null body skips parsing entirely, so every flag stays false.
        if (response.isSuccessful() && response.body() != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) response.body());
                if (jsonObject.has("error")) {
                    // Android's org.json returns the text "null" for a JSON null, so only a real
                    // error value is toasted. Even then the flags stay false and the no-match
                    // branch still runs after the toast.
                    if (!jsonObject.getString("error").equalsIgnoreCase("null")) {
                        ToastHelper.getInstance().show((Activity) FamilyMemberListActivity.getContext(owner), jsonObject.getString("error"));
                    } else {
                        if (jsonObject.has("abhaAddressList")) {
                            List<AbhaAddressDetails> abhaAddressDetailsList = new ArrayList<>();
                            // A null list leaves abhaAddressDetailsList empty, so no flag is set.
                            if (!jsonObject.getString("abhaAddressList").equalsIgnoreCase("null")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("abhaAddressList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject abhaAddressJson = jsonArray.getJSONObject(i);
                                    AbhaAddressDetails abhaAddressDetails = new AbhaAddressDetails();
                                    // A missing "abhaAddress" or "healthIDNumber" key throws and
                                    // jumps to the catch before any flag is set, which discards
                                    // entries already parsed.
                                    abhaAddressDetails.setAbhaAddress(abhaAddressJson.getString("abhaAddress"));
                                    abhaAddressDetails.setHealthIDNumber(abhaAddressJson.getString("healthIDNumber"));
                                    abhaAddressDetailsList.add(abhaAddressDetails);
                                }
                            }

                            if (!abhaAddressDetailsList.isEmpty()) {
                                if (abhaAddressDetailsList.size() != 1) {
                                    // Only this multi-entry path fills abhaAddressList for the
                                    // bottom sheet. It does not store an address on the activity.
                                    showDuplicateAadharMessage = true;
                                    for (int i = 0; i < abhaAddressDetailsList.size(); i++) {
                                        AbhaAddressWithName abhaAddressWithName = new AbhaAddressWithName();
                                        abhaAddressWithName.setAbhaAddress(abhaAddressDetailsList.get(i).getAbhaAddress());
                                        // Each entry sets one flag. For example, with two entries,
                                        // one with a health ID number and one without, both flags
                                        // become true, and the match wins below.
                                        if (!abhaAddressDetailsList.get(i).getAbhaAddress().isEmpty() &&
                                                !abhaAddressDetailsList.get(i).getHealthIDNumber().isEmpty()) {
                                            isMatchFound = true;
                                        } else {
                                            nonKycFound = true;
                                        }
                                        abhaAddressList.add(abhaAddressWithName);
                                    }
                                } else {
                                    // A single entry with an empty address sets neither flag and
                                    // falls through to the no-match branch. The address stored
                                    // here is shown in the KYC prompt and later read by
                                    // KycPromptListener.
                                    if (!abhaAddressDetailsList.get(0).getAbhaAddress().isEmpty()
                                            && !abhaAddressDetailsList.get(0).getHealthIDNumber().isEmpty()) {
                                        isMatchFound = true;
                                        FamilyMemberListActivity.setAbhaAddress(owner, abhaAddressDetailsList.get(0).getAbhaAddress());
                                    } else if (!abhaAddressDetailsList.get(0).getAbhaAddress().isEmpty()
                                            && abhaAddressDetailsList.get(0).getHealthIDNumber().isEmpty()) {
                                        nonKycFound = true;
                                        FamilyMemberListActivity.setAbhaAddress(owner, abhaAddressDetailsList.get(0).getAbhaAddress());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A match is checked first, so a list that holds any KYC entry navigates away and never
        // shows the bottom sheet.
        if (isMatchFound) {
            try {
                // A failure writing these values is only logged, and navigation still happens.
                DriefCaseApplication.setDocumentDisabled(true);
                DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            DriefCaseApplication.setItemList(null);
            owner.startActivity(new Intent(FamilyMemberListActivity.getContext(owner), AppNavigationActivity.class)
                    .putExtra("DontShowReview", true));
            // Returning here keeps the non-KYC and no-match dialogs from also appearing.
            return;
        }

        if (nonKycFound) {
            // A single non-KYC entry gets a confirm or cancel prompt. Several entries, all
            // non-KYC, get a list to choose from instead.
            if (!showDuplicateAadharMessage) {
                String message = "We have found non-KYC Abha Address linked to this account. Please complete the KYC for the ABHA address: "
                        + FamilyMemberListActivity.getAbhaAddress(owner);
                PermissionDialog dialog = new PermissionDialog(
                        FamilyMemberListActivity.getContext(owner),
                        new KycPromptListener(this),
                        owner.getString(R.string.complete_kyc),
                        message,
                        owner.getString(R.string.ok),
                        owner.getString(R.string.cancel));
                dialog.show();
            } else {
                // The loader is hidden before the sheet is shown.
                LoaderManager.getInstance().hide();
                // Any bottom sheet stored earlier on the activity is replaced. The lines below
                // reach the new one through getDialog.
                FamilyMemberListActivity.setDialog(owner, new BottomSheetDialog(FamilyMemberListActivity.getContext(owner)));
                FamilyMemberListActivity.getDialog(owner).setContentView(R.layout.show_member_list);
                TextView tvTitle = FamilyMemberListActivity.getDialog(owner).findViewById(R.id.tvTitle);
                tvTitle.setText("Select your ABHA address for linking ABHA number");
                RecyclerView rvAbhaAddressList = FamilyMemberListActivity.getDialog(owner).findViewById(R.id.rv_abha_address_list);
                SelectNumberOrAddressDialogAdapter selectNumberOrAddressDialogAdapter = new SelectNumberOrAddressDialogAdapter(
                        FamilyMemberListActivity.getContext(owner),
                        abhaAddressList,
                        false,
                        owner,
                        isAdult);
                rvAbhaAddressList.setLayoutManager(new LinearLayoutManager(FamilyMemberListActivity.getContext(owner)));
                rvAbhaAddressList.setAdapter(selectNumberOrAddressDialogAdapter);
                FamilyMemberListActivity.getDialog(owner).show();
            }
        } else {
            // No match and no non-KYC entry. Only a selected name containing the substring "You"
            // goes on. Any other name gets the parent-account mismatch message.
            if (!FamilyMemberListActivity.getSelectedMemberName(owner).contains("You")) {
                FamilyMemberListActivity.showUpdateProfileDialogCallback(owner, owner.getString(R.string.Aadhar_details_are_not_matching_with_parent_account), isAdult, false);
            } else {
                // An ABHA-number login gets the ABHA list. Other logins fall back to the same
                // profile update used on network failure.
                if (FamilyMemberListActivity.isAbhaNumberLogin(owner)) {
                    FamilyMemberListActivity.showAbhaListCallback(owner, isAdult);
                } else {
                    if (isAdult) {
                        FamilyMemberListActivity.updateProfileForAdultCallback(owner, false, false);
                    } else {
                        FamilyMemberListActivity.updateProfileCallback(owner, false);
                    }
                }
            }
        }
    }
}
