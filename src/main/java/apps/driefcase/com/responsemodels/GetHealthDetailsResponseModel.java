/*
 * Holds one snapshot of health readings in Result: fixed measures plus three Other slots, each
 * paired with its own unit string.
 */
package apps.driefcase.com.responsemodels;

public class GetHealthDetailsResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;
    public GetHealthDetailsResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        public String BloodPressure;

        /**
         * Other1 to Other3 each pair with the matching ParamUnit field. Every value, numeric ones
         * included, is text and must be parsed before any arithmetic.
         */
        public String Other3;

        public String Other3ParamUnit;

        public String Other1;

        public String Other1ParamUnit;

        public String Other2;

        public String Other2ParamUnit;


        public String Weight;

        public String Cholesterol;

        public String BloodSugar;

        public CheckAccessResponseModelWrapper() {
        }
    }
}
