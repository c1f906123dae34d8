/*
 * Handles the reply to a dated member search sent by
 * AdvanceSearchFragment.requestMemberSearchWithDates. The String body is parsed with Gson. An
 * error flag shows the server message, and a missing Result shows a fixed string resource. An
 * empty document list shows No Record Found; otherwise the app moves to SearchResultFragment.
 * memberName and memberId are read from the fragment when the reply arrives, not when the request
 * was sent.
 */
package unnamed;

import com.google.gson.Gson;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.responsemodels.GetMemberDocumentDetailsResponceModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DatedMemberSearchCallback implements Callback {
    final AdvanceSearchFragment searchFragment;

    DatedMemberSearchCallback(final AdvanceSearchFragment searchFragment) {
        this.searchFragment = searchFragment;


    }

    /**
     * Network failures show nothing, and the user stays on the search form.
     */
    @Override
    public void onFailure(final Call call, final Throwable t) {

    }

    @Override
    public void onResponse(final Call call, final Response response) {
        if (response.isSuccessful()) {

            AppUtils.logMessage("AdvanceSearchFragment", "Advance search doc by member response: " + (String) response.body());
            if (response.body() != null) {
                // Any exception while parsing or reading the reply is caught and dropped without a
                // message, unlike MemberSearchCallback.
                try {
                    GetMemberDocumentDetailsResponceModel searchResponceModel = (new Gson()).fromJson((String) response.body(), GetMemberDocumentDetailsResponceModel.class);
                    if (searchResponceModel.isError()) {
                        ToastHelper.getInstance().showToast(searchFragment.getActivity(),
                                searchResponceModel.getMessage());
                    } else {
                        if (searchResponceModel.Result != null) {

                            if (!searchResponceModel.Result.MemberDocumentDetailsLists.isEmpty()) {
                                // The full serialized reply is passed on through
                                // DriefCaseApplication.setFcmToken. The bundle carries only the
                                // member name, CallFrom 1 and the member id.
                                final String json = (new Gson()).toJson(searchResponceModel);
                                final Bundle bundleValues = new Bundle();
                                DriefCaseApplication.setFcmToken(json);
                                bundleValues.putString("MEMBERNAME", searchFragment.memberName);
                                bundleValues.putInt("CallFrom", 1);
                                bundleValues.putString("mMemberId", searchFragment.memberId);

                                Fragment fragment = new SearchResultFragment();
                                fragment.setArguments(bundleValues);
                                AppNavigationActivity.getInstance().replaceFragment(fragment);
                            } else {
                                ToastHelper.getInstance().showToast(searchFragment.getActivity(),
                                        "No Record Found");
                            }

                        } else {
                            ToastHelper.getInstance().showToast(searchFragment.getActivity(),
                                    searchFragment.getString(R.string.Password_is_invalid));
                        }
                    }
                } catch (Exception e) {

                }
            }

        }

    }
}
