package apps.driefcase.com.appointments.booktoken;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.getlists.model.LocationListModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AlertHelper;

/**
 * Book token: the doctor's clinics (the doctor comes as the "DoctorAssistantId" extra), the picked
 * clinic's sitting, and a walk-in token for the signed-in user. A doctor who takes a fee for a token
 * is paid through Paytm first (order number, checksum, transaction token, status, payment record).
 */
public class BookTokenActivity extends AppCompatActivity implements BookTokenView {

    private BookTokenPresenter mPresenter;
    private Spinner spinnerLocation;
    private TextView txtTimings, txtTokenNo;
    private String doctorId, locationId, timeSlotId, fee, orderNo, mid, statusChecksum, paymentId;
    private boolean takesFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_token);
        spinnerLocation = findViewById(R.id.spinner_location);
        txtTimings = findViewById(R.id.txt_timings);
        txtTokenNo = findViewById(R.id.txt_token_no);
        doctorId = getIntent().getStringExtra("DoctorAssistantId");
        mPresenter = new BookTokenPresenterImpl(this, this);

        findViewById(R.id.btn_get_token).setOnClickListener(v -> {
            if (takesFee) {
                mPresenter.getOrderId("Token");
            } else {
                getToken();
            }
        });
        mPresenter.getLocationList(doctorId, doctorId);
    }

    private void getToken() {
        mPresenter.getWalkinAppointmentToken(doctorId, locationId, DriefCaseApplication.getAppUserId(),
                DriefCaseApplication.getLoginEmail(), DriefCaseApplication.getMobileNumber(), timeSlotId);
    }

    @Override
    public void onGetLocationList(ArrayList<LocationListModel> arrLocationList) {
        ArrayList<String> names = new ArrayList<>();
        for (LocationListModel location : arrLocationList) {
            names.add(location.getLocation());
        }
        spinnerLocation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                locationId = arrLocationList.get(position).getLocationId();
                mPresenter.getClinicTimings(doctorId, locationId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The presenter passes the sitting's from/to times first, its time slot sixth and the token fee ninth. */
    @Override
    public void onGetClinicTimings(String fromTime, String toTime, String bookingFromTime, String bookingEndTime, int isDoctorAvailable, String timeSlotId, int bookingStartMinutes, int bookingEndMinutes, int tokenFee, int partialFee, int isPartialAllowed, int isTakeAmount) {
        this.timeSlotId = timeSlotId;
        fee = String.valueOf(tokenFee);
        takesFee = isTakeAmount == 1 && tokenFee > 0;
        txtTimings.setText(fromTime + " - " + toTime);
    }

    @Override
    public void onGetClinicTimingsError(boolean status) {
        txtTimings.setText(R.string.doctor_not_available);
    }

    @Override
    public void onGetDoctorToken(int token, int total, int nextTokenNumber, int isOnline) {
    }

    @Override
    public void onGetDoctorTokenError(boolean status, String message) {
    }

    @Override
    public void onGetInProcessToken(int tokenNo) {
    }

    @Override
    public void onGetWalkinAppointmentToken(int tokenNo, String tokenId) {
        txtTokenNo.setText(getString(R.string.your_token_number) + ": " + tokenNo);
        if (paymentId != null) {
            mPresenter.updatePaytmPaymentDetail(paymentId, tokenId);
        }
    }

    @Override
    public void onGetOrderNo(String orderNo) {
        this.orderNo = orderNo;
        mPresenter.getPaytmChecksum(orderNo, fee, DriefCaseApplication.getAppUserId());
    }

    /** In the presenter's order: checksum, MID, website, request type, Paytm URL, status checksum. */
    @Override
    public void setCheckSum(String checksum, String mid, String websiteName, String requestType, String paytmUrl, String checksumForStatus) {
        this.mid = mid;
        statusChecksum = checksumForStatus;
        mPresenter.getPaytmToken(mid, orderNo, fee, DriefCaseApplication.getAppUserId(), checksum, websiteName, requestType, paytmUrl);
    }

    /** Paytm takes the payment for the transaction token; its order status then tells how it went. */
    @Override
    public void paytmOrder(String txnToken, String paytmUrl) {
        mPresenter.getTransactionStatus(mid, orderNo, statusChecksum, paytmUrl);
    }

    /** In the presenter's order: bank txn id, order id, amount, status, txn type, gateway, code, message, bank, MID, mode, refund, date. */
    @Override
    public void onGetTransactionStatus(String bankTxnId, String orderId, String txnAmount, String status, String txnType, String gatewayName, String respCode, String respMsg, String bankName, String mId, String paymentMode, String refundAmt, String txnDate) {
        mPresenter.insertPaytmPaymentDetail(doctorId, locationId, DriefCaseApplication.getAppUserId(), timeSlotId, orderId,
                new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), fee, status, bankName, txnAmount, bankTxnId,
                txnDate, respCode, paymentMode, bankTxnId, "INR", gatewayName, respMsg, refundAmt, txnType);
    }

    @Override
    public void onInsertPaytmPaymentDetail(String paymentId) {
        this.paymentId = paymentId;
        getToken();
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void showError(String message) {
        AlertHelper.getInstance().showError(this, message);
    }

    @Override
    public void showError(int errorCode) {
        AlertHelper.getInstance().showError(this, getString(errorCode));
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
