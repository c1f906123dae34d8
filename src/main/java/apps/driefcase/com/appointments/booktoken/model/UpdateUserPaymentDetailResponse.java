/*
 * Carries the payment-update answer. The Result wrapper declares no members, so it holds nothing
 * beyond its link to the enclosing response.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class UpdateUserPaymentDetailResponse extends ResponseBaseModel {
    public UpdateUserPaymentDetailWrapper Result;

    public UpdateUserPaymentDetailWrapper getResult() {
        return Result;
    }

    public void setResult(UpdateUserPaymentDetailWrapper result) {
        Result = result;
    }

    public class UpdateUserPaymentDetailWrapper {

    }
}
