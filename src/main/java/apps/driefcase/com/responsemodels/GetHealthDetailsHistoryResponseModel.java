/*
 * Holds a dated history of health values in Result, together with the inherited error fields; each
 * list entry pairs a Date with a Value, and both are kept as text.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetHealthDetailsHistoryResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public GetHealthDetailsHistoryResponseModel() {
    }

    /**
     * This is a non-static inner class, so constructing it with new needs an enclosing
     * GetHealthDetailsHistoryResponseModel instance.
     */
    public class CheckAccessResponseModelWrapper{

        public ArrayList<HelthTypeListWrapper> healthDetailsHistoryList;

        public CheckAccessResponseModelWrapper() {
        }
    }

    public class HelthTypeListWrapper {

        public String Date;
        public String Value;

        public HelthTypeListWrapper() {
        }
    }
}
