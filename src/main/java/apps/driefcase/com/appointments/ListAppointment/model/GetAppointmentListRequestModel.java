/*
 * Request body for the booked-appointment query. Gson writes the public field names as JSON keys,
 * so renaming UserDetailIdList or UserDetailId changes the payload; the command type comes from
 * RequestBaseModel.
 */
package apps.driefcase.com.appointments.ListAppointment.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

import java.util.ArrayList;

public class GetAppointmentListRequestModel extends RequestBaseModel {
    public ArrayList<UserDetailId> UserDetailIdList;

    public ArrayList<UserDetailId> getUserDetailIdList() {
        return UserDetailIdList;
    }

    public void setUserDetailIdList(ArrayList<UserDetailId> userDetailId) {
        this.UserDetailIdList = userDetailId;
    }

    /**
     * Wraps each id in its own object under the UserDetailId key.
     */
    public static class UserDetailId {
        public String UserDetailId;

        public String getUserDetailId() {
            return UserDetailId;
        }

        public void setUserDetailId(String userDetailId) {
            this.UserDetailId = userDetailId;
        }

    }
}
