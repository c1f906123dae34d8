/*
 * Holds the values for recording a user payment: the appointment date and the doctor-assistant,
 * location, order, time-slot and user-detail ids as strings, and the payment amount as an int. It
 * extends RequestBaseModel and keeps every value as given, with no checks.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class InsertUserPaymentDetailRequest extends RequestBaseModel {
    /**
     * AppointmentDate is raw text, and no date format is enforced.
     */
    private String AppointmentDate;
    private String DoctorAssistantId;
    private String LocationId;
    private String OrderId;
    /**
     * An int, so it holds whole units only and reads 0 if never set. The fee and amount fields in
     * GetClinicTimingWrapper use the same int type.
     */
    private int PaymentAmount;
    private String TimeSlotId;
    private String UserDetailId;

    public String getAppointmentDate() {
        return AppointmentDate;
    }

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getOrderId() {
        return OrderId;
    }

    public int getPaymentAmount() {
        return PaymentAmount;
    }

    public String getTimeSlotId() {
        return TimeSlotId;
    }

    public String getUserDetailId() {
        return UserDetailId;
    }

    public void setAppointmentDate(String appointmentDate) {
        AppointmentDate = appointmentDate;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public void setPaymentAmount(int paymentAmount) {
        PaymentAmount = paymentAmount;
    }

    public void setTimeSlotId(String timeSlotId) {
        TimeSlotId = timeSlotId;
    }

    public void setUserDetailId(String userDetailId) {
        UserDetailId = userDetailId;
    }
}
