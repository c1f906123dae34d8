/*
 * Request for a user's members with a document id and last-updated date.
 */
package apps.driefcase.com.requestmodels;

public class GetMemberListRequestModel extends RequestBaseModel {
    public String DocumentId;
    public String LastUpdatedDate;
    public String UserId;
}
