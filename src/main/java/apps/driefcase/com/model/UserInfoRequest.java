/*
 * User-info request that extends RequestBaseModel and nests a UserIdentifierDetail beside a
 * UserID. UserID starts as an empty string, while objInputData stays null until setObjInputData
 * runs.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class UserInfoRequest extends RequestBaseModel {
    public UserIdentifierDetail objInputData;
    public String UserID = "";

    public UserIdentifierDetail getObjInputData() {
        return this.objInputData;
    }

    public String getUserID() {
        return this.UserID;
    }

    public void setObjInputData(UserIdentifierDetail userIdentifierDetail) {
        this.objInputData = userIdentifierDetail;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }
}
