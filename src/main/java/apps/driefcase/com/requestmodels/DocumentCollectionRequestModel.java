/*
 * Request to arrange a document collection: address, city, pincode, date, mobile number and notes.
 */
package apps.driefcase.com.requestmodels;

public class DocumentCollectionRequestModel extends RequestBaseModel {
    public String Address;
    public String CityId;
    public String CollectionDate;
    public String MobileNo;
    public String Notes;
    public String Pincode;
    public String UserId;
}
