/*
 * Sends a slot booking with the session id and reads the reply body as JSON. When the reply holds
 * both a message id and a transaction id, it hands them to the listener. Otherwise, and on any
 * network failure, it only dismisses the shared progress dialog.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.DoctorBookSlot;
import apps.driefcase.com.model.EuaSearchResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the slot booking and hands the returned message and transaction ids to the listener.
 * Without them the progress dialog the screen showed is dismissed and nothing follows.
 */
public class SlotBookerImpl implements SlotBooker {
    private final Context context;
    /**
     * Called only on success; the failure paths never reach it.
     */
    private final BookingListener listener;

    public SlotBookerImpl(Context context, BookingListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void book(DoctorBookSlot doctorBookSlot) {
        AppUtils.logMessage("SlotBookerImpl", "Book slot request: " + new Gson().toJson(doctorBookSlot));
        // The call runs asynchronously, so book returns before either callback runs.
        RetrofitClient.getInstance("").getApiService("").bookSlot(DriefCaseApplication.getSessionId(), doctorBookSlot)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.logMessage("SlotBookerImpl", "Book slot response: " + response.body());
                        EuaSearchResponse bookResponse = null;
                        // A reply that is unsuccessful, has an empty body or fails to parse leaves
                        // bookResponse null and falls through to the dismiss branch.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                bookResponse = new Gson().fromJson(response.body(), EuaSearchResponse.class);
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        }
                        // Both ids are required; a reply with only one of them counts as a
                        // failure.
                        if (bookResponse != null && bookResponse.getMessageId() != null && bookResponse.getTransactionId() != null) {
                            listener.onBookingCreated(bookResponse.getMessageId(), bookResponse.getTransactionId());
                        } else {
                            // The progress dialog is left for the listener to close on success, so
                            // it is dismissed here only when no booking follows.
                            ProgressDialogManager.getInstance(context).dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ProgressDialogManager.getInstance(context).dismiss();
                    }
                });
    }
}
