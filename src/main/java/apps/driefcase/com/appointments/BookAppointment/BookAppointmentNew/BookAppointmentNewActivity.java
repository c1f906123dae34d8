package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.BookAppointmentRequestModel;
import apps.driefcase.com.appointments.BookAppointment.model.AppointmentTimingResult;
import apps.driefcase.com.appointments.BookAppointment.model.ClinicsListResult;
import apps.driefcase.com.appointments.BookAppointment.model.LocationListWrapper;
import apps.driefcase.com.appointments.BookAppointment.model.SubSlotListWrapper;

import java.util.ArrayList;

import unnamed.AlertHelper;

/**
 * Book an appointment with a doctor (the "DoctorAssistantId" extra) for the signed-in user: a clinic,
 * a day ("yyyy-MM-dd"), one of its free time slots; the slot is held, paid through Paytm when the
 * doctor takes a fee, then booked.
 */
public class BookAppointmentNewActivity extends AppCompatActivity implements BookPresenterNewView {

    private BookAppointmentNewPresenter mPresenter;
    private Spinner spinnerClinic;
    private EditText edtDate;
    private ListView lvSlots;
    private final ArrayList<SubSlotListWrapper> freeSlots = new ArrayList<>();
    private String doctorId, userId, locationId, fee, slotId, timeSlotId, appointmentDateTime, tempAppointmentId, orderNo, mid, statusChecksum;
    private boolean takesFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_appointment_new);
        spinnerClinic = findViewById(R.id.spinner_clinic);
        edtDate = findViewById(R.id.edt_appointment_date);
        lvSlots = findViewById(R.id.lv_slots);
        doctorId = getIntent().getStringExtra("DoctorAssistantId");
        userId = DriefCaseApplication.getAppUserId();
        mPresenter = new BookAppointmentNewPresenterImpl(this, this);

        findViewById(R.id.btn_show_slots).setOnClickListener(v ->
                mPresenter.getListOfDoctorTimingForAppointment(userId, doctorId, locationId, edtDate.getText().toString().trim()));
        lvSlots.setOnItemClickListener((parent, view, position, id) -> {
            slotId = freeSlots.get(position).getSubSlotId();
            timeSlotId = freeSlots.get(position).getTimeSlotId();
            appointmentDateTime = edtDate.getText().toString().trim() + " " + freeSlots.get(position).getFromTime();
            mPresenter.getIsAppointmentBlocked("", doctorId, userId, locationId, slotId, appointmentDateTime, "1");
        });
        mPresenter.getClinicListLocations(userId, doctorId);
    }

    @Override
    public void setClinicsList(ClinicsListResult clinicsListResult) {
        ArrayList<String> names = new ArrayList<>();
        for (LocationListWrapper clinic : clinicsListResult.getLocationList()) {
            names.add(clinic.getLocation());
        }
        spinnerClinic.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        spinnerClinic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                locationId = clinicsListResult.getLocationList().get(position).getLocationId();
                mPresenter.getAppointmentFees(locationId, doctorId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The presenter passes the appointment fee's flags and amounts here: partial allowed, can book, partial, full, fee taken. */
    @Override
    public void getPatientList(int isPartialAllowed, int canBook, int partialAmount, int fullAmount, int isTakeAmount) {
        fee = String.valueOf(fullAmount);
        takesFee = isTakeAmount == 1 && fullAmount > 0;
    }

    @Override
    public void setSlotList(AppointmentTimingResult timingResult) {
        freeSlots.clear();
        ArrayList<String> rows = new ArrayList<>();
        for (SubSlotListWrapper slot : timingResult.getLstSubSlotList()) {
            if (!slot.isAllocated() && !slot.isValidityExpired()) {
                freeSlots.add(slot);
                rows.add(slot.getFromTime() + " - " + slot.getToTime());
            }
        }
        lvSlots.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void setWeeKDayRecycler(AppointmentTimingResult timingResult) {
        // Slots are always asked for a day here.
    }

    @Override
    public void bookAppointmentSlotIsFree(String tempAppointmentId) {
        this.tempAppointmentId = tempAppointmentId;
        if (takesFee) {
            mPresenter.getOrderId("Appointment");
        } else {
            bookAppointment("");
        }
    }

    /** Books the held slot; the payment id is empty when nothing was paid. */
    @Override
    public void bookAppointment(String paymentId) {
        ArrayList<BookAppointmentRequestModel.SlotId> slots = new ArrayList<>();
        BookAppointmentRequestModel.SlotId slot = new BookAppointmentRequestModel.SlotId();
        slot.setSlotId(slotId);
        slots.add(slot);
        mPresenter.bookAppointment("", doctorId, userId, locationId, DriefCaseApplication.getLoginEmail(),
                DriefCaseApplication.getMobileNumber(), appointmentDateTime, "1", slots, paymentId, tempAppointmentId);
    }

    @Override
    public void getPayTMCheckSum(String orderNo) {
        this.orderNo = orderNo;
        mPresenter.getPaytmChecksum(orderNo, fee, tempAppointmentId);
    }

    /** In the presenter's order: checksum, MID, website, request type, Paytm URL, status checksum. */
    @Override
    public void setCheckSum(String checksum, String mid, String websiteName, String requestType, String paytmUrl, String checksumForStatus) {
        this.mid = mid;
        statusChecksum = checksumForStatus;
        mPresenter.getPaytmToken(mid, orderNo, fee, userId, checksum, websiteName, requestType, paytmUrl);
    }

    /** Paytm takes the payment for the transaction token; its order status then tells how it went. */
    @Override
    public void paytmOrder(String txnToken, String paytmUrl) {
        mPresenter.getTransactionStatus(mid, orderNo, statusChecksum, paytmUrl);
    }

    /** In the presenter's order: txn id, bank txn id, order id, amount, status, type, gateway, code, message, bank, MID, mode, refund, date. */
    @Override
    public void insertPaymentDetail(String txnId, String bankTxnId, String orderId, String txnAmount, String status, String txnType, String gatewayName, String respCode, String respMsg, String bankName, String mId, String paymentMode, String refundAmt, String txnDate) {
        mPresenter.insertPaymentDetail("", doctorId, locationId, userId, timeSlotId, orderId, fee, appointmentDateTime, status, bankName, txnAmount,
                txnId, txnDate, respCode, paymentMode, bankTxnId, "INR", gatewayName, respMsg, refundAmt, txnType, tempAppointmentId);
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void showError(int messageId) {
        AlertHelper.getInstance().showError(this, getString(messageId));
    }

    @Override
    public void showError(String message) {
        AlertHelper.getInstance().showError(this, message);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
