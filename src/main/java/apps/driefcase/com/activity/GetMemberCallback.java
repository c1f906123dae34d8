/*
 * Fills the edit-member form from the member-details response. After the loader is hidden, a
 * successful non-null body is checked for IsError and then parsed into
 * GetMemberDetailsResponseModel. Its Result fills the name, email, mobile, birth date,
 * relationship, email-verified flag, blood group, initials and gender. It also stores the original
 * email and mobile on the owner. Finally the fields may be locked from the isKycVerified intent
 * extra, and relationships are loaded. An exception at any step is logged and leaves the form
 * filled only up to that point.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.responsemodels.GetMemberDetailsResponseModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import com.google.gson.Gson;

class GetMemberCallback implements Callback<String> {

    private final AddEditMember owner;

    GetMemberCallback(AddEditMember owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("AddEditMember", "Get member details Res:" + response.body());
            if (response.body() != null) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    if (json.has("IsError")) {
                        boolean iserror = json.getBoolean("IsError");
                        if (iserror) {
                            if (json.has("Message")) {
                                ToastHelper.getInstance().showMessage(owner, json.getString("Message"));
                            }
                        } else {
                            GetMemberDetailsResponseModel responseModel = new Gson().fromJson(response.body(), GetMemberDetailsResponseModel.class);
                            if (responseModel.Result != null) {

                                owner.getFirstNameInput().setText(responseModel.Result.FirstName);
                                owner.getMiddleNameInput().setText(responseModel.Result.MiddleName);
                                // The cursor moves to the end of the text for the first name, last
                                // name, email and mobile, but not for the middle name.
                                owner.getFirstNameInput().setSelection(owner.getFirstNameInput().getText().length());

                                owner.getLastNameInput().setText(responseModel.Result.LastName);
                                owner.getLastNameInput().setSelection(owner.getLastNameInput().getText().length());

                                owner.getEmailInput().setText(responseModel.Result.Email);
                                // The original email is kept so that VerifyOtpCallback can tell
                                // whether the user changed it; only a changed, non-empty email
                                // triggers the existence check.
                                owner.setOriginalEmail(responseModel.Result.Email);
                                owner.getEmailInput().setSelection(owner.getEmailInput().getText().length());

                                owner.getMobileInput().setText(responseModel.Result.MobileNumber);
                                owner.setOriginalMobile(responseModel.Result.MobileNumber);
                                owner.getMobileInput().setSelection(owner.getMobileInput().getText().length());

                                // The server's dd/MM/yyyy date is converted to the dd-MMM-yyyy
                                // form that BirthDatePickerListener also writes, for example
                                // 07/03/1990 becomes 07-Mar-1990.
                                owner.getDobView().setText(AppConstants.reformatDate(responseModel.Result.BirthDate, "dd/MM/yyyy", "dd-MMM-yyyy"));
                                owner.setRelationshipId(responseModel.Result.RelationshipId);
                                owner.setEmailVerified(responseModel.Result.IsEmailVerified);

                                // A blood group of 0 takes the spinner setup path. Any other value
                                // is stored as a string (for example 3 becomes "3") and selected
                                // in the spinner.
                                if (responseModel.Result.BloodGroup == 0) {
                                    owner.callSetupBloodGroupSpinner();
                                } else {
                                    owner.setBloodGroup("" + responseModel.Result.BloodGroup);
                                    owner.callSetBloodGroupSelection(responseModel.Result.BloodGroup);
                                }

                                // The initials are the first letter of the first name plus the
                                // first letter of the trimmed last name, e.g. "Ann" and " Lee "
                                // give "AL". An empty or blank first name contributes no letter.
                                String initName = "";
                                // A null first or last name throws here, and the catch logs it, so
                                // the initials, gender, lock and relationship steps are skipped.
                                initName = responseModel.Result.FirstName.trim().isEmpty() ? "" : "" + responseModel.Result.FirstName.trim().charAt(0);
                                if (responseModel.Result.LastName.trim().length() > 0) {
                                    initName = initName + responseModel.Result.LastName.trim().charAt(0);
                                }
                                owner.getUserInitChar().setText(initName);

                                // The match is case-insensitive after trimming: Male selects
                                // position 1, Female 2, Transgender 3, and anything else 0.
                                final String GENDER = responseModel.Result.CTGender.trim();
                                if (GENDER.equalsIgnoreCase("Male")) {
                                    owner.getGenderSpinner().setSelection(1);
                                } else if (GENDER.equalsIgnoreCase("Female")) {
                                    owner.getGenderSpinner().setSelection(2);
                                } else if (GENDER.equalsIgnoreCase("Transgender")) {
                                    owner.getGenderSpinner().setSelection(3);
                                } else {
                                    owner.getGenderSpinner().setSelection(0);
                                }
                                // The lock call happens only when the intent carries the extra,
                                // and its boolean value becomes the argument.
                                if(owner.getIntent().hasExtra("isKycVerified")) {
                                    owner.callLockFields(owner.getIntent().getBooleanExtra("isKycVerified",false));
                                }
                                // Relationships are loaded last, after the relationship id has
                                // been stored on the owner above.
                                owner.callLoadRelationships();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }
        }
    }
}
