/*
 * Wraps a status string, empty by default, with a ConsentDetailInfo that stays null until
 * setConsentDetail is called.
 */
package apps.driefcase.com.model;

public class ConsentRequestDetailResponse {

    String status="";

    ConsentDetailInfo consentDetail;

    public ConsentDetailInfo getConsentDetail() {
        return consentDetail;
    }

    public String getStatus() {
        return status;
    }

    public void setConsentDetail(ConsentDetailInfo consentDetail) {
        this.consentDetail = consentDetail;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
