/*
 * Request for a member's health details, with member and user ids.
 */
package apps.driefcase.com.requestmodels;

public class GetHealthDetailsRequestModel extends RequestBaseModel {
    public String MemberId;
    public String UserId;
}
