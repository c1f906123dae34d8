/*
 * Fills the profile wizard's form from the server's profile details reply. After the loader is
 * hidden, the body is mapped with Gson into a response model. An error flag or a missing Result
 * ends with a toast; otherwise each field of Result is pushed into the wizard's views and state
 * through its static accessors, in an order that later steps rely on. The whole model is then
 * stored back on the wizard as JSON, and read-only mode is applied when the launching intent
 * carries an isKycVerified extra. A network failure hides the loader and shows a network error
 * toast.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.Model_SelectedQuestions;
import apps.driefcase.com.responsemodels.GetUserProfileDetailsResponseModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class ProfileDetailsCallback implements Callback  {


    final Create_Edit_Profile_Wizard_One wizard;

    ProfileDetailsCallback(Create_Edit_Profile_Wizard_One wizard) {
        this.wizard = wizard;
    }

       @Override
       public void onFailure(Call call, Throwable t) {
           LoaderManager.getInstance().hideLoader();
           ToastHelper.getInstance().showToast(wizard, wizard.getString(R.string.alert_network_error));
       }

       @Override
       public void onResponse(Call call, Response response) {

           LoaderManager.getInstance().hideLoader();
           // An unsuccessful HTTP status or an empty body leaves the form untouched and shows no
           // message.
           if (response.isSuccessful() && response.body()!= null) {
               AppUtils.logMessage("get profile details Res",(String)response.body());
               try {
                   GetUserProfileDetailsResponseModel getUserProfileDetailsResponseModel= new GetUserProfileDetailsResponseModel();
                   getUserProfileDetailsResponseModel= new Gson().fromJson(
                           (String)response.body(),GetUserProfileDetailsResponseModel.class);

                   if(getUserProfileDetailsResponseModel.isError()){
                       ToastHelper.getInstance().showToast(wizard, getUserProfileDetailsResponseModel.getMessage());
                   }else{
                       if(getUserProfileDetailsResponseModel.Result != null) {
                           Create_Edit_Profile_Wizard_One.getFirstNameField(wizard).setText(getUserProfileDetailsResponseModel.Result.FirstName);
                           Create_Edit_Profile_Wizard_One.getMiddleNameField(wizard).setText(getUserProfileDetailsResponseModel.Result.MiddleName);
                           // Each setSelection with the text length puts the cursor at the end of
                           // the filled text, so editing continues after the loaded value.
                           Create_Edit_Profile_Wizard_One.getFirstNameField(wizard).setSelection(Create_Edit_Profile_Wizard_One.getFirstNameField(wizard).getText().length());
                           Create_Edit_Profile_Wizard_One.getLastNameField(wizard).setText(getUserProfileDetailsResponseModel.Result.LastName);
                           Create_Edit_Profile_Wizard_One.getLastNameField(wizard).setSelection(Create_Edit_Profile_Wizard_One.getLastNameField(wizard).getText().length());
                           // The raw birth date is passed to the shared date reformatter with the
                           // source pattern dd/MM/yyyy and the display pattern dd-MMM-yyyy.
                           Create_Edit_Profile_Wizard_One.getDobField(wizard).setText(
                                   AppConstants.reformatDate(getUserProfileDetailsResponseModel.Result.BirthDate, "dd/MM/yyyy", "dd-MMM-yyyy"));


                           // Initials take the first character of the trimmed first and last
                           // names: "John" and "Smith" give "JS", "John" with a blank last name
                           // gives "J", and two blank names fall back to "You". A null name throws
                           // here, and the catch below then leaves all later fields unfilled.
                           String initials = "";
                           if (!getUserProfileDetailsResponseModel.Result.FirstName.trim().isEmpty()) {
                               initials += getUserProfileDetailsResponseModel.Result.FirstName.trim().charAt(0);
                           }
                           if (!getUserProfileDetailsResponseModel.Result.LastName.trim().isEmpty()) {
                               initials += getUserProfileDetailsResponseModel.Result.LastName.trim().charAt(0);
                           }
                           if (initials.isEmpty()) {
                               initials = "You";
                           }

                           Create_Edit_Profile_Wizard_One.getInitialsView(wizard).setText(initials);

                           Create_Edit_Profile_Wizard_One.setEmailVerified(wizard, getUserProfileDetailsResponseModel.Result.IsEmailVerified);
                           // This must run after the formatted date was set above, because it
                           // blanks that same field again when the raw BirthDate contains "1817".
                           if (getUserProfileDetailsResponseModel.Result.BirthDate.contains("1817"))
                               Create_Edit_Profile_Wizard_One.getDobField(wizard).setText("");

                           Create_Edit_Profile_Wizard_One.getAddressField(wizard).setText(getUserProfileDetailsResponseModel.Result.Address);
                           Create_Edit_Profile_Wizard_One.getAddressField(wizard).setSelection(Create_Edit_Profile_Wizard_One.getAddressField(wizard).getText().length());
                           // The raw pin code is kept on the wizard even when it is "0", while the
                           // visible field shows empty text for "0".
                           Create_Edit_Profile_Wizard_One.setPendingValue(wizard, getUserProfileDetailsResponseModel.Result.PinCode);
                           if (getUserProfileDetailsResponseModel.Result.PinCode.equals("0"))
                               Create_Edit_Profile_Wizard_One.getPinCodeField(wizard).setText("");
                           else
                               Create_Edit_Profile_Wizard_One.getPinCodeField(wizard).setText(getUserProfileDetailsResponseModel.Result.PinCode);
                           Create_Edit_Profile_Wizard_One.getPinCodeField(wizard).setSelection(Create_Edit_Profile_Wizard_One.getPinCodeField(wizard).getText().length());

                           // The mobile field shows the server number when it is non-empty and
                           // otherwise the number held by the application. Only a server-supplied
                           // number locks the field, so a user without one can still type it in.
                           String regMobileNumber = DriefCaseApplication.getMobileNumber();
                           if (getUserProfileDetailsResponseModel.Result.MobileNumber != null) {
                               if (getUserProfileDetailsResponseModel.Result.MobileNumber.isEmpty())
                                   Create_Edit_Profile_Wizard_One.getMobileField(wizard).setText(regMobileNumber);
                               else
                                   Create_Edit_Profile_Wizard_One.getMobileField(wizard).setText(getUserProfileDetailsResponseModel.Result.MobileNumber);
                           } else
                               Create_Edit_Profile_Wizard_One.getMobileField(wizard).setText(regMobileNumber);

                           if (getUserProfileDetailsResponseModel.Result.MobileNumber != null &&
                                   !getUserProfileDetailsResponseModel.Result.MobileNumber.isEmpty())
                               Create_Edit_Profile_Wizard_One.getMobileField(wizard).setEnabled(false);
                           Create_Edit_Profile_Wizard_One.getMobileField(wizard).setSelection(Create_Edit_Profile_Wizard_One.getMobileField(wizard).getText().length());

                           // A non-empty email is shown, remembered as the last verified address
                           // and locked; with no email the field stays editable and is not
                           // cleared.
                           if (getUserProfileDetailsResponseModel.Result.Email != null &&
                                   !getUserProfileDetailsResponseModel.Result.Email.isEmpty()) {
                               Create_Edit_Profile_Wizard_One.getEmailField(wizard).setText(getUserProfileDetailsResponseModel.Result.Email);
                               Create_Edit_Profile_Wizard_One.setLastVerifiedEmail(wizard, getUserProfileDetailsResponseModel.Result.Email);
                               Create_Edit_Profile_Wizard_One.getEmailField(wizard).setEnabled(false);
                           }

                           // Blood group 0 is skipped. Any other value is stored as text and is
                           // also used directly as the spinner position, so the numeric codes must
                           // match the spinner's item order: for example, 3 selects the fourth
                           // item.
                           if (getUserProfileDetailsResponseModel.Result.BloodGroup != 0) {
                               Create_Edit_Profile_Wizard_One.setBloodGroup(wizard, "" + getUserProfileDetailsResponseModel.Result.BloodGroup);
                               Create_Edit_Profile_Wizard_One.getBloodSpinner(wizard).setSelection(getUserProfileDetailsResponseModel.Result.BloodGroup);
                           }

                           // MstCityId is set without any check and replaces any city id that an
                           // earlier pin code lookup stored.
                           Create_Edit_Profile_Wizard_One.setCityId(wizard, getUserProfileDetailsResponseModel.Result.MstCityId);

                           // The gender text is matched ignoring case and maps to spinner
                           // positions: Male gives 1, Female gives 2, Transgender gives 3, and
                           // anything else, including empty text, gives 0. A null CTGender throws
                           // and stops the fill here.
                           String gender = getUserProfileDetailsResponseModel.Result.CTGender.trim();
                           if (gender.equalsIgnoreCase("Male")) {
                               Create_Edit_Profile_Wizard_One.getGenderSpinner(wizard).setSelection(1);
                           } else if (gender.equalsIgnoreCase("Female")) {
                               Create_Edit_Profile_Wizard_One.getGenderSpinner(wizard).setSelection(2);
                           } else if (gender.equalsIgnoreCase("Transgender")) {
                               Create_Edit_Profile_Wizard_One.getGenderSpinner(wizard).setSelection(3);
                           } else {
                               Create_Edit_Profile_Wizard_One.getGenderSpinner(wizard).setSelection(0);
                           }

                           // The wizard's question list is replaced with a fresh list only when
                           // the server returns questions, so an empty server list leaves any
                           // existing list as it is. Each entry copies only its SecurityQuestionId
                           // and Type.
                           if (!getUserProfileDetailsResponseModel.Result.SelectedSecurityQuestions.isEmpty()) {
                               Create_Edit_Profile_Wizard_One.setSecurityQuestions(wizard, new ArrayList<Model_SelectedQuestions>());
                               for (int i = 0; i < getUserProfileDetailsResponseModel.Result.SelectedSecurityQuestions.size(); i++) {
                                   Model_SelectedQuestions selectedQuestions = new Model_SelectedQuestions();
                                   selectedQuestions.setSecurityQuestionId(getUserProfileDetailsResponseModel.Result.SelectedSecurityQuestions.get(i).SecurityQuestionId);
                                   selectedQuestions.setType(getUserProfileDetailsResponseModel.Result.SelectedSecurityQuestions.get(i).Type);
                                   Create_Edit_Profile_Wizard_One.getSecurityQuestions(wizard).add(selectedQuestions);
                               }
                           }
                           Gson mapper = new Gson();
                           // The complete response model is serialized back to JSON and kept on
                           // the wizard.
                           Create_Edit_Profile_Wizard_One.setProfileResponseJson(wizard, mapper.toJson(getUserProfileDetailsResponseModel));
                           // Without the extra, read-only mode is left as it is; with the extra,
                           // its value decides, defaulting to false.
                           if (wizard.getIntent().hasExtra("isKycVerified"))
                               Create_Edit_Profile_Wizard_One.setReadOnlyMode(wizard, wizard.getIntent().getBooleanExtra("isKycVerified", false));
                       }else {
                           // Reached when the reply reports no error but carries no Result.
                           ToastHelper.getInstance().showToast(wizard, wizard.getString(R.string.Invalid));

                       }
                   }
               }catch(Exception e) {
                   // Any exception, including a null field inside Result, is only logged with its
                   // message, and the fields filled before it keep their new values.
                   AppUtils.logMessage("Exception", "Error: " + e.getMessage());
               }

           }
       }


}
