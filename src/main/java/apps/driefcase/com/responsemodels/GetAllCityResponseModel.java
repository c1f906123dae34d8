/*
 * Response whose Result lists cities with id, name, deleted marker and pin code, plus one
 * last-updated stamp for the whole list.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetAllCityResponseModel extends ResponseBaseModel{
    public  CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper{
        public ArrayList<MembersWrapper> CityList;
        public String LastUpdatedDtm;
    }
    public  class MembersWrapper{
        public String CityId;
        public String Name;
        /**
         * A string, not a boolean, so callers compare its text rather than test it directly.
         */
        public String IsDeleted;
        public String PinCode;
    }
}
