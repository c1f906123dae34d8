/*
 * Describes a policy by one HiuId and two lists of LockerApprovalIncludedSources, one for included
 * sources and one for excluded sources.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class Policy {
  public HiuId hiu;
    public ArrayList<LockerApprovalIncludedSources> includedSources;

    public HiuId getHiu() {
        return hiu;
    }

    public ArrayList<LockerApprovalIncludedSources> getExcludedSources() {
        return excludedSources;
    }

    public ArrayList<LockerApprovalIncludedSources> getIncludedSources() {
        return includedSources;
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

    /**
     * excludedSources uses the same element type as includedSources; both lists and hiu start
     * null, so each getter returns null until its setter runs.
     */
    public ArrayList<LockerApprovalIncludedSources> excludedSources;
}
