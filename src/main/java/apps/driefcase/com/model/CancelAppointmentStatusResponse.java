/*
 * Holds the result of a cancellation request: a message, a status string and a cancelled flag that
 * starts false.
 */
package apps.driefcase.com.model;

public class CancelAppointmentStatusResponse {

    private String message;
    /**
     * messageId, orderId, transactionId and uniqueId have no getters or setters in this class;
     * only message, status and the flag do.
     */
    private String messageId;
    private String orderId;
    private String status;
    private String transactionId;
    private String uniqueId;
    private boolean isCancelled;

    public CancelAppointmentStatusResponse() {
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
