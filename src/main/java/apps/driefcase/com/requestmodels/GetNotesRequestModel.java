/*
 * Request for a user's notes, carrying only the user id.
 */
package apps.driefcase.com.requestmodels;

public class GetNotesRequestModel extends RequestBaseModel {
    public String UserId;
}
