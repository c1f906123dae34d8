/*
 * Reply to a forgot-ABHA-address lookup, holding an error code and message, the health id and
 * number that were found, and raw responseData text.
 */
package apps.driefcase.com.model;

public class UserForgotAbhaAddressResponse {
    /**
     * errorCode starts at 3 rather than 0, so an object whose code is never set does not read as
     * 0.
     */
    public int errorCode = 3;
    public String errorMessage = "";
    public String healthId = "";
    public String healthIdNumber = "";
    /**
     * responseData is a plain string; nothing here parses it into ResponseDetail or into the
     * health-id fields.
     */
    public String responseData = "";

    /**
     * Repeats the healthId and healthIdNumber pair, each empty by default. As a non-static inner
     * class, each instance is tied to an enclosing UserForgotAbhaAddressResponse.
     */
    public class ResponseDetail {
        public String healthId = "";
        public String healthIdNumber = "";

        public ResponseDetail() {
        }

        public String getHealthId() {
            return this.healthId;
        }

        public String getHealthIdNumber() {
            return this.healthIdNumber;
        }

        public void setHealthId(String healthId) {
            this.healthId = healthId;
        }

        public void setHealthIdNumber(String healthIdNumber) {
            this.healthIdNumber = healthIdNumber;
        }
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getHealthId() {
        return this.healthId;
    }

    public String getHealthIdNumber() {
        return this.healthIdNumber;
    }

    public String getResponseData() {
        return this.responseData;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHealthId(String healthId) {
        this.healthId = healthId;
    }

    public void setHealthIdNumber(String healthIdNumber) {
        this.healthIdNumber = healthIdNumber;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
}
