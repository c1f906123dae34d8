/*
 * Request for one member's details, with member and user ids.
 */
package apps.driefcase.com.requestmodels;

public class GetMemberDetailsRequestModel extends RequestBaseModel {
    public String MemberId;
    public String UserId;
}
