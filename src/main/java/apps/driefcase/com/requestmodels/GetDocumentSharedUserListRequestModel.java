/*
 * Request for the users that documents are shared with, by user id.
 */
package apps.driefcase.com.requestmodels;

public class GetDocumentSharedUserListRequestModel extends RequestBaseModel {
    public String UserId;
}
