/*
 * Receives the member list for a save started by validateMemberAndSave and decides whether the
 * save may go on. An error flag in the reply shows its message; a member whose first name equals
 * the typed one blocks the save only when the user changed the first name, so an unchanged name
 * never collides with itself. Otherwise checkAbhaSession runs with forceRefresh as its first flag
 * and true as its second.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MemberListResponseCallback implements Callback {
    final AbdmProfileFragment.MemberListCallback parent;

    MemberListResponseCallback(AbdmProfileFragment.MemberListCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hideLoader();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hideLoader();
        // A non-success status ends the save silently after hiding the loader.
        if (!response.isSuccessful()) {
            return;
        }

        AppUtils.logMessage("UpdateAbdmProfileFragment", "Get Members List Response: " + response.body());
        try {
            GetMemberListResponseModel resp = new Gson().fromJson(
                    (String) response.body(),
                    GetMemberListResponseModel.class
            );
            if (resp.isError()) {
                ToastHelper.getInstance().showToast((Activity) parent.fragment.context, resp.getMessage());
                return;
            }

            if (resp.Result != null && !resp.Result.MemberList.isEmpty()) {
                for (int i = 0; i < resp.Result.MemberList.size(); i++) {
                    // Both comparisons use the trimmed field text, the name that is saved.
                    if (resp.Result.MemberList.get(i).FirstName.equalsIgnoreCase(parent.fragment.etFirstName.getText().toString().trim())
                            && !AbdmProfileFragment.getFirstName(parent.fragment)
                            .equalsIgnoreCase(parent.fragment.etFirstName.getText().toString().trim())) {
                        ToastHelper.getInstance().showToast((Activity) parent.fragment.context,
                                parent.fragment.context.getString(R.string.member_name_already_exists));
                        return;
                    }
                }
            }
            // The true second flag reaches RegenerateTokenCallback as isRetry, so the closing path
            // shows the success toast.
            parent.fragment.checkAbhaSession(parent.forceRefresh, true);
        } catch (Exception ex) {
            AppUtils.logError(this.getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
        }
    }
}
