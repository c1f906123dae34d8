/*
 * Bundles an ABHA address and number with a queue token and a member id. All four start null and
 * are set independently.
 */
package apps.driefcase.com.model;

public class AbhaAddressQueueToken {

    private String abhaAddress;
    private String queueToken;
    private String abhaNumber;
    /**
     * No setter here checks that memberId matches the other fields.
     */
    private String memberId;

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public String getQueueToken() {
        return queueToken;
    }

    public void setQueueToken(String queueToken) {
        this.queueToken = queueToken;
    }

    public String getAbhaNumber() {
        return abhaNumber;
    }

    public void setAbhaNumber(String abhaNumber) {
        this.abhaNumber = abhaNumber;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
