/*
 * Request body that adds one temporary appointment id to RequestBaseModel, the same kind of id
 * that IsAppointmentBlockedResponseModel returns.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class DeleteTempAppointmentSlotRequestModel extends RequestBaseModel
{
    private  String TempAppointmentId;

    public String getTempAppointmentId()
    {
        return TempAppointmentId;
    }

    public void setTempAppointmentId(String tempAppointmentId)
    {
        TempAppointmentId = tempAppointmentId;
    }
}
