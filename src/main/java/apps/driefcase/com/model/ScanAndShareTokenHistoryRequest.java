/*
 * Write-only holder for abhaAddress and memberId: private fields with setters and no getters.
 */
package apps.driefcase.com.model;

public class ScanAndShareTokenHistoryRequest {

    private String abhaAddress;
    private String memberId;

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
