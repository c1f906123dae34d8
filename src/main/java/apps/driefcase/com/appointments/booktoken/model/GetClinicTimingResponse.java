/*
 * Carries the clinic-timing answer. The outer response holds a single Result, and the nested
 * GetClinicTimingWrapper keeps the slot's dates, times, fees and yes/no flags as plain fields
 * behind getters and setters. Result is public and also reachable through getResult and setResult,
 * so both paths change the same reference. The wrapper is an inner, non-static class, so creating
 * one in code needs an enclosing response, as in response.new GetClinicTimingWrapper(). No logic
 * runs here: every value is only stored and returned.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class GetClinicTimingResponse extends ResponseBaseModel {

    /**
     * Stays null until it is assigned, so callers of getResult() must handle null when no result
     * was set.
     */
    public GetClinicTimingWrapper Result;
    public GetClinicTimingWrapper getResult() {
        return Result;
    }
    public void setResult(GetClinicTimingWrapper result) {
        Result = result;
    }

    /**
     * Non-static inner class: each instance holds a hidden reference to its enclosing
     * GetClinicTimingResponse and cannot be built with a plain new outside one.
     */
    public class GetClinicTimingWrapper
    {
        /**
         * Fee and amount fields are int, so they hold whole numbers only and read 0 when never
         * set.
         */
        private int DoctorTokenPartialfees;
        private int DoctorTokenfees;
        /**
         * Dates and times are kept as raw strings with no parsing or format check, so any text, or
         * null, passes through unchanged.
         */
        private String FromDate;
        private String FromTime;
        private int FullAmountForBookAppointment;
        /**
         * The Is* fields are int rather than boolean, and nothing here limits their range, so any
         * int is accepted, including the default 0 of an unset field.
         */
        private int IsAbleToBookToken;
        private int IsDoctorAvailable;
        private int IsPartialPaymentAllowForAppointment;
        private int IsPartialPaymentAllowForToken;
        private int IsTakeAmountForToken;
        private int IsUserCanBookAppointment;
        private int PartialAmountForBookAppointment;
        /**
         * Uses the same field name as the TimeSlotId carried by GetDoctorTokenRequest,
         * GetInProcessTokenRequest, GetWalkinAppointmentTokenRequest and
         * InsertUserPaymentDetailRequest.
         */
        private String TimeSlotId;
        private String ToDate;
        private String ToTime;
        /**
         * The token booking window is stored twice, as text and as int minute counts, and nothing
         * keeps the two forms in step, so setting one leaves the other unchanged.
         */
        private String TokenBookingEndTime;
        private int TokenBookingEndTimeInMinutes;
        private String TokenBookingFromTime;
        /**
         * Pairs with TokenBookingEndTimeInMinutes; no check here keeps the start below the end.
         */
        private int TokenBookingSartTimeInMinutes;

        public int getDoctorTokenPartialfees() {
            return DoctorTokenPartialfees;
        }

        public int getDoctorTokenfees() {
            return DoctorTokenfees;
        }

        public String getFromDate() {
            return FromDate;
        }

        public String getFromTime() {
            return FromTime;
        }

        public int getFullAmountForBookAppointment() {
            return FullAmountForBookAppointment;
        }

        public int getIsAbleToBookToken() {
            return IsAbleToBookToken;
        }

        public int getIsDoctorAvailable() {
            return IsDoctorAvailable;
        }

        public int getIsPartialPaymentAllowForAppointment() {
            return IsPartialPaymentAllowForAppointment;
        }

        public int getIsPartialPaymentAllowForToken() {
            return IsPartialPaymentAllowForToken;
        }

        public int getIsTakeAmountForToken() {
            return IsTakeAmountForToken;
        }

        public int getIsUserCanBookAppointment() {
            return IsUserCanBookAppointment;
        }

        public int getPartialAmountForBookAppointment() {
            return PartialAmountForBookAppointment;
        }

        public String getTimeSlotId() {
            return TimeSlotId;
        }

        public String getToDate() {
            return ToDate;
        }

        public String getToTime() {
            return ToTime;
        }

        public String getTokenBookingEndTime() {
            return TokenBookingEndTime;
        }

        public int getTokenBookingEndTimeInMinutes() {
            return TokenBookingEndTimeInMinutes;
        }

        public String getTokenBookingFromTime() {
            return TokenBookingFromTime;
        }

        public int getTokenBookingSartTimeInMinutes() {
            return TokenBookingSartTimeInMinutes;
        }

        public void setDoctorTokenPartialfees(int doctorTokenPartialfees) {
            DoctorTokenPartialfees = doctorTokenPartialfees;
        }

        public void setDoctorTokenfees(int doctorTokenfees) {
            DoctorTokenfees = doctorTokenfees;
        }

        public void setFromDate(String fromDate) {
            FromDate = fromDate;
        }

        public void setFromTime(String fromTime) {
            FromTime = fromTime;
        }

        public void setFullAmountForBookAppointment(int fullAmountForBookAppointment) {
            FullAmountForBookAppointment = fullAmountForBookAppointment;
        }

        public void setIsAbleToBookToken(int isAbleToBookToken) {
            IsAbleToBookToken = isAbleToBookToken;
        }

        public void setIsDoctorAvailable(int isDoctorAvailable) {
            IsDoctorAvailable = isDoctorAvailable;
        }

        public void setIsPartialPaymentAllowForAppointment(int isPartialPaymentAllowForAppointment) {
            IsPartialPaymentAllowForAppointment = isPartialPaymentAllowForAppointment;
        }

        public void setIsPartialPaymentAllowForToken(int isPartialPaymentAllowForToken) {
            IsPartialPaymentAllowForToken = isPartialPaymentAllowForToken;
        }

        public void setIsTakeAmountForToken(int isTakeAmountForToken) {
            IsTakeAmountForToken = isTakeAmountForToken;
        }

        public void setIsUserCanBookAppointment(int isUserCanBookAppointment) {
            IsUserCanBookAppointment = isUserCanBookAppointment;
        }

        public void setPartialAmountForBookAppointment(int partialAmountForBookAppointment) {
            PartialAmountForBookAppointment = partialAmountForBookAppointment;
        }

        public void setTimeSlotId(String timeSlotId) {
            TimeSlotId = timeSlotId;
        }

        public void setToDate(String toDate) {
            ToDate = toDate;
        }

        public void setToTime(String toTime) {
            ToTime = toTime;
        }

        public void setTokenBookingEndTime(String tokenBookingEndTime) {
            TokenBookingEndTime = tokenBookingEndTime;
        }

        public void setTokenBookingEndTimeInMinutes(int tokenBookingEndTimeInMinutes) {
            TokenBookingEndTimeInMinutes = tokenBookingEndTimeInMinutes;
        }

        public void setTokenBookingFromTime(String tokenBookingFromTime) {
            TokenBookingFromTime = tokenBookingFromTime;
        }

        public void setTokenBookingSartTimeInMinutes(int tokenBookingSartTimeInMinutes) {
            TokenBookingSartTimeInMinutes = tokenBookingSartTimeInMinutes;
        }
    }
}
