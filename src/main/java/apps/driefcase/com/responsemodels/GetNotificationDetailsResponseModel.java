/*
 * Holds one notification's settings in Result: a flag per weekday, a one-time date, a set time, a
 * description and an int type.
 */
package apps.driefcase.com.responsemodels;

public class GetNotificationDetailsResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public GetNotificationDetailsResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        /**
         * Each weekday flag is a primitive boolean, so a missing one reads as false rather than
         * null.
         */
        public boolean Friday;

        public String OneTimeDate;

        public boolean Monday;

        public boolean Sunday;

        public boolean Thursday;

        public boolean Saturday;

        public boolean Tuesday;

        public boolean Wednesday;

        public String SetTime;

        public String Description;

        /**
         * An int type code that reads 0 when unset.
         */
        public int CTNotificationType;



        public CheckAccessResponseModelWrapper() {
        }
    }



}
