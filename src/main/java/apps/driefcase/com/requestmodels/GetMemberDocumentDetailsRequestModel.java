/*
 * Request for a user's documents filtered by status, sharer and last update; isInProcessChanges is
 * true unless it is cleared.
 */
package apps.driefcase.com.requestmodels;

public class GetMemberDocumentDetailsRequestModel extends RequestBaseModel {
    public String CTDocumentStatus;
    public String LastUpdatedDate;
    public String SharedById;
    public String UserId;
    public boolean isInProcessChanges = true;
}
