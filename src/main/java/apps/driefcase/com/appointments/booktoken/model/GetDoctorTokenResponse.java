/*
 * Carries the doctor-token answer as a single Result whose inner GetDoctorTokenWrapper holds four
 * int values: the in-process token number, two flags and the token. Result is public and also
 * exposed through getResult and setResult.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class GetDoctorTokenResponse extends ResponseBaseModel {

    public GetDoctorTokenWrapper Result;
    public GetDoctorTokenWrapper getResult() {
        return Result;
    }
    public void setResult(GetDoctorTokenWrapper result) {
        Result = result;
    }

    /**
     * Inner non-static class whose fields are package-private, so code in this package can read
     * them without the getters. Each field reads 0 until set.
     */
    public class GetDoctorTokenWrapper
    {
        int InProcessTokenNo;
        int IsActiveTokenSystem;
        int IsAppointmentFull;
        int Token;

        public int getInProcessTokenNo() {
            return InProcessTokenNo;
        }

        public int getIsActiveTokenSystem() {
            return IsActiveTokenSystem;
        }

        public int getIsAppointmentFull() {
            return IsAppointmentFull;
        }

        public int getToken() {
            return Token;
        }

        public void setInProcessTokenNo(int inProcessTokenNo) {
            InProcessTokenNo = inProcessTokenNo;
        }

        public void setIsActiveTokenSystem(int isActiveTokenSystem) {
            IsActiveTokenSystem = isActiveTokenSystem;
        }

        public void setIsAppointmentFull(int isAppointmentFull) {
            IsAppointmentFull = isAppointmentFull;
        }

        public void setToken(int token) {
            Token = token;
        }
    }
}
