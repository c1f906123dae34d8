/*
 * Request that gathers buyer, redirect and transaction details to ask for a hash; every field is a
 * string, so Amount is sent as text, not as a number.
 */
package apps.driefcase.com.requestmodels;

public class PayUGetHashModel extends RequestBaseModel {
    public String Email;
    public String SuccessUrl;
    public String FailureUrl;
    public String FirstName;
    public String ProductName;
    public String Amount;
    public String TxnId;
    public String MobileNo;
    public String UserId;
}
