package apps.driefcase.com.appointments.ListAppointment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.PatientWrapper;
import apps.driefcase.com.appointments.ListAppointment.model.GetAppointmentListResponseModel;

import java.util.ArrayList;

import unnamed.AlertHelper;

/**
 * The signed-in user's booked clinic appointments (their detail id is their user id): one row per
 * appointment the presenter keeps, with doctor, date and place.
 */
public class ListAppointmentsActivity extends AppCompatActivity implements ListAppointmentView {

    private ListView lvAppointments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_appointments);
        lvAppointments = findViewById(R.id.lv_appointments);

        PatientWrapper self = new PatientWrapper();
        self.setDetailId(DriefCaseApplication.getAppUserId());
        ArrayList<PatientWrapper> patients = new ArrayList<>();
        patients.add(self);
        new ListAppointmentPresenterImpl(this, this).getAppointmentList(patients);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void showListOfAppointment(ArrayList<GetAppointmentListResponseModel.PatientAppointment> appointmentModels) {
        ArrayList<String> rows = new ArrayList<>();
        for (GetAppointmentListResponseModel.PatientAppointment appointment : appointmentModels) {
            rows.add(appointment.getDoctorname() + "\n" + appointment.getAppointmentDateTime() + ", " + appointment.getLocation());
        }
        lvAppointments.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void showError(int messageId) {
        AlertHelper.getInstance().showError(this, getString(messageId));
    }

    @Override
    public void showError(String message) {
        AlertHelper.getInstance().showError(this, message);
    }
}
