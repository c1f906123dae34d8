/*
 * Holds collection requests in Result. Each has a request id, date, address, pin code, city id,
 * mobile number and notes, all strings.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class ViewDocumentCollectionResponseModel extends ResponseBaseModel {

    public CheckAccessResponseModelWrapper Result;

    public ViewDocumentCollectionResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        /**
         * The field name is spelled VeiwDocumentCollectionRequestList, and code must match it
         * exactly. It is null until assigned.
         */
        public ArrayList<ViewDocumentCollectionWrapper> VeiwDocumentCollectionRequestList;

        public CheckAccessResponseModelWrapper() {
        }
    }

    public class ViewDocumentCollectionWrapper{

        public String Address;

        public String MobileNo;

        public String Pincode;

        public String CollectionRequestId;

        public String CollectionDate;

        public String CityId;

        public String Notes;

        public ViewDocumentCollectionWrapper() {
        }
    }
}
