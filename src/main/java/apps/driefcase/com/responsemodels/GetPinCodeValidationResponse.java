/*
 * Holds the city matched for a pin code in Result, as a name and an id, both stored as strings.
 */
package apps.driefcase.com.responsemodels;

public class GetPinCodeValidationResponse extends ResponseBaseModel
{

    public CheckPinCodeValidationResponseModel Result;

    public GetPinCodeValidationResponse() {
    }

        /**
         * This is a non-static inner class, so constructing it needs an enclosing instance.
         */
        public class CheckPinCodeValidationResponseModel{

        public String CityName;
        public String CityId;

        public CheckPinCodeValidationResponseModel() {
        }
    }
}
