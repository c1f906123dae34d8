/*
 * Holds the user's profile in Result: names, contact details, address, city id, pin code and birth
 * date. It also holds the selected security questions as a list of id and type pairs.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetUserProfileDetailsResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public GetUserProfileDetailsResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        public String MstCityId;

        public String Address;

        public String CarouselPath;

        public String BirthDate;

        public String AadhaarNumber;

        public String PinCode;

        public String LastName;

        public String Email;

        /**
         * An int that reads 0 when unset, while CTGender stays a string.
         */
        public int BloodGroup;

        public String FirstName;

        /**
         * Starts as an empty string rather than null.
         */
        public String MiddleName = "";

        public String MobileNumber;

        public String CTGender;

        public boolean IsEmailVerified;

        /**
         * Null until assigned. Each entry pairs a SecurityQuestionId string with an int Type.
         */
        public ArrayList<SecurityQueWrapper> SelectedSecurityQuestions;
        public CheckAccessResponseModelWrapper() {
        }
    }

    public class SecurityQueWrapper{

        public String SecurityQuestionId;

        public int Type;
        public SecurityQueWrapper() {
        }
    }
}
