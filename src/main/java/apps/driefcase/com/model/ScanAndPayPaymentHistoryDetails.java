/*
 * Holds one payment history entry as private fields with a getter and setter each, and keeps every
 * value as received, without conversion. The amount, the dates and both status values are plain
 * strings, so any arithmetic, date comparison or status check has to parse them outside this
 * class. The order description is a nested OrderDescription that stays null until set.
 */
package apps.driefcase.com.model;

public class ScanAndPayPaymentHistoryDetails {

    private String counterId;
    /**
     * Both dates are stored as the strings given; this class neither parses nor orders them.
     */
    private String dateCreated;
    private String dateModified;
    private String hipId;
    private String hipName;
    private String openOrderRequestId;
    private OrderDescription orderDesc;
    private String orderNumber;
    private String patientUid;
    /**
     * paymentAmount is text, not a number: for example, "150.00" and "150" are different strings
     * here and compare as unequal.
     */
    private String paymentAmount;
    /**
     * paymentStatus and status are separate fields, so setting one leaves the other unchanged.
     */
    private String paymentStatus;
    private String status;

    public String getCounterId() {
        return counterId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public String getHipId() {
        return hipId;
    }

    public String getHipName() {
        return hipName;
    }

    public String getOpenOrderRequestId() {
        return openOrderRequestId;
    }

    public OrderDescription getOrderDesc() {
        return orderDesc;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPatientUid() {
        return patientUid;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setCounterId(String counterId) {
        this.counterId = counterId;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }

    public void setHipName(String hipName) {
        this.hipName = hipName;
    }

    public void setOpenOrderRequestId(String openOrderRequestId) {
        this.openOrderRequestId = openOrderRequestId;
    }

    public void setOrderDesc(OrderDescription orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPatientUid(String patientUid) {
        this.patientUid = patientUid;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
