/*
 * Declares the requests a doctor screen can make: appointments, doctor tokens, locations, booked
 * tokens, the user's doctors and a search by doctor name.
 */
package apps.driefcase.com.appointments.doctors;

import apps.driefcase.com.appointments.booktoken.model.GetUserBookedRequestModel;
import apps.driefcase.com.model.Model_MediaItem;

import java.util.ArrayList;

public interface MyDoctorPresenter {
    void getAppointmentList(ArrayList<Model_MediaItem> arrMediaToShow);

    void getDoctorToken(String doctorAssistantId, String location_id);

    void getLocationList(String masterDoctorId);

    void getUserBookedToken(ArrayList<GetUserBookedRequestModel> userBookedRequestList);

    void getUserDoctorList(String userEmail, String userMobile);

    void searchDoctorByName(String name);
}
