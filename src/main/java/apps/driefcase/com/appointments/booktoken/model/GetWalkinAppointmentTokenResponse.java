/*
 * Carries the walk-in token answer as a Result wrapper holding an error flag, an appointment-full
 * flag, a patient queue id and the token number.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class GetWalkinAppointmentTokenResponse extends ResponseBaseModel {
    public GetWalkinAppointmentTokenWrapper Result;

    public GetWalkinAppointmentTokenWrapper getResult() {
        return Result;
    }

    public void setResult(GetWalkinAppointmentTokenWrapper result) {
        Result = result;
    }

    public class GetWalkinAppointmentTokenWrapper {
        /**
         * ErrorInTokenGeneration and IsAppointmentFull are ints that read 0 when unset, so a value
         * that was never set looks the same as an explicit 0.
         */
        private int ErrorInTokenGeneration;
        private int IsAppointmentFull;
        /**
         * A string field with the same name as the PatientQueueId that
         * UpdateUserPaymentDetailRequest carries.
         */
        private String PatientQueueId;
        private int Token;

        public int getErrorInTokenGeneration() {
            return ErrorInTokenGeneration;
        }

        public int getIsAppointmentFull() {
            return IsAppointmentFull;
        }

        public String getPatientQueueId() {
            return PatientQueueId;
        }

        public int getToken() {
            return Token;
        }

        public void setErrorInTokenGeneration(int errorInTokenGeneration) {
            ErrorInTokenGeneration = errorInTokenGeneration;
        }

        public void setIsAppointmentFull(int isAppointmentFull) {
            IsAppointmentFull = isAppointmentFull;
        }

        public void setPatientQueueId(String patientQueueId) {
            PatientQueueId = patientQueueId;
        }

        public void setToken(int token) {
            Token = token;
        }
    }
}
