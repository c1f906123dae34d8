/*
 * Bundles an auto-approval policy: an hiu id, included and excluded source lists, and a flag for
 * applying to all HIPs. All are public fields that stay null or false until set.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class SetupAutoApprovalPolicyRequest {

    /**
     * Both lists use the same element type, LockerApprovalIncludedSources, so excluded entries are
     * built with that class too.
     */
    public ArrayList<LockerApprovalIncludedSources> excludedSources;
    public ArrayList<LockerApprovalIncludedSources> includedSources;
    public HiuId hiu;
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

    /**
     * The bean accessors drop the is prefix, so the property is applicableForAllHIPs while the
     * field keeps the name isApplicableForAllHIPs.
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

    public void setHiu(HiuId hiu) {
        this.hiu = hiu;
    }

    public void setIncludedSources(ArrayList<LockerApprovalIncludedSources> includedSources) {
        this.includedSources = includedSources;
    }
}
