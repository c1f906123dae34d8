/*
 * Request that adds one order-type string to RequestBaseModel; the presenter's getOrderId takes
 * the same single value.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetOrderIdRequestModel extends RequestBaseModel
{
    private  String OrderType;

    public String getOrderType() {
        return OrderType;
    }

    public void setOrderType(String orderType) {
        OrderType = orderType;
    }
}
