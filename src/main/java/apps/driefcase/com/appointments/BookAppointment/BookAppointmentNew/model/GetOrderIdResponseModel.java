package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

/**
 * The order number the server gives a booking before it is paid. Result is null until parsed.
 */
public class GetOrderIdResponseModel extends ResponseBaseModel {

    public OrderIdWrapper Result;

    public OrderIdWrapper getResult() {
        return Result;
    }

    public class OrderIdWrapper {
        String OrderNo = "";

        public String getOrderNo() {
            return OrderNo;
        }
    }
}
