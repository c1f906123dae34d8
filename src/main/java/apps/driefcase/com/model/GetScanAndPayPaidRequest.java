/*
 * Holds an ABHA address and a status string, both set through setters and neither with a getter.
 */
package apps.driefcase.com.model;

public class GetScanAndPayPaidRequest {
    private String abha_address;
    private String status;

    public void setAbha_address(String abha_address) {
        this.abha_address = abha_address;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
