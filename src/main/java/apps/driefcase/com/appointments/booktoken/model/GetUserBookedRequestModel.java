/*
 * Wraps one user-detail id, set by the constructor. The getter and setter whose names end in List
 * read and replace that single string.
 */
package apps.driefcase.com.appointments.booktoken.model;

public class GetUserBookedRequestModel {
    private String UserDetailId;

    public GetUserBookedRequestModel(String userDetailId) {
        UserDetailId = userDetailId;
    }

    public String getUserDetailIdList() {
        return UserDetailId;
    }

    public void setUserDetailIdList(String userDetailIdList) {
        UserDetailId = userDetailIdList;
    }
}
