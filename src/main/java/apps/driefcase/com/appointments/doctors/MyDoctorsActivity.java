package apps.driefcase.com.appointments.doctors;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.appointments.ListAppointment.model.GetAppointmentListResponseModel;
import apps.driefcase.com.appointments.booktoken.model.UserBookedTokenModel;
import apps.driefcase.com.appointments.doctors.model.UserDoctorListModel;

import java.util.ArrayList;

/**
 * My doctors: the signed-in user's doctors, and a search by doctor name. Both lists show through
 * AutoCompleteDoctorsAdapter.
 */
public class MyDoctorsActivity extends AppCompatActivity implements MyDoctorView {

    private MyDoctorPresenter mPresenter;
    private ListView lvDoctors;
    private EditText edtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctors);
        lvDoctors = findViewById(R.id.lv_doctors);
        edtSearch = findViewById(R.id.edt_search_doctor);
        mPresenter = new MyDoctorPresenterImpl(this, this);

        findViewById(R.id.btn_search_doctor).setOnClickListener(v -> mPresenter.searchDoctorByName(edtSearch.getText().toString()));
        mPresenter.getUserDoctorList(DriefCaseApplication.getLoginEmail(), DriefCaseApplication.getMobileNumber());
    }

    @Override
    public void setDoctorNames(ArrayList<UserDoctorListModel> userDoctorListModels) {
        lvDoctors.setAdapter(new AutoCompleteDoctorsAdapter(this, userDoctorListModels));
    }

    @Override
    public void onSearchDoctorByname(ArrayList<UserDoctorListModel> userDoctorListModels) {
        lvDoctors.setAdapter(new AutoCompleteDoctorsAdapter(this, userDoctorListModels));
    }

    @Override
    public void showListOfAppointment(ArrayList<GetAppointmentListResponseModel.PatientAppointment> appointmentArrayList) {
        // This screen asks for no appointments.
    }

    @Override
    public void onGetBookedTokenView(ArrayList<UserBookedTokenModel> userBookedTokenModelArrayList) {
        // This screen asks for no tokens.
    }
}
