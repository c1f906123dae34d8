/*
 * Response whose Result lists service time slots, each an id and slot text.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetDocServiceTimeslotListResponseModel extends ResponseBaseModel {

     public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        public ArrayList<SecurityQueWrapper> lstDocServiceTimeSlotList;
    }

    /**
     * Element type of lstDocServiceTimeSlotList, holding a slot id and its label as strings.
     */
    public class SecurityQueWrapper {
        public String DocumentServiceTimeSlotId;
        public String Slot;
    }
}
