package apps.driefcase.com.model;

/**
 * All four ids start null. The spellings init_request_Id and reciepentId are kept as written by
 * their accessors.
 */
public class CheckOrderStatusRequest {
    private String hipId;
    private String init_request_Id;
    private String orderNo;
    private String reciepentId;

    public String getHipId() {
        return this.hipId;
    }

    public String getInit_request_Id() {
        return this.init_request_Id;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public String getReciepentId() {
        return this.reciepentId;
    }

    public void setHipId(String str) {
        this.hipId = str;
    }

    public void setInit_request_Id(String str) {
        this.init_request_Id = str;
    }

    public void setOrderNo(String str) {
        this.orderNo = str;
    }

    public void setReciepentId(String str) {
        this.reciepentId = str;
    }
}
