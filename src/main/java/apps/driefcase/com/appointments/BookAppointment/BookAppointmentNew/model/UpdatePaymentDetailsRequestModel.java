/*
 * Request that adds two string ids to RequestBaseModel, a patient queue id and a payment id, each
 * with a plain getter and setter and no checks.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class UpdatePaymentDetailsRequestModel extends RequestBaseModel
{
    private String PatientQueueId;
    private String PaytmPaymentId;

    public String getPatientQueueId() {
        return PatientQueueId;
    }

    public void setPatientQueueId(String patientQueueId) {
        PatientQueueId = patientQueueId;
    }

    public String getPaytmPaymentId() {
        return PaytmPaymentId;
    }

    public void setPaytmPaymentId(String paytmPaymentId) {
        PaytmPaymentId = paytmPaymentId;
    }
}
