/*
 * Holds a list of extra health types in Result, each pairing an int OtherType code with its name
 * text.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetOtherHealthTypeListResponseModel extends ResponseBaseModel
{

    public CheckAccessResponseModelWrapper Result;

    public GetOtherHealthTypeListResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        /**
         * Null until assigned, because no empty list is created.
         */
        public ArrayList<HelthTypeListWrapper> otherHelthTypeList;
        public CheckAccessResponseModelWrapper() {
        }
    }

    public class HelthTypeListWrapper {

        /**
         * A primitive int that reads 0 when unset.
         */
        public int OtherType;

        public String OtherHeallthType;
        public HelthTypeListWrapper() {
        }
    }
}
