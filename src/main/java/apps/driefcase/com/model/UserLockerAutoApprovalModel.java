package apps.driefcase.com.model;

/**
 * One auto-approval of a locker: whether it is active and its policy.
 */
public class UserLockerAutoApprovalModel {

    public boolean active;
    public LockerConsentAutoApprovalRequest policy;

    public boolean isActive() {
        return active;
    }

    public LockerConsentAutoApprovalRequest getPolicy() {
        return policy;
    }
}
