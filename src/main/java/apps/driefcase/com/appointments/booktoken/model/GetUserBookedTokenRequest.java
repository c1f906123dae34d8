/*
 * Sends a list of GetUserBookedRequestModel items, each holding one user-detail id. The setter
 * stores the caller's list object itself, so later changes to that list show through the getter.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

import java.util.ArrayList;

public class GetUserBookedTokenRequest extends RequestBaseModel {
    private ArrayList<GetUserBookedRequestModel> UserDetailIdList;

    public ArrayList<GetUserBookedRequestModel> getUserDetailIdList() {
        return UserDetailIdList;
    }

    public void setUserDetailIdList(ArrayList<GetUserBookedRequestModel> userDetailIdListss) {
        UserDetailIdList = userDetailIdListss;
    }
}
