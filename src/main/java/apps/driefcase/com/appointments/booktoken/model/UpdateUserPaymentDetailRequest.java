/*
 * Holds the patient queue id and the payment id for a payment-update request as two strings on top
 * of RequestBaseModel. Both are stored unchecked and stay null until set.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class UpdateUserPaymentDetailRequest extends RequestBaseModel {
    private String PatientQueueId;
    private String PaytmPaymentId;

    public String getPatientQueueId() {
        return PatientQueueId;
    }

    public String getPaytmPaymentId() {
        return PaytmPaymentId;
    }

    public void setPatientQueueId(String patientQueueId) {
        PatientQueueId = patientQueueId;
    }

    public void setPaytmPaymentId(String paytmPaymentId) {
        PaytmPaymentId = paytmPaymentId;
    }
}
