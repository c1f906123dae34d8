/*
 * Assembles every part of one slot booking: a transaction id and a provider id, plus the search
 * context, the chosen item, the slot fulfillment, the doctor's details and the patient's details,
 * each as its own class. The two id strings start empty and the five object fields start null, so
 * each part has to be set through its setter before it can be read back as anything but null.
 */
package apps.driefcase.com.model;

public class DoctorBookSlot {

    /**
     * Capitalised private fields, reached only through getTransactionId, getProviderId and their
     * setters.
     */
    private String TransactionId="";
    private String ProviderId="";
    /**
     * Each object field keeps the reference passed to its setter, so changes made to that instance
     * elsewhere show here too.
     */
    private DoctorSearchResultContextClass context;
    private DoctorBookSlotFulFillmentClass fulfillment;
    private DoctorSearchResultItemClass item;
    private DoctorDetailClass doctorDetail;
    private PatientDetailClass patientDetail;

    public DoctorSearchResultContextClass getContext() {
        return context;
    }

    public DoctorDetailClass getDoctorDetail() {
        return doctorDetail;
    }

    public DoctorBookSlotFulFillmentClass getFulfillment() {
        return fulfillment;
    }

    public DoctorSearchResultItemClass getItem() {
        return item;
    }

    public PatientDetailClass getPatientDetail() {
        return patientDetail;
    }

    public String getProviderId() {
        return ProviderId;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public void setContext(DoctorSearchResultContextClass context) {
        this.context = context;
    }

    public void setDoctorDetail(DoctorDetailClass doctorDetail) {
        this.doctorDetail = doctorDetail;
    }

    public void setFulfillment(DoctorBookSlotFulFillmentClass fulfillment) {
        this.fulfillment = fulfillment;
    }

    public void setItem(DoctorSearchResultItemClass item) {
        this.item = item;
    }

    public void setPatientDetail(PatientDetailClass patientDetail) {
        this.patientDetail = patientDetail;
    }

    public void setProviderId(String providerId) {
        ProviderId = providerId;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }
}
