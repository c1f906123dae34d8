/*
 * Handles the server reply to deleting a member's vaccine reminders. A successful, non-error body
 * whose result reports success clears the fragment's reminderSet flag. A result reporting failure
 * shows a toast naming the member, and a server error shows its message. Non-successful replies
 * and network failures change nothing.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.ResponseDeleteMemberVaccineNotification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeleteReminderCallback implements Callback {
    final VaccineMainFragment fragment;
    DeleteReminderCallback(VaccineMainFragment owner) {
        fragment = owner;
    }

    @Override
    public void onResponse(Call call, Response res) {

        if (res.isSuccessful()) {
            if (res.body() != null) {
                ResponseDeleteMemberVaccineNotification responseData = new ResponseDeleteMemberVaccineNotification();
                responseData = new Gson()
                        .fromJson((String) res.body(), ResponseDeleteMemberVaccineNotification.class);
                if (!responseData.isError()) {
                    if (responseData.Result != null) {
                        if (responseData.Result.IsSuccsess) {
                            // toggleReminders clears this flag locally right after enqueuing the
                            // request, and this reply arrives later on the main thread. So here
                            // the flag is only confirmed as false.
                            fragment.reminderSet = false;
                        } else {

                            ToastHelper.getInstance().show(fragment.getActivity(), fragment.getString(R.string.vaccine_reminder_not_deleted_for) + " " + fragment.memberName);
                        }
                    }
                } else {
                    ToastHelper.getInstance().show(fragment.getActivity(), responseData.getMessage());
                    return;
                }
            }
        }

    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }
}
