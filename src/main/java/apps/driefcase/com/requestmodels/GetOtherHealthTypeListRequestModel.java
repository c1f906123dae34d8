/*
 * Request for a member's other health types, with member and user ids.
 */
package apps.driefcase.com.requestmodels;

public class GetOtherHealthTypeListRequestModel extends RequestBaseModel {
    public String MemberId;
    public String UserId;
}
