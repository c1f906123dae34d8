/*
 * Holds a Result wrapper carrying a single primitive IsSuccsess flag, which reads false when
 * unset.
 */
package apps.driefcase.com.responsemodels;

public class ResponseDeleteMemberVaccineNotification extends ResponseBaseModel {

    public CheckAccessResponseModelWrapper Result;

    public ResponseDeleteMemberVaccineNotification() {
    }

    public class CheckAccessResponseModelWrapper{


        /**
         * Spelled IsSuccsess, and code must use that exact name.
         */
        public boolean IsSuccsess;

        public CheckAccessResponseModelWrapper() {
        }
    }
}
