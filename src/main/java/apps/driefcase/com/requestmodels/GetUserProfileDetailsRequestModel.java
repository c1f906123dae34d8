/*
 * Request for a user's profile details, carrying only the user id.
 */
package apps.driefcase.com.requestmodels;

public class GetUserProfileDetailsRequestModel extends RequestBaseModel {
    public String UserId;
}
