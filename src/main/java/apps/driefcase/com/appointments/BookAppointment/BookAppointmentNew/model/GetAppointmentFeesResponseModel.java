/*
 * Holds the fee reply for booking. The outer model wraps one Result, which holds amounts for full
 * and partial appointment payments and for token fees. It also holds int flags saying whether
 * amounts are taken, whether partial payment is allowed, whether the token system is active and
 * whether the user may book. Every field is a primitive int, so an unset one reads as 0 rather
 * than null.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class GetAppointmentFeesResponseModel extends ResponseBaseModel {

    /**
     * The field and the nested class share the name Result, so the accessors spell out the type as
     * GetAppointmentFeesResponseModel.Result.
     */
    private Result Result;

    public GetAppointmentFeesResponseModel.Result getResult() {
        return Result;
    }

    public void setResult(GetAppointmentFeesResponseModel.Result result) {
        Result = result;
    }

    /**
     * This is a non-static inner class, so outside code can only create one through an outer
     * instance, as outer.new Result().
     */
    public class Result
    {
        /**
         * Amounts are whole ints, with no fractional part.
         */
        private int FullAmountForBookAppointment;
        private int PartialAmountForBookAppointment;
        private int DoctorTokenfees;
        private int DoctorTokenPartialfees;

        /**
         * Reads the field declared just below; declaration order inside a class has no effect in
         * Java.
         */
        public int getIsTakeAmountForAppointment() {
            return IsTakeAmountForAppointment;
        }

        /**
         * The flag fields are ints rather than booleans, so callers compare them with numbers
         * instead of testing them directly.
         */
        private int IsTakeAmountForAppointment;
        private int IsPartialPaymentAllowForToken;
        private int IsActiveTokenSystem;

        private int IsPatialPaymentAllowForAppointment;
        private int IsTakeAmountForToken;
        private int IsUserCanBookAppointment;

        public int getFullAmountForBookAppointment() {
            return FullAmountForBookAppointment;
        }

        public void setFullAmountForBookAppointment(int fullAmountForBookAppointment) {
            FullAmountForBookAppointment = fullAmountForBookAppointment;
        }

        public int getPartialAmountForBookAppointment() {
            return PartialAmountForBookAppointment;
        }

        public void setPartialAmountForBookAppointment(int partialAmountForBookAppointment) {
            PartialAmountForBookAppointment = partialAmountForBookAppointment;
        }

        public int getDoctorTokenfees() {
            return DoctorTokenfees;
        }

        public void setDoctorTokenfees(int doctorTokenfees) {
            DoctorTokenfees = doctorTokenfees;
        }

        public int getDoctorTokenPartialfees() {
            return DoctorTokenPartialfees;
        }

        public void setDoctorTokenPartialfees(int doctorTokenPartialfees) {
            DoctorTokenPartialfees = doctorTokenPartialfees;
        }

        public int getIsPartialPaymentAllowForToken() {
            return IsPartialPaymentAllowForToken;
        }

        public void setIsPartialPaymentAllowForToken(int isPartialPaymentAllowForToken) {
            IsPartialPaymentAllowForToken = isPartialPaymentAllowForToken;
        }

        public int getIsActiveTokenSystem() {
            return IsActiveTokenSystem;
        }

        public void setIsActiveTokenSystem(int isActiveTokenSystem) {
            IsActiveTokenSystem = isActiveTokenSystem;
        }

        public int getIsPatialPaymentAllowForAppointment() {
            return IsPatialPaymentAllowForAppointment;
        }

        public void setIsPatialPaymentAllowForAppointment(int isPatialPaymentAllowForAppointment) {
            IsPatialPaymentAllowForAppointment = isPatialPaymentAllowForAppointment;
        }

        public int getIsTakeAmountForToken() {
            return IsTakeAmountForToken;
        }

        public void setIsTakeAmountForToken(int isTakeAmountForToken) {
            IsTakeAmountForToken = isTakeAmountForToken;
        }

        public int getIsUserCanBookAppointment() {
            return IsUserCanBookAppointment;
        }

        public void setIsUserCanBookAppointment(int isUserCanBookAppointment) {
            IsUserCanBookAppointment = isUserCanBookAppointment;
        }

        /**
         * This setter sits at the end of the class, away from its getter near the top.
         */
        public void setIsTakeAmountForAppointment(int isTakeAmountForAppointment) {
            IsTakeAmountForAppointment = isTakeAmountForAppointment;
        }
    }
}
