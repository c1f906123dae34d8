package apps.driefcase.com.model;

/**
 * Has setters only; both flags default to false and SOSID stays null until set.
 */
public class UpdateBloodRequestStatus {
    private boolean IsCompleted;
    private boolean IsDeleted;
    private String SOSID;

    public void setCompleted(boolean z) {
        this.IsCompleted = z;
    }

    public void setDeleted(boolean z) {
        this.IsDeleted = z;
    }

    public void setSOSID(String str) {
        this.SOSID = str;
    }
}
