/*
 * Request for one health type's history for a member of a user.
 */
package apps.driefcase.com.requestmodels;

public class GetHealthDetailsHistoryRequestModel extends RequestBaseModel {
    public String HealthType;
    public String MemberId;
    public String UserId;
}
