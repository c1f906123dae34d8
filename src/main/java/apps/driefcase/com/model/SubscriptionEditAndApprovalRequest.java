/*
 * Carries the editable part of an auto-approval: a flag for applying to all HIPs, plus included
 * and excluded source lists. All are public and stay false or null until set.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class SubscriptionEditAndApprovalRequest {

    public boolean isApplicableForAllHIPs;
    /**
     * Excluded sources use the same LockerApprovalIncludedSources element type as the included
     * ones.
     */
    public ArrayList<LockerApprovalIncludedSources> excludedSources;
    public ArrayList<LockerApprovalIncludedSources> includedSources;

    public ArrayList<LockerApprovalIncludedSources> getExcludedSources() {
        return excludedSources;
    }

    public ArrayList<LockerApprovalIncludedSources> getIncludedSources() {
        return includedSources;
    }

    /**
     * The bean property name is applicableForAllHIPs, without the is prefix that the field has.
     */
    public boolean isApplicableForAllHIPs() {
        return isApplicableForAllHIPs;
    }

    public void setApplicableForAllHIPs(boolean applicableForAllHIPs) {
        isApplicableForAllHIPs = applicableForAllHIPs;
    }

    public void setExcludedSources(ArrayList<LockerApprovalIncludedSources> excludedSources) {
        this.excludedSources = excludedSources;
    }

    public void setIncludedSources(ArrayList<LockerApprovalIncludedSources> includedSources) {
        this.includedSources = includedSources;
    }
}
