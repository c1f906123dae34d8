/*
 * Describes one source entry by status, categories, a HipId, an HIRequestDateRange period, a
 * PurposeModel and hiTypes. LockerApprovalSubscriptionRequest and LockerConsentAutoApprovalRequest
 * use it for both their included and excluded lists.
 */
package apps.driefcase.com.model;

public class LockerApprovalIncludedSources {
    public String status="";
    /**
     * The two arrays and the three object fields stay null until set, while status starts as an
     * empty string; the array setters store the caller's arrays directly.
     */
    public String[] categories;
    public HipId hip;
    public HIRequestDateRange period;
    public PurposeModel purpose;
    public String[] hiTypes;


    public String[] getCategories() {
        return categories;
    }

    public String[] getHiTypes() {
        return hiTypes;
    }

    public HipId getHip() {
        return hip;
    }

    public HIRequestDateRange getPeriod() {
        return period;
    }

    public PurposeModel getPurpose() {
        return purpose;
    }

    public String getStatus() {
        return status;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public void setHiTypes(String[] hiTypes) {
        this.hiTypes = hiTypes;
    }

    public void setHip(HipId hip) {
        this.hip = hip;
    }

    public void setPeriod(HIRequestDateRange period) {
        this.period = period;
    }

    public void setPurpose(PurposeModel purpose) {
        this.purpose = purpose;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
