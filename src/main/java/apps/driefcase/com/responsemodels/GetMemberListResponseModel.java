/*
 * Holds the family member list in Result together with a last-updated stamp. Each MembersWrapper
 * identifies a member by DetailId.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetMemberListResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public GetMemberListResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        public String LastUpdatedDate;

        public ArrayList<MembersWrapper> MemberList;

        public CheckAccessResponseModelWrapper() {
        }
    }
    public class MembersWrapper{

        public String MobileNumber;

        public String DetailId;

        /**
         * Kept as a String, not a boolean, so checks must compare text.
         */
        public String IsVaccineAvailable;

        public String LastName;

        public String BirthDate;

        /**
         * Spelled Middlename here, unlike MiddleName in the other models. It starts empty rather
         * than null.
         */
        public String Middlename = "";

        public String FirstName;

        public String CowinBeneficiaryRefID;

        /**
         * Defaults to false.
         */
        public boolean IsDeleted;

        public MembersWrapper() {
        }
    }
}
