/*
 * Handles the member-details response for LinkAbhaFragment and turns it into the launch of
 * CreateAbhaAddressEnterMobNumActivity. The loader is hidden on both failure and response. A
 * successful body is parsed as JSON. IsError true shows the server Message, and false maps the
 * body to GetMemberDetailsResponseModel. From there it fills defaults, converts the date and
 * gender, and starts the activity with a DownloadResultReceiver whose listener is the fragment, so
 * the result reaches onResultReceived. A non-success status, a null body, a body without IsError
 * or a null Result produce no message.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.CreateAbhaAddressEnterMobNumActivity;
import apps.driefcase.com.responsemodels.GetMemberDetailsResponseModel;
import apps.driefcase.com.service.DownloadResultReceiver;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MemberDetailsCallback implements Callback {
    MemberDetailsCallback( LinkAbhaFragment fragment) {
        this.fragment=fragment;
    }
    /**
     * context and memberId are read from the fragment when the response arrives, not when the
     * request was made.
     */
    final LinkAbhaFragment fragment;
    @Override
    public void onFailure(Call jsonString, Throwable t) {
        LoaderManager.getInstance().hide();
    }


    @Override
    public void onResponse(Call jsonString, Response response) {

        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("LinkAbhaFragment","Get member details Res:"+ response.body());

            if (response.body() != null) {
                try {
                    // The raw Callback type makes the body an Object, and its string form is
                    // parsed again as JSON.
                    JSONObject responseJson = new JSONObject(response.body().toString());
                    // Check if the response body contains error message
                    if (responseJson.has("IsError")) {
                        if (responseJson.getBoolean("IsError")) {
                            if (responseJson.has("Message")) {
                                String message = responseJson.getString("Message");

                                ToastHelper.getInstance().showToast((Activity) fragment.context, message);
                            }
                        } else {
                            // Get member details response
                            GetMemberDetailsResponseModel model = new Gson().fromJson(response.body().toString(), GetMemberDetailsResponseModel.class);
                            AppUtils.logMessage("LinkAbhaFragment","GetMemberDetailsResponse: " + new Gson().toJson(model));

                            // The mapped model has its own error flag, which is checked again
                            // after mapping.
                            if (model.isError()) {
                                ToastHelper.getInstance().showToast((Activity) fragment.context,model.getMessage());
                            } else {
                                GetMemberDetailsResponseModel.CheckAccessResponseModelWrapper memberDetails = model.Result;
                                if (memberDetails != null) {
                                    String firstName = memberDetails.FirstName;

                                    String middleName = memberDetails.MiddleName;

                                    String lastName = memberDetails.LastName;

                                    String mobile = memberDetails.MobileNumber;
                                    // A null or empty mobile number falls back to the number
                                    // stored by the application.
                                    if (mobile == null)
                                        mobile = "";
                                    if (mobile.isEmpty())
                                        mobile = DriefCaseApplication.getMobileNumber();

                                    String email = memberDetails.Email;
                                    if (email == null)
                                        email = "";
                                    String dob = memberDetails.BirthDate;
                                    if (dob == null)
                                        dob = "";
                                    String egender = memberDetails.CTGender;
                                    // A missing gender defaults to "Male" and so is sent as "M".
                                    if (egender == null)
                                        egender = "Male";


                                    // For example "05/03/1990" becomes "05-Mar-1990", and an empty
                                    // date is sent empty.
                                    if (!dob.trim().isEmpty())
                                        dob = DateUtils.reformatDate(dob, "dd/MM/yyyy", "dd-MMM-yyyy");
                                    // Genders other than Male, Female and Transgender, in any
                                    // case, are sent as an empty string.
                                    String gender = "";
                                    if (egender.equalsIgnoreCase("Male"))
                                        gender = "M";
                                    else if (egender.equalsIgnoreCase("Female"))
                                        gender = "F";
                                    else if (egender.equalsIgnoreCase("Transgender"))
                                        gender = "T";

                                    // new Handler() binds to the thread running onResponse, which
                                    // Retrofit's Android callback executor makes the main thread.
                                    // The fragment's onResultReceived therefore runs there.
                                    DownloadResultReceiver mReceiver = new DownloadResultReceiver(new Handler());
                                    mReceiver.setListener(fragment);
                                    DriefCaseApplication.setItemList(null);
                                    Intent intent = new Intent(fragment.context, CreateAbhaAddressEnterMobNumActivity.class);
                                    intent.putExtra("firstName", firstName);
                                    intent.putExtra("middleName", middleName);
                                    intent.putExtra("lastName", lastName);
                                    intent.putExtra("mobileNumber", mobile);
                                    intent.putExtra("email", email);
                                    intent.putExtra("birthDate", dob);
                                    intent.putExtra("gender", gender);
                                    // This member id comes back through the activity, and
                                    // linkHealthId uses the fragment's memberId together with the
                                    // returned healthId.
                                    intent.putExtra("memberId", fragment.memberId);
                                    intent.putExtra("receiver", mReceiver);

                                    fragment.startActivity(intent);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse and mapping errors are logged and the user is told that loading failed.
                    AppUtils.logMessage("Exception","Exception: "+e.getMessage());
                    // Both error toasts cast the fragment's context to Activity.
                    ToastHelper.getInstance().showToast((Activity) fragment.context, fragment.context.getString(R.string.something_went_wrong_please_try_again));

                }
            }
        }
    }
}
