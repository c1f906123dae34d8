/*
 * Response whose Result lists vaccine records with ids, name, remarks, mode, age group and
 * given-on text, all as strings.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class AddUpdateVaccineResponseModel extends ResponseBaseModel{
    public CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper{
        public ArrayList<MembersWrapper> VaccineList;
    }
    /**
     * Element type of Result.VaccineList; even the age group id and the date are strings, so
     * callers parse them as needed.
     */
    public class MembersWrapper{
        public String VaccineId;
        public String Vaccine;
        public String Remarks;
        public String Mode;
        public String AgeGroup;
        public String AgeGroupID;
        public String GivenOn;
    }
}
