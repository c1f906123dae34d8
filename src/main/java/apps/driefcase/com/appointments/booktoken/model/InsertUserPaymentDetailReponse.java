/*
 * Carries the payment-insert answer as a Result whose inner wrapper holds only a PaymentId string,
 * which is null until set. Result is public and also exposed through getResult and setResult.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class InsertUserPaymentDetailReponse extends ResponseBaseModel {
    public InsertUserPaymentDetailWrapper Result;
    public InsertUserPaymentDetailWrapper getResult() {
        return Result;
    }
    public void setResult(InsertUserPaymentDetailWrapper result) {
        Result = result;
    }

    public class InsertUserPaymentDetailWrapper{
        private String PaymentId;

        public String getPaymentId() {
            return PaymentId;
        }

        public void setPaymentId(String paymentId) {
            PaymentId = paymentId;
        }
    }
}
