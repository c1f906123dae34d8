/*
 * Response whose Result lists vaccines as id and name pairs.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetAllVaccineListResponse extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        public ArrayList<MembersWrapper> VaccineList;
    }

    /**
     * Lighter than the wrapper in AddUpdateVaccineResponseModel: it holds only the id and name
     * strings.
     */
    public class MembersWrapper {
        public String VaccineId;
        public String Vaccine;
    }
}
