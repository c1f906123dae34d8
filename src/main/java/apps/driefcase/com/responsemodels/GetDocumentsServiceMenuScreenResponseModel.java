/*
 * Response whose single flat Result holds service-menu data: availability flags, labels and prices
 * for each service and for CD and flash-drive media, plus an offer message.
 */
package apps.driefcase.com.responsemodels;

public class GetDocumentsServiceMenuScreenResponseModel extends ResponseBaseModel{
    public  CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper{
        /**
         * Primitive flags default to false, so an unset value reads the same as not available.
         */
        public  boolean IsGetMyRecordsServiceAvailable;
        public  String GetMyRecords;
        public  boolean IsScanAtHomeServiceAvailable;
        public  String ScanAtHome;
        /**
         * Prices come as strings in pairs of list price and discounted price; parse them before
         * comparing or adding, since a null or blank value cannot be parsed.
         */
        public  String ScanAtHomePrice;
        public  String ScanAtHomeDiscountedPrice;
        public  String  SendItToUs;
        public String PickUpAndDrop;
        public String PickUpAndDropPrice;
        public String PickUpAndDropDiscountedPrice;
        public String CourierVendorId;
        /**
         * Each media type has its own five-field price group: discounted price, total, taxes,
         * subtotal and service tax percent, in a different field order for each type.
         */
        public String MediaTypeCDDiscountedPrice;
        public String MediaTypeCDTotal;
        public String MediaTypeCDTaxes;
        public String MediaTypeCDSubTotal;
        public String MediaTypeCDServiceTaxPercent;
        public String MediaTypeFlashDriveDiscountedPrice;
        public String MediaTypeFlashDriveTaxes;
        public String MediaTypeFlashDriveTotal;
        public String MediaTypeFlashDriveServiceTaxPercent;
        public String MediaTypeFlashDriveSubTotal;
        public String SendItToUsPrice;
        public String DigiBankOfferMsg;

    }
}
