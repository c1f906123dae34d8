/*
 * Holds Result with a single UpdatedDtm string.
 */
package apps.driefcase.com.responsemodels;

public class UpdateNotesResponseModel extends ResponseBaseModel
{


    public CheckAccessResponseModelWrapper Result;

    public UpdateNotesResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        /**
         * Kept as text, so it must be parsed before comparing times.
         */
        public String UpdatedDtm;

        public CheckAccessResponseModelWrapper() {
        }
    }
}
