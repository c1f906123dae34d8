/*
 * Write-only request body: setters fill the completed and deleted flags and the SOSID, and this
 * class has no getters to read them back.
 */
package apps.driefcase.com.model;

public class UpdateBloodRequestStatus {
    private boolean IsCompleted;
    private boolean IsDeleted;
    private String SOSID;

    public void setCompleted(boolean isCompleted) {
        this.IsCompleted = isCompleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public void setSOSID(String sosId) {
        this.SOSID = sosId;
    }
}
