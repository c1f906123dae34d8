/*
 * Holds the reply to an order status query: transaction and bank ids, order id, amount, status,
 * type, gateway, response code and message, bank name, merchant id, payment mode, refund amount
 * and date. Every field is a String that starts empty, including the amount, refund and date.
 * Callers therefore parse numbers and times themselves and treat "" as absent. The field names are
 * upper case and match JSON keys one-to-one when Gson maps them by name.
 */
package apps.driefcase.com.paytm;

public class ResponseTransactionStatus {
    String TXNID = "";
    String BANKTXNID = "";
    String ORDERID = "";
    /**
     * The amount is text, so compare or sum it only after parsing, because string order differs
     * from numeric order: "9.00" sorts after "10.00".
     */
    String TXNAMOUNT = "";
    /**
     * Free-form status text; this class defines no set of allowed values.
     */
    String STATUS = "";
    String TXNTYPE = "";
    String GATEWAYNAME = "";
    String RESPCODE = "";
    String RESPMSG = "";
    String BANKNAME = "";
    String MID = "";
    String PAYMENTMODE = "";
    String REFUNDAMT = "";
    /**
     * The date is kept unparsed, in whatever format the sender supplies.
     */
    String TXNDATE = "";

    public String getBANKNAME() {
        return BANKNAME;
    }

    public String getBANKTXNID() {
        return BANKTXNID;
    }

    public String getGATEWAYNAME() {
        return GATEWAYNAME;
    }

    public String getMID() {
        return MID;
    }

    public String getORDERID() {
        return ORDERID;
    }

    public String getPAYMENTMODE() {
        return PAYMENTMODE;
    }

    public String getREFUNDAMT() {
        return REFUNDAMT;
    }

    public String getRESPCODE() {
        return RESPCODE;
    }

    public String getRESPMSG() {
        return RESPMSG;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public String getTXNAMOUNT() {
        return TXNAMOUNT;
    }

    public String getTXNDATE() {
        return TXNDATE;
    }

    public String getTXNID() {
        return TXNID;
    }

    public String getTXNTYPE() {
        return TXNTYPE;
    }

    public void setBANKNAME(String BANKNAME) {
        this.BANKNAME = BANKNAME;
    }

    public void setBANKTXNID(String BANKTXNID) {
        this.BANKTXNID = BANKTXNID;
    }

    public void setGATEWAYNAME(String GATEWAYNAME) {
        this.GATEWAYNAME = GATEWAYNAME;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public void setORDERID(String ORDERID) {
        this.ORDERID = ORDERID;
    }

    public void setPAYMENTMODE(String PAYMENTMODE) {
        this.PAYMENTMODE = PAYMENTMODE;
    }

    public void setREFUNDAMT(String REFUNDAMT) {
        this.REFUNDAMT = REFUNDAMT;
    }

    public void setRESPCODE(String RESPCODE) {
        this.RESPCODE = RESPCODE;
    }

    public void setRESPMSG(String RESPMSG) {
        this.RESPMSG = RESPMSG;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public void setTXNAMOUNT(String TXNAMOUNT) {
        this.TXNAMOUNT = TXNAMOUNT;
    }

    public void setTXNDATE(String TXNDATE) {
        this.TXNDATE = TXNDATE;
    }

    public void setTXNID(String TXNID) {
        this.TXNID = TXNID;
    }

    public void setTXNTYPE(String TXNTYPE) {
        this.TXNTYPE = TXNTYPE;
    }
}
