/*
 * Holds a vaccine schedule in Result: a DocumentName and a list of vaccines. Each vaccine has due
 * and given dates, an age group and its id, remarks and a content tag, all strings.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class VaccineListResponseModel extends ResponseBaseModel {

    public CheckAccessResponseModelWrapper Result;

    public VaccineListResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        public String DocumentName;

        /**
         * Unlike DocumentName, this has no accessors, so it is reached as a field. It is null
         * until assigned.
         */
        public ArrayList<MembersWrapper> VaccinesMemberList;

        public String getDocumentName() {
            return DocumentName;
        }

        public void setDocumentName(String documentName) {
            DocumentName = documentName;
        }
    }
    public class MembersWrapper {
        public String VaccineId;

        /**
         * The dates are text, so ordering by due date needs parsing first.
         */
        public String DueOn;

        public String Remarks;

        public String Vaccine;

        public String AgeGroup;

        public String AgeGroupID;

        public String ContentTag;

        public String GivenOn;

    }
}
