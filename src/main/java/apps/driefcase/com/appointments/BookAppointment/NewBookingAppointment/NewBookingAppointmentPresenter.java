/*
 * Contract for the booking screen's presenter. The implementation fetches a doctor's clinic
 * locations, and a doctor's timings for one location and date-time.
 */
package apps.driefcase.com.appointments.BookAppointment.NewBookingAppointment;

import apps.driefcase.com.appointments.BookAppointment.model.DoctorListWrapper;

public interface NewBookingAppointmentPresenter {

    void getClinicListLocations(DoctorListWrapper doctorListWrapper);

    void getDoctorListForTimeSlot();

    void getListOfDoctorTimingForAppointment(String doctorAssistantId, String locationId, String AppointmentDateTime);
}
