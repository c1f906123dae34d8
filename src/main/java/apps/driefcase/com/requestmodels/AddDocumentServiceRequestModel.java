/*
 * Request for a document service order: contact and address details, city, courier vendor, service
 * date and time slot, service type, payment mode, payment identifiers and result, and amounts.
 */
package apps.driefcase.com.requestmodels;

public class AddDocumentServiceRequestModel extends RequestBaseModel {
    public String Address;
    /**
     * The amount fields are floats; unset numbers read 0.0 and unset booleans false, while unset
     * strings stay null.
     */
    public float AmountToBePaid;
    public String CTDocumentServiceType;
    public String CTModeOfPayment;
    public String CityId;
    public String CourierVendorId;
    public String DocumentServiceDate;
    public String DocumentServiceTimeSlotId;
    public String Email;
    public String FirstName;
    public boolean IsPaymentSuccess;
    public boolean IsSaveAddress;
    public String LastName;
    public String MediaTypeId;
    public String MobileNo;
    public String OrderId;
    public String PaymentReferenceNo;
    public String Pincode;
    public float ServiceTax;
    public float SubTotal;
    public String TrackingId;
    public String TransactionId;
    public String UserId;
}
