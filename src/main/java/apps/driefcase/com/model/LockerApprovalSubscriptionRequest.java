/*
 * Forms the subscription part of a LockerApproveRequest: a requestId, lists of included and
 * excluded sources, and an isApplicableForAllHIPs flag.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class LockerApprovalSubscriptionRequest {

    public String requestId ="";
    /**
     * Both lists start null, not empty, so callers must assign them before adding entries; the
     * setters keep the given list objects.
     */
    public ArrayList<LockerApprovalIncludedSources> includedSources;
    public ArrayList<LockerApprovalIncludedSources> excludedSources;
    /**
     * Defaults to false; its accessor is named isApplicableForAllHIPs and its setter drops the is
     * prefix.
     */
    public boolean isApplicableForAllHIPs;



    public ArrayList<LockerApprovalIncludedSources> getExcludedSources() {
        return excludedSources;
    }

    public ArrayList<LockerApprovalIncludedSources> getIncludedSources() {
        return includedSources;
    }

    public String getRequestId() {
        return requestId;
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

    public void setIncludedSources(ArrayList<LockerApprovalIncludedSources> includedSources) {
        this.includedSources = includedSources;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
