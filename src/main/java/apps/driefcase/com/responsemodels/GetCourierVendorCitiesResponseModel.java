/*
 * Response whose Result tells whether pick-up and drop is available and lists courier vendor
 * cities with id, name and pin code.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetCourierVendorCitiesResponseModel extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper{
        /**
         * Boxed, so it may be null; check it before using it in a condition to avoid a
         * NullPointerException on unboxing.
         */
        public Boolean IsPickUpAndDropServiceAvailable;
        public ArrayList<MembersWrapper> lstCourierVenderCity;
    }
    public class MembersWrapper{
        public String CourierVendorCityId;
        public String Name;
        public String Pincode;
    }
}
