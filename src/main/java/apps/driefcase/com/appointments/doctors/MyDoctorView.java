/*
 * Receives the presenter's parsed results, which Retrofit delivers on Android's main thread. The
 * results are the user's doctors, search hits, appointments whose deleted flag is "0", and booked
 * tokens, each as a fresh list.
 */
package apps.driefcase.com.appointments.doctors;

import apps.driefcase.com.appointments.ListAppointment.model.GetAppointmentListResponseModel;
import apps.driefcase.com.appointments.booktoken.model.UserBookedTokenModel;
import apps.driefcase.com.appointments.doctors.model.UserDoctorListModel;

import java.util.ArrayList;

public interface MyDoctorView {

    void setDoctorNames(ArrayList<UserDoctorListModel> userDoctorListModels);

    void onSearchDoctorByname(ArrayList<UserDoctorListModel> userDoctorListModels);

    void showListOfAppointment(ArrayList<GetAppointmentListResponseModel.PatientAppointment> appointmentArrayList);

    void onGetBookedTokenView(ArrayList<UserBookedTokenModel> userBookedTokenModelArrayList);
}
