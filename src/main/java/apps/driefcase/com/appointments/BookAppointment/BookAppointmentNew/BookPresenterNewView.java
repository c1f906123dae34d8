/*
 * Callbacks through which a presenter hands results back to the booking screen: clinic and slot
 * lists, checksum and order data for payment, booking outcomes, errors, and success or failure.
 * getActivity lets the presenter reach the hosting Activity.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew;

import android.app.Activity;

import apps.driefcase.com.appointments.BookAppointment.model.AppointmentTimingResult;
import apps.driefcase.com.appointments.BookAppointment.model.ClinicsListResult;

import unnamed.BaseView;

/**
 * Adds the booking and payment callbacks to BaseView.
 */
public interface BookPresenterNewView extends BaseView {

    void setClinicsList(ClinicsListResult clinicsListResult);

    void setSlotList(AppointmentTimingResult timingResult);

    void setCheckSum(String checksum, String orderId, String amount, String billNo, String appointmentId, String orderAmount);

    /**
     * Takes a message id, while the overload below takes the message text itself.
     */
    void showError(int message_id);

    void showError(String message);

    Activity getActivity();

    void bookAppointment(String message);

    void getPayTMCheckSum(String amount);

    void paytmOrder(String amount, String orderId);

    /**
     * Unlike the other callbacks, the ids and paging values here are ints.
     */
    void getPatientList(int userId, int slotId, int totalHits, int pageSize, int pageNo);

    /**
     * Takes 14 strings, fewer than the 22 of the presenter's insertPaymentDetail, which also
     * carries appointment date, slot, user, bill and full-payment values.
     */
    void insertPaymentDetail(
            String respcode,
            String bankName,
            String gateewayname,
            String bankTxnId,
            String currency,
            String doctorAssistantId,
            String locationId,
            String orderId,
            String paymentMode,
            String paymentAmount,
            String refnuAmt,
            String respmsg,
            String txnTime,
            String amount
    );

    void setWeeKDayRecycler(AppointmentTimingResult timingResult);

    void onSuccess();

    void onFailure();

    void bookAppointmentSlotIsFree(String tempAppointmentId);
}
