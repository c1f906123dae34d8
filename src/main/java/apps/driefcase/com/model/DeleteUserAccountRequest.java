/*
 * Carries a user id, a remark and a flag for the delete request; only setters exist, and
 * RequestedToDelete defaults to false.
 */
package apps.driefcase.com.model;

public class DeleteUserAccountRequest {

    private String UserId, UserRemark;
    private boolean RequestedToDelete;

    public void setRequestedToDelete(boolean requestedToDelete) {
        RequestedToDelete = requestedToDelete;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserRemark(String userRemark) {
        UserRemark = userRemark;
    }
}
