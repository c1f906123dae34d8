/*
 * Request that carries a user id and a numeric user type for looking up an id.
 */
package apps.driefcase.com.agora.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetAgoraUserIdRequest extends RequestBaseModel {

    private String DfcUserId;
    /**
     * The type is a plain int, and no allowed values are checked here.
     */
    private int UserType;

    public void setDfcUserId(String dfcUserId) {
        DfcUserId = dfcUserId;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public String getDfcUserId() {
        return DfcUserId;
    }

    public int getUserType() {
        return UserType;
    }
}
