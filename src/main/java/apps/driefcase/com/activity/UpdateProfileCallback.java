/*
 * Handles the server reply after the profile wizard saves user details. On success with IsError
 * false, it clears the app's text files and copies the trimmed names, plus the request's pin code
 * when set, into application-wide state. It then pushes a profile map to the analytics client and
 * shows the reply's Message in a dialog. When the wizard reports a missing name, it also logs a
 * completed-registration event, builds a name-only update request and refreshes the auth token;
 * the token callback then hands that request and the new token to the wizard to send.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.requestmodels.UpdateUserProfileDetailsRequestModel;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import com.facebook.appevents.AppEventsLogger;
import unnamed.ToastHelper;

class UpdateProfileCallback implements Callback {

    final Create_Edit_Profile_Wizard_One wizard;

    /**
     * The request that was sent; only its Pincode is read after a successful save.
     */
    final UpdateUserProfileDetailsRequestModel requestModel;

    UpdateProfileCallback(Create_Edit_Profile_Wizard_One wizard, UpdateUserProfileDetailsRequestModel requestModel) {
        this.wizard = wizard;
        this.requestModel=requestModel;
    }

        /**
         * Only the captured request model and the new token are used. The error code and message are ignored.
         */
        private void forwardResult(UpdateProfileRequestModel requestModel, String authToken, int errorCode, String errorMessage) {
            Create_Edit_Profile_Wizard_One.triggerUpdateUserProfile(wizard, authToken, requestModel);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            JSONObject responseJson;
            if (response.isSuccessful() && response.body() != null) {

                try {
                    AppUtils.logMessage("Create_Edit_Profile_Wizard_One", "Update profile Response:- " + (String) response.body());
                    responseJson = new JSONObject((String) response.body());
                    if (responseJson.has("IsError")) {
                        // IsError true shows Message only when that key exists, and a reply with
                        // no IsError key does nothing at all.
                        if (responseJson.getBoolean("IsError")) {
                            if (responseJson.has("Message")) {
                                ToastHelper.getInstance().showToast(wizard, responseJson.getString("Message"));
                            }
                        } else {
                            AppUtils.deleteTextFiles(wizard);
                            DriefCaseApplication.setFirstName(Create_Edit_Profile_Wizard_One.getFirstNameField(wizard).getText().toString().trim());
                            DriefCaseApplication.setLastName(Create_Edit_Profile_Wizard_One.getLastNameField(wizard).getText().toString().trim());
                            // The three names are joined by spaces and runs of whitespace are
                            // collapsed, so "John", an empty middle name and "Smith" become "John
                            // Smith" rather than a name with a double space.
                            DriefCaseApplication.setMemberFullName((Create_Edit_Profile_Wizard_One.getFirstNameField(wizard).getText().toString().trim() + " " +
                                            Create_Edit_Profile_Wizard_One.getMiddleNameField(wizard).getText().toString().trim() + " " +
                                            Create_Edit_Profile_Wizard_One.getLastNameField(wizard).getText().toString().trim())
                                    .replaceAll("\\s+", " ").trim());

                            String mainUserPin = requestModel.Pincode;
                            // The pin code is stored unless it is null or the literal text "null".
                            if (mainUserPin != null && !mainUserPin.equalsIgnoreCase("null")) {
                                DriefCaseApplication.setMainUserPin(requestModel.Pincode);
                            }
                            // The event logging has its own try, so a logging failure is only
                            // logged and does not skip the token refresh and the name-only update
                            // that follow.
                            if (Create_Edit_Profile_Wizard_One.isNameMissing(wizard)) {
                                try {
                                    AppEventsLogger.newLogger(wizard).logEvent("fb_mobile_complete_registration");
                                } catch (Exception e) {
                                    AppUtils.logMessage(getClass().getSimpleName(), "FB AppEventsLogger: EVENT_NAME_COMPLETED_REGISTRATION error:" + e.getMessage());
                                }

                                UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
                                updateProfileRequestModel.setUserId(DriefCaseApplication.getAppUserId());
                                updateProfileRequestModel.setFirstName(Create_Edit_Profile_Wizard_One.getFirstNameField(wizard).getText().toString().trim());
                                updateProfileRequestModel.setMiddlename(Create_Edit_Profile_Wizard_One.getMiddleNameField(wizard).getText().toString().trim());
                                updateProfileRequestModel.setLastName(Create_Edit_Profile_Wizard_One.getLastNameField(wizard).getText().toString().trim());
                                // The lambda captures the name-only request so that the token the
                                // manager reports is paired with it; the wizard sends the request,
                                // not this callback.
                                AuthTokenManager authTokenManager = new AuthTokenManager(wizard, (authToken, errorCode, errorMessage) -> forwardResult(updateProfileRequestModel, authToken, errorCode, errorMessage));
                                authTokenManager.refreshToken();
                            }

                            String mobileNumber = "+91"+Create_Edit_Profile_Wizard_One.getMobileField(wizard).getText().toString().trim();

                            // Age is derived from the wizard's birthDate field, which is also sent
                            // below as DOB.
                            int age = AppUtils.calculateAge(wizard.birthDate);

                            // Updating profile details
                            HashMap<String, Object> cleverTapMap = new HashMap();
                            cleverTapMap.put("Name", Create_Edit_Profile_Wizard_One.getFirstNameField(wizard).getText().toString() + " " + Create_Edit_Profile_Wizard_One.getLastNameField(wizard).getText().toString().trim());
                            cleverTapMap.put("Identity", "");
                            cleverTapMap.put("Email", Create_Edit_Profile_Wizard_One.getEmailField(wizard).getText().toString().trim());
                            cleverTapMap.put("Phone", mobileNumber);
                            // Gender is found by comparing the spinner's selected text with
                            // entries 1 and 2 of gender_array, giving M or F; any other selection
                            // gives T.
                            if (Create_Edit_Profile_Wizard_One.getGenderSpinner(wizard).getSelectedItem().toString().equalsIgnoreCase(wizard.getResources().getStringArray(R.array.gender_array)[1]))
                                cleverTapMap.put("Gender", "M");
                            else if (Create_Edit_Profile_Wizard_One.getGenderSpinner(wizard).getSelectedItem().toString().equalsIgnoreCase(wizard.getResources().getStringArray(R.array.gender_array)[2]))
                                cleverTapMap.put("Gender", "F");
                            else
                                cleverTapMap.put("Gender", "T");
                            cleverTapMap.put("Employed", "");
                            cleverTapMap.put("Education", "Not Applicable");
                            cleverTapMap.put("Married", "N");
                            cleverTapMap.put("DOB", wizard.birthDate);
                            cleverTapMap.put("Age", age);
                            cleverTapMap.put("Phone", DriefCaseApplication.getMobileNumber());
                            // The map is sent through the analytics client held by the wizard.
                            Create_Edit_Profile_Wizard_One.getCleverTapApi(wizard).pushProfile(cleverTapMap);

                            // The success dialog comes after the analytics push. A missing Message
                            // key throws and is caught below, so in that case no dialog appears.
                            wizard.showAlertDialog(wizard, responseJson.getString("Message"));
                        }
                    }
                } catch (Exception exc) {
                    // Any failure in the success path is only logged, and any steps already done,
                    // such as the saved names, stay in place.
                    AppUtils.logMessage("Exception", "Error: " + exc.getMessage());
                }
            }
        }
}
