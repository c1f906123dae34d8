/*
 * Declares the calls a booking screen's presenter offers: loading a doctor's clinic locations,
 * fees and slot timings, checking whether a slot is blocked, booking it, getting an order id, a
 * gateway checksum and a token, checking a transaction's status and recording payment details.
 * Every method returns void, so any result has to reach the caller by another path, such as the
 * callbacks on BookPresenterNewView. All parameters are strings, including dates, amounts, counts
 * and values named as flags, such as isTelecontsult and isFullPayment. Any parsing of them is left
 * to the implementation.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew;

import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.BookAppointmentRequestModel;

import java.util.ArrayList;

public interface BookAppointmentNewPresenter {

    void getClinicListLocations(String userDetailId, String doctorAssistantId);
    void getAppointmentFees(String doctorAssistantId, String locationId);

    void getListOfDoctorTimingForAppointment(String UserDetailId, String doctorID, String timingID, String locationId);

    /**
     * IsTeleconsulting arrives here as a String, while IsAppointmentBlockedRequestModel stores it
     * as a boolean, so an implementation has to convert it.
     */
    void getIsAppointmentBlocked(String AppointmentDateTime, String DoctorAssistantId, String IsTeleconsulting,
                                 String LocationId, String NoOfSlotBooked, String SubSlotId, String UserDetailId);

    void bookAppointment(String AppointmentDate, String DoctorAssistantId, String LocationId, String NoOfSlotBooked,
                         String SubSlotId, String TempAppointmentId, String TimeSlotId,
                         String UserDetailId, ArrayList<BookAppointmentRequestModel.SlotId> slotId,
                         String isTelecontsult,
                         String PaidAmount
    );

    void getOrderId(String orderType);

    void getPaytmChecksum(String orderId, String txnAmount, String userId);

    void getPaytmToken(
            String address1,
            String orderId,
            String email,
            String currency,
            String phone,
            String userDetailId,
            String ChannelID,
            String custId
    );

    void getTransactionStatus(String orderId, String appointmentId, String userId, String queueId);

    void insertPaymentDetail(
            String AppointmentDate,
            String BANKNAME,
            String GATEWAYNAME,
            String BANKTXNID,
            String CURRENCY,
            String DoctorAssistantId,
            String LocationId,
            String OrderId,
            String PAYMENTMODE,
            String PaymentAmount,
            String REFUNDAMT,
            String RESPCODE,
            String RESPMSG,
            String TXNAMOUNT,
            String TXNDATE,
            String TXNID,
            String TXNSTATUS,
            String TXNTYPE,
            String TimeSlotId,
            String UserDetailId,
            String billNo,
            String isFullPayment);


}
