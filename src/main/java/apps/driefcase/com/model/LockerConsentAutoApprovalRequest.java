/*
 * Describes the auto-approval part of a LockerApproveRequest: a HiuId, lists of included and
 * excluded LockerApprovalIncludedSources, and an isApplicableForAllHIPs flag. Its source lists and
 * flag mirror those in LockerApprovalSubscriptionRequest, but it adds the HiuId and has no
 * requestId.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class LockerConsentAutoApprovalRequest {
    public HiuId hiu;
    /**
     * Both lists and hiu stay null until their setters run; the flag defaults to false.
     */
    public ArrayList<LockerApprovalIncludedSources> includedSources;
    public ArrayList<LockerApprovalIncludedSources> excludedSources;
    public boolean isApplicableForAllHIPs;

    public ArrayList<LockerApprovalIncludedSources> getExcludedSources() {
        return excludedSources;
    }

    public HiuId getHiu() {
        return hiu;
    }

    public ArrayList<LockerApprovalIncludedSources> getIncludedSources() {
        return includedSources;
    }

    public boolean isApplicableForAllHIPs() {
        return isApplicableForAllHIPs;
    }

    public void setApplicableForAllHIPs(boolean applicableForAllHIPs) {
        isApplicableForAllHIPs = applicableForAllHIPs;
    }

    public void setExcludedSources(ArrayList<LockerApprovalIncludedSources> excludedSources) {
        this.excludedSources = excludedSources;
    }

    public void setHiu(HiuId hiu) {
        this.hiu = hiu;
    }

    public void setIncludedSources(ArrayList<LockerApprovalIncludedSources> includedSources) {
        this.includedSources = includedSources;
    }

}
