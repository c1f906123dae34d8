/*
 * Holds the four strings of an order status query: a HIP id, an init request id, an order number
 * and a recipient id, all null until set.
 */
package apps.driefcase.com.model;

public class CheckOrderStatusRequest {
    private String hipId;
    private String init_request_Id;
    private String orderNo;
    private String reciepentId;

    public String getHipId() {
        return this.hipId;
    }

    /**
     * The underscores in init_request_Id carry into the accessor names, and reciepentId keeps its
     * spelling in getReciepentId and setReciepentId.
     */
    public String getInit_request_Id() {
        return this.init_request_Id;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public String getReciepentId() {
        return this.reciepentId;
    }

    public void setHipId(String hipId) {
        this.hipId = hipId;
    }

    public void setInit_request_Id(String init_request_Id) {
        this.init_request_Id = init_request_Id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setReciepentId(String reciepentId) {
        this.reciepentId = reciepentId;
    }
}
