/*
 * Handles the reply to a member search without explicit dates, sent by
 * AdvanceSearchFragment.requestMemberSearch. Its branches match DatedMemberSearchCallback. A
 * server error shows its message, a missing Result shows a fixed string resource, an empty list
 * shows No Record Found, and otherwise the app moves to SearchResultFragment. Unlike the dated
 * callback, a parsing exception shows a toast.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.responsemodels.GetMemberDocumentDetailsResponceModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MemberSearchCallback implements Callback {
    final AdvanceSearchFragment searchFragment;

    MemberSearchCallback(final AdvanceSearchFragment searchFragment) {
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
                try {
                    GetMemberDocumentDetailsResponceModel searchResponceModel = (new Gson()).fromJson((String) response.body(), GetMemberDocumentDetailsResponceModel.class);
                    if (searchResponceModel.isError()) {
                        ToastHelper.getInstance().showToast(searchFragment.getActivity(),
                                searchResponceModel.getMessage());
                    } else {
                        if (searchResponceModel.Result != null) {

                            // A non-empty document list opens the results; the fragment's current
                            // memberName and memberId go into the bundle with CallFrom 1.
                            if (!searchResponceModel.Result.MemberDocumentDetailsLists.isEmpty()) {
                                final String json = (new Gson()).toJson(searchResponceModel);
                                final Bundle bundleValues = new Bundle();
                                // The full serialized reply is passed on through
                                // DriefCaseApplication.setFcmToken rather than in the bundle.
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
                    // The fragment's context, captured in onCreateView, is cast to Activity for
                    // the toast that reports an unreadable reply.
                    ToastHelper.getInstance().showToast(
                            (Activity) searchFragment.context, searchFragment.context.getString(R.string.something_went_wrong_in_response));
                }
            }

        }

    }
}
