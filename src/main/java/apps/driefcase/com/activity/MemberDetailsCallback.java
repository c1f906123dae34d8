/*
 * Handles the member-details reply started by the create-ABHA button and, on success, opens the
 * ABHA address flow filled in with the member's name, mobile number, email, birth date and gender
 * code. The loader shown before the call is hidden first on every outcome. A reply flagged IsError
 * shows its Message as a toast, and a reply without IsError or without Result goes no further.
 */
package apps.driefcase.com.activity;

import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.responsemodels.GetMemberDetailsResponseModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class MemberDetailsCallback implements Callback {
    final HeartRateResult activity;

    MemberDetailsCallback(HeartRateResult heartRateResult) {
        this.activity = heartRateResult;
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // A transport failure only hides the loader and shows the user no message.
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            String gender = "";
            AppUtils.logMessage("HeartRateResult", "Get member details Res:" + ((String) response.body()));
            // The body is logged before this check, so an empty body shows in the log as "null".
            if (response.body() == null) return;
            try {
                JSONObject jsonObject = new JSONObject((String) response.body());
                if (jsonObject.has("IsError")) {
                    if (jsonObject.getBoolean("IsError")) {
                        if (jsonObject.has("Message")) {
                            ToastHelper.getInstance().show(this.activity, jsonObject.getString("Message"));
                        }
                    } else {
                        // Once IsError is false, the same body is parsed a second time into the
                        // response model.
                        GetMemberDetailsResponseModel getMemberDetailsResponseModel = new Gson().fromJson((String) response.body(), GetMemberDetailsResponseModel.class);
                        AppUtils.logMessage("HeartRateResult", "GetMemberDetailsResponse: " + new Gson().toJson(getMemberDetailsResponseModel));
                        if (getMemberDetailsResponseModel.Result != null) {
                            String firstName = getMemberDetailsResponseModel.Result.FirstName;
                            String middleName = getMemberDetailsResponseModel.Result.MiddleName;
                            String lastName = getMemberDetailsResponseModel.Result.LastName;
                            String mobileNumber = getMemberDetailsResponseModel.Result.MobileNumber;
                            // A null or empty mobile number falls back to the one the application
                            // has stored.
                            if (mobileNumber == null) {
                                mobileNumber = DriefCaseApplication.getMobileNumber();
                            } else if (mobileNumber.isEmpty()) {
                                mobileNumber = DriefCaseApplication.getMobileNumber();
                            }
                            String email = getMemberDetailsResponseModel.Result.Email;
                            String birthDate = getMemberDetailsResponseModel.Result.BirthDate;
                            String ctGender = getMemberDetailsResponseModel.Result.CTGender;
                            // A missing gender is treated as male and so is sent as "M".
                            if (ctGender == null) {
                                ctGender = "Male";
                            }
                            // Birth dates in dd/MM/yyyy form are rewritten as dd-MMM-yyyy, which
                            // turns the month number into a short month name; blank or null values
                            // pass through unchanged.
                            if (!(birthDate == null || birthDate.trim().isEmpty()))
                                birthDate = DateUtils.reformatDate(birthDate, "dd/MM/yyyy", "dd-MMM-yyyy");
                            // Male, Female and Transgender map to M, F and T ignoring case, and
                            // any other value leaves gender as an empty string.
                            if (ctGender.equalsIgnoreCase("Male")) {
                                gender = "M";
                            } else if (ctGender.equalsIgnoreCase("Female")) {
                                gender = "F";
                            } else if (ctGender.equalsIgnoreCase("Transgender")) {
                                gender = "T";
                            }
                            // The new screen is started from the result activity, and the member
                            // id it gets is the current tracking id, not a field of the reply.
                            Intent intent = new Intent(this.activity, CreateAbhaAddressEnterMobNumActivity.class);
                            intent.putExtra("firstName", firstName);
                            intent.putExtra("middleName", middleName);
                            intent.putExtra("lastName", lastName);
                            intent.putExtra("mobileNumber", mobileNumber);
                            intent.putExtra("email", email);
                            intent.putExtra("birthDate", birthDate);
                            intent.putExtra("gender", gender);
                            intent.putExtra("memberId", DriefCaseApplication.getTrackingId());
                            this.activity.startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error is only logged; the loader is already hidden and no screen opens.
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }
}
