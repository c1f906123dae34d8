/*
 * Request that carries a user id and nothing else beyond the base command type.
 */
package apps.driefcase.com.requestmodels;

public class ViewDocumentCollectionRequestModel extends RequestBaseModel {
    public String UserId;
}
