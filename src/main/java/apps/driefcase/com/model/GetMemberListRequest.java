/*
 * Holds the user id and last-updated date sent with a member list request; the date can be set but
 * has no getter.
 */
package apps.driefcase.com.model;

public class GetMemberListRequest
{
    /*
    Parameters:
{
"UserId":"string",
"LastUpdatedDate":"string"
}
    */
    private String UserId;
    private String LastUpdatedDate;

    public String getUserId() {
        return UserId;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        LastUpdatedDate = lastUpdatedDate;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
