package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

/**
 * The id the server gives a stored payment. Result is null until parsed.
 */
public class InsertPaymentDetailResponseModel extends ResponseBaseModel {

    public PaymentWrapper Result;

    public PaymentWrapper getResult() {
        return Result;
    }

    public class PaymentWrapper {
        String PaymentId = "";

        public String getPaymentId() {
            return PaymentId;
        }
    }
}
