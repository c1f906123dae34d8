/*
 * Holds the parameters for deleting one appointment: its id, the id of whoever made the change,
 * and whether all recurring appointments are included.
 */
package apps.driefcase.com.appointments.ListBookedAppointment.model;

import apps.driefcase.com.APICalling.model.RequestBaseModel;

public class DeleteAppointmentModel extends RequestBaseModel {

    private String AppointmentId;
    /**
     * Defaults to the string "false" rather than null, so the getter returns "false" until
     * setIsDeleteAllRecurringAppointment is called.
     */
    private String IsDeleteAllRecurringAppointment = "false";
    private String UpdatedBy;

    public String getIsDeleteAllRecurringAppointment() {
        return IsDeleteAllRecurringAppointment;
    }

    public void setAppointmentId(String appointmentId) {
        AppointmentId = appointmentId;
    }

    public void setIsDeleteAllRecurringAppointment(String isDeleteAllRecurringAppointment) {
        IsDeleteAllRecurringAppointment = isDeleteAllRecurringAppointment;
    }

    public void setUpdatedBy(String updatedBy) {
        UpdatedBy = updatedBy;
    }


}
