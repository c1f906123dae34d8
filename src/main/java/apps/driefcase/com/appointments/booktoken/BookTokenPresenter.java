/*
 * Declares the booking-side operations: finding a patient's locations, a doctor's clinic timings
 * and token numbers, taking a walk-in appointment token, and the payment steps of getting an order
 * id, a checksum or token, checking a transaction and storing or updating its details. Every
 * method returns void, so any result has to reach the caller by another route.
 */
package apps.driefcase.com.appointments.booktoken;

public interface BookTokenPresenter {

    void getLocationList(String subTypeId, String patientId);
    void getClinicTimings(String doctorID, String locationID);
    void getDoctorToken(String doctorID, String locationId, String timeSlotId);
    void getInProcessToken(String doctorID, String locationID, String timeSlotId);

    void getWalkinAppointmentToken(String doctorID, String locationId, String patientID, String timeSlotId, String userDetailId, String tokenId);

    void getPaytmChecksum(String amount, String userId, String orderID);
    void getOrderId(String patientID);
    void getTransactionStatus(String orderId, String txnId, String mid, String amount);
    /**
     * All twenty payment fields are strings, so the compiler cannot catch arguments passed out of
     * order; callers must follow the order written here.
     */
    void insertPaytmPaymentDetail(String orderId, String paytmOrderId, String txnId, String amts, String status, String message, String errorCode, String errorMessage, String checksumHash, String paymentMode, String gatewayName, String bankTxnId, String responseCode, String responseMessage, String refundAmmount, String txnDate, String merchantId, String terminalId, String settleAmount, String currencyCode);
    void getPaytmToken(String amount, String orderId, String customerId, String mobile, String email, String industryTypeId, String channelId, String websiteName);
    void updatePaytmPaymentDetail(String orderNo, String status);
}
