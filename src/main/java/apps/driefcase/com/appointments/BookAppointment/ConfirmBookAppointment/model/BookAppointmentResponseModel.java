/*
 * Read-only booking response that Gson fills from the body string; there are no setters. The
 * booking outcome sits under a nested Result object, which is null if the JSON omits it. Its int
 * flags read as 0 when their keys are absent.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class BookAppointmentResponseModel extends ResponseBaseModel {
    private Result Result;

    public Result getResult() {
        return Result;
    }

    public class Result {
        private String AppointmentId;
        private String PatientQueueId;
        private String FromTime;
        private int IsUserCanBookAppointment;
        private int IsSlotFull;
        private int IsPatientCreated;

        public String getAppointmentId() {
            return AppointmentId;
        }

        public String getPatientQueueId() {
            return PatientQueueId;
        }

        public String getFromTime() {
            return FromTime;
        }

        public int getIsUserCanBookAppointment() {
            return IsUserCanBookAppointment;
        }

        public int getIsSlotFull() {
            return IsSlotFull;
        }

        public int getIsPatientCreated() {
            return IsPatientCreated;
        }
    }
}
