/*
 * Response whose Result lists courier vendors, each with id, name, image URL and a set of pricing
 * fields.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetCourierVendorListResponseModel extends ResponseBaseModel {
    public  CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper{
        public ArrayList<GetCourierVendorListWrapper> lstGetCourierVendorList;
    }

    public class GetCourierVendorListWrapper{
        public String CourierVendorId;
        public String Name;
        public String ImageUrl;
        /**
         * Every price, tax and percentage here is a string, so arithmetic needs parsing first, for
         * example Double.parseDouble(Total); a null or non-numeric value makes that call throw.
         */
        public String Taxes;
        public String ServiceTaxPercent;
        public String SubTotal;
        public String Total;
        public String DiscountPercentage;
        public String DiscountedPrice;
    }
}
