/*
 * Lists the callbacks through which the booking screen receives results: locations, clinic timing
 * and token counts, the doctor's token, the in-process token, a walk-in token with its id, an
 * order number, transaction status, checksum data, and success, failure and error signals. It
 * extends BaseView and re-declares two of that type's members.
 */
package apps.driefcase.com.appointments.booktoken;

import android.app.Activity;

import apps.driefcase.com.getlists.model.LocationListModel;

import java.util.ArrayList;

import unnamed.BaseView;

public interface BookTokenView extends BaseView {

    void onGetLocationList(ArrayList<LocationListModel> arrLocationList);
    /**
     * Times, slot ids and availability arrive as strings, while token counts and the informed and
     * online flags arrive as ints.
     */
    void onGetClinicTimings(String timeSlotId, String timeslot, String available, String availableTime, int isInformed, String availibilty, int totalTokens, int nextNumber, int userNo, int userTokenNo, int previousTokenNo, int isOnline);
    void onGetClinicTimingsError(boolean status);
    void onGetDoctorToken(int token, int total, int nextTokenNumber, int isOnline);
    void onGetDoctorTokenError(boolean status, String message);
    void onGetInProcessToken(int tokenNo);

    void onGetWalkinAppointmentToken(int tokenNo, String tokenId);
    void onGetOrderNo(String orderNo);
    void onGetTransactionStatus(String bankName, String gatewayName, String txnAmount, String txnDate, String txnId, String paytmTxnId, String status, String respMsg, String bankTxnId, String currency, String respCode, String paymentMode, String mId);

    void onInsertPaytmPaymentDetail(String orderNo);
    void paytmOrder(String id, String status);
    void setCheckSum(String orderNo, String userId,String amount, String email, String mobile, String checksum);
    void onSuccess();
    void onFailure();
    void showError(String message);
    @Override
    void showError(int errorCode);

    @Override
    Activity getActivity();
}
