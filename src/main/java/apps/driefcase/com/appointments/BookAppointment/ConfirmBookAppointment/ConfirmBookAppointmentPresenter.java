/*
 * Actions the confirm-booking screen can ask its presenter to perform.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment;

import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.BookAppointmentRequestModel;

import java.util.ArrayList;

public interface ConfirmBookAppointmentPresenter {

    void searchPatient(String MobileNo, String Email, String patientId);

    /**
     * Parameter names match the request model fields each value is copied into, which makes the
     * argument order easy to check.
     */
    void bookAppointment(String DoctorAssistantID, String UserDetailId, String LocationId, String EmailId, String MobileNo,
                         String AppointmentDateTime, String NoOfSlotBooked, ArrayList<BookAppointmentRequestModel.SlotId> SlotList);

}
