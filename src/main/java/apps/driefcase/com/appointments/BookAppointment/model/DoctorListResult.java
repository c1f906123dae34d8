/*
 * Wraps a list of doctor entries under the DoctorList key. The view's setDoctorsList accepts this
 * type.
 */
package apps.driefcase.com.appointments.BookAppointment.model;

import java.util.List;

public class DoctorListResult {

    private List<DoctorListWrapper> DoctorList;

    public List<DoctorListWrapper> getDoctorList() {
        return DoctorList;
    }

    public void setDoctorList(List<DoctorListWrapper> doctorList) {
        DoctorList = doctorList;
    }
}
