/*
 * Holds one member's profile in Result, beside the inherited error status, message and code.
 */
package apps.driefcase.com.responsemodels;

public class GetMemberDetailsResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public GetMemberDetailsResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{



        /**
         * This is a primitive int, so an unset value reads as 0.
         */
        public int BloodGroup;

        public String BirthDate;

        public String RelationshipId;

        public String Email;

        public String MobileNumber;

        public String LastName;

        /**
         * Starts as an empty string instead of null, so it stays empty unless something assigns
         * it.
         */
        public String MiddleName = "";

        public String FirstName;

        public String CTGender;

        /**
         * Reads false when never set.
         */
        public boolean IsEmailVerified;

        public CheckAccessResponseModelWrapper(){ }
    }
}
