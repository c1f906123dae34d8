/*
 * Request carrying a user id and the full notes text.
 */
package apps.driefcase.com.requestmodels;

public class UpdateNotesRequestModel extends RequestBaseModel {
    public String UserId;
    public String Notes;
}
