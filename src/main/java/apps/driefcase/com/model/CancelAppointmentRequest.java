/*
 * Describes a cancellation: an order id, a state string, a DoctorSearchResultContextClass context,
 * and two flags recording whether the doctor or the patient cancelled.
 */
package apps.driefcase.com.model;

public class CancelAppointmentRequest {
    /**
     * The two flags are independent booleans, both false by default. Nothing here stops both from
     * being set true.
     */
    private boolean IscancelledByDoctor;
    private boolean IscancelledByPatient;
    private DoctorSearchResultContextClass context;
    private String orderId;
    private String state;

    public DoctorSearchResultContextClass getContext() {
        return context;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getState() {
        return state;
    }

    /**
     * JavaBeans reads these getters as the properties iscancelledByDoctor and
     * iscancelledByPatient.
     */
    public boolean isIscancelledByDoctor() {
        return IscancelledByDoctor;
    }

    public boolean isIscancelledByPatient() {
        return IscancelledByPatient;
    }

    public void setContext(DoctorSearchResultContextClass context) {
        this.context = context;
    }

    public void setIscancelledByDoctor(boolean iscancelledByDoctor) {
        IscancelledByDoctor = iscancelledByDoctor;
    }

    public void setIscancelledByPatient(boolean iscancelledByPatient) {
        IscancelledByPatient = iscancelledByPatient;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setState(String state) {
        this.state = state;
    }
}
