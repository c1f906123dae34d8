/*
 * Reply to the slot-blocked check: one Result holding int IsSlotBlocked and IsSlotFull values and
 * a TempAppointmentId string.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class IsAppointmentBlockedResponseModel extends ResponseBaseModel
{
    private Result Result;

    public IsAppointmentBlockedResponseModel.Result getResult() {
        return Result;
    }

    public void setResult(IsAppointmentBlockedResponseModel.Result result) {
        Result = result;
    }

    public class Result
    {
        /**
         * These are ints, not booleans, and read as 0 when never set.
         */
        private int IsSlotBlocked;
        private int IsSlotFull;
        /**
         * Shares its name with the id that DeleteTempAppointmentSlotRequestModel carries, with the
         * TempAppointmentId that the presenter's bookAppointment takes, and with the parameter of
         * the view's bookAppointmentSlotIsFree.
         */
        private String TempAppointmentId;

        public int getIsSlotBlocked() {
            return IsSlotBlocked;
        }

        public void setIsSlotBlocked(int isSlotBlocked) {
            IsSlotBlocked = isSlotBlocked;
        }

        public int getIsSlotFull() {
            return IsSlotFull;
        }

        public void setIsSlotFull(int isSlotFull) {
            IsSlotFull = isSlotFull;
        }

        public String getTempAppointmentId() {
            return TempAppointmentId;
        }

        public void setTempAppointmentId(String tempAppointmentId) {
            TempAppointmentId = tempAppointmentId;
        }
    }
}
