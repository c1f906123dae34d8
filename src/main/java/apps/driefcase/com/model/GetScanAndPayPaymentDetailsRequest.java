/*
 * Describes a scan-and-pay payment details request: an ABHA address, an open order request id and
 * a list of per-category procedures, each a GetScanAndPayPaymentDetailsProcedures.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class GetScanAndPayPaymentDetailsRequest {
    /**
     * Both ids default to the empty string rather than null, so an id that is never set still
     * reads as "".
     */
    private String abhaAddress = "";
    private String openOrderRequestId = "";
    /**
     * Has no default, so getProcedures returns null until setProcedures is called.
     */
    private ArrayList<GetScanAndPayPaymentDetailsProcedures> procedures;

    public String getAbhaAddress() {
        return abhaAddress;
    }

    public String getOpenOrderRequestId() {
        return openOrderRequestId;
    }

    public ArrayList<GetScanAndPayPaymentDetailsProcedures> getProcedures() {
        return procedures;
    }

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setOpenOrderRequestId(String openOrderRequestId) {
        this.openOrderRequestId = openOrderRequestId;
    }

    public void setProcedures(ArrayList<GetScanAndPayPaymentDetailsProcedures> procedures) {
        this.procedures = procedures;
    }
}
