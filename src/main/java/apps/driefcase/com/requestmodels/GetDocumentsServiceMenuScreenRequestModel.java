/*
 * Request for the document service menu screen, carrying only a user id.
 */
package apps.driefcase.com.requestmodels;

public class GetDocumentsServiceMenuScreenRequestModel extends RequestBaseModel {
    public String UserId;
}
