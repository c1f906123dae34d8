/*
 * Holds a single Notes string inside Result, beside the inherited error fields.
 */
package apps.driefcase.com.responsemodels;

public class GetNotesResponseModel extends ResponseBaseModel
{


    public CheckAccessResponseModelWrapper Result;

    public GetNotesResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        /**
         * Null until assigned, since nothing here gives it a default.
         */
        public String Notes;

        public CheckAccessResponseModelWrapper() {
        }
    }
}
