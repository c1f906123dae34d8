/*
 * Holds cities in Result, each with an id, a name and pricing: subtotal, taxes, total, discount
 * percentage, discounted price and service tax percent.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class ScanAtHomeCitiesResponseModel extends ResponseBaseModel
{

    public CheckAccessResponseModelWrapper Result;

    public ScanAtHomeCitiesResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        public ArrayList<MembersWrapper> lstScanAtHomeCityList;

        public CheckAccessResponseModelWrapper() {
        }
    }
    public class MembersWrapper{


        public String ScanAtHomeCityId;
        /**
         * All pricing values are strings, so percentages and prices must be parsed before any
         * calculation.
         */
        public String DiscountPercentage;
        public String Taxes;
        public String Name;
        public String SubTotal;
        public String Total;
        public String DiscountedPrice;
        public String ServiceTaxPercent;


    }
}
