/*
 * Request carrying twenty string fields that record a payment against an appointment. They cover
 * the appointment date and the doctor-assistant, location, slot and user ids. They also cover
 * order, amount, refund, currency, bank, gateway, mode and transaction values, with the response
 * code and message. The fields are declared after the accessors, which Java allows. Every value is
 * a String, amounts and dates included, so nothing is parsed or checked here.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class InsertPaymentDetailRequestModel extends RequestBaseModel
{

    public String getAppointmentDate() {
        return AppointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        AppointmentDate = appointmentDate;
    }

    public String getBANKNAME() {
        return BANKNAME;
    }

    /**
     * Upper-case fields have setters whose parameter has the same name, so they must assign
     * through this. Mixed-case setters can assign directly because their parameter differs in
     * case.
     */
    public void setBANKNAME(String BANKNAME) {
        this.BANKNAME = BANKNAME;
    }

    public String getGATEWAYNAME() {
        return GATEWAYNAME;
    }

    public void setGATEWAYNAME(String GATEWAYNAME) {
        this.GATEWAYNAME = GATEWAYNAME;
    }

    public String getBANKTXNID() {
        return BANKTXNID;
    }

    public void setBANKTXNID(String BANKTXNID) {
        this.BANKTXNID = BANKTXNID;
    }

    public String getCURRENCY() {
        return CURRENCY;
    }

    public void setCURRENCY(String CURRENCY) {
        this.CURRENCY = CURRENCY;
    }

    public String getDoctorAssistantId() {
        return DoctorAssistantId;
    }

    public void setDoctorAssistantId(String doctorAssistantId) {
        DoctorAssistantId = doctorAssistantId;
    }

    public String getLocationId() {
        return LocationId;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    /**
     * OrderId is the only order reference here; the presenter's insertPaymentDetail also takes
     * billNo and isFullPayment, which have no field in this class.
     */
    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getPAYMENTMODE() {
        return PAYMENTMODE;
    }

    public void setPAYMENTMODE(String PAYMENTMODE) {
        this.PAYMENTMODE = PAYMENTMODE;
    }

    /**
     * PaymentAmount and TXNAMOUNT are separate fields, each set by its own setter, and nothing
     * here keeps them equal.
     */
    public String getPaymentAmount() {
        return PaymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        PaymentAmount = paymentAmount;
    }

    public String getREFUNDAMT() {
        return REFUNDAMT;
    }

    public void setREFUNDAMT(String REFUNDAMT) {
        this.REFUNDAMT = REFUNDAMT;
    }

    public String getRESPCODE() {
        return RESPCODE;
    }

    public void setRESPCODE(String RESPCODE) {
        this.RESPCODE = RESPCODE;
    }

    public String getRESPMSG() {
        return RESPMSG;
    }

    public void setRESPMSG(String RESPMSG) {
        this.RESPMSG = RESPMSG;
    }

    public String getTXNAMOUNT() {
        return TXNAMOUNT;
    }

    public void setTXNAMOUNT(String TXNAMOUNT) {
        this.TXNAMOUNT = TXNAMOUNT;
    }

    public String getTXNDATE() {
        return TXNDATE;
    }

    public void setTXNDATE(String TXNDATE) {
        this.TXNDATE = TXNDATE;
    }

    public String getTXNID() {
        return TXNID;
    }

    public void setTXNID(String TXNID) {
        this.TXNID = TXNID;
    }

    public String getTXNSTATUS() {
        return TXNSTATUS;
    }

    public void setTXNSTATUS(String TXNSTATUS) {
        this.TXNSTATUS = TXNSTATUS;
    }

    public String getTXNTYPE() {
        return TXNTYPE;
    }

    public void setTXNTYPE(String TXNTYPE) {
        this.TXNTYPE = TXNTYPE;
    }

    public String getTimeSlotId() {
        return TimeSlotId;
    }

    public void setTimeSlotId(String timeSlotId) {
        TimeSlotId = timeSlotId;
    }

    public String getUserDetailId() {
        return UserDetailId;
    }

    public void setUserDetailId(String userDetailId) {
        UserDetailId = userDetailId;
    }

    /**
     * Each field stays null until its setter runs, since none has an initializer.
     */
    private String AppointmentDate;
    private String BANKNAME;
    private String GATEWAYNAME;
    private String BANKTXNID;
    private String CURRENCY;
    private String DoctorAssistantId;
    private String LocationId;
    private String OrderId;
    private String PAYMENTMODE;
    private String PaymentAmount;
    private String REFUNDAMT;
    private String RESPCODE;
    private String RESPMSG;
    private String TXNAMOUNT;
    private String TXNDATE;
    private String TXNID;
    private String TXNSTATUS;
    private String TXNTYPE;
    private String TimeSlotId;
    /**
     * This is the last of the twenty fields; a new field needs its own getter and setter above to
     * be read or set from outside the class.
     */
    private String UserDetailId;
}
