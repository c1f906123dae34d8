/*
 * Response model, extending ResponseBaseModel, whose Result holds the checksum data for a payment.
 * That data is one checksum for the transaction and a separate ChecksumForStatus for the status
 * query, together with the merchant id, request type, website name and API URL.
 */
package apps.driefcase.com.paytm;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class ResponsePaytmChecksum extends ResponseBaseModel {

    public PaytmChecksumWrapper getResult() {
        return Result;
    }

    public void setResult(PaytmChecksumWrapper result) {
        Result = result;
    }

    /**
     * Public as well as reachable through its accessors, and null until set.
     */
    public PaytmChecksumWrapper Result;

    /**
     * A non-static inner class, so code that creates one needs an enclosing ResponsePaytmChecksum
     * instance, as in outer.new PaytmChecksumWrapper().
     */
    public class PaytmChecksumWrapper {
        /**
         * Each string starts empty, so a getter returns "" rather than null when its value was
         * never set.
         */
        String Checksum = "";
        String MID = "";
        String RequestType = "";
        String WebsiteName = "";
        String PatmAPIUrl = "";
        String ChecksumForStatus = "";

        public String getChecksum() {
            return Checksum;
        }

        public String getChecksumForStatus() {
            return ChecksumForStatus;
        }

        public String getMID() {
            return MID;
        }

        public String getPatmAPIUrl() {
            return PatmAPIUrl;
        }

        public String getRequestType() {
            return RequestType;
        }

        public String getWebsiteName() {
            return WebsiteName;
        }

        public void setChecksum(String checksum) {
            Checksum = checksum;
        }

        public void setChecksumForStatus(String checksumForStatus) {
            ChecksumForStatus = checksumForStatus;
        }

        public void setMID(String MID) {
            this.MID = MID;
        }

        public void setPatmAPIUrl(String patmAPIUrl) {
            PatmAPIUrl = patmAPIUrl;
        }

        public void setRequestType(String requestType) {
            RequestType = requestType;
        }

        public void setWebsiteName(String websiteName) {
            WebsiteName = websiteName;
        }
    }
}
