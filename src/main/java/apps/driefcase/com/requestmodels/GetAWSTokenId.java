/*
 * Request for a token id, carrying only the user id.
 */
package apps.driefcase.com.requestmodels;

public class GetAWSTokenId extends RequestBaseModel {
    public String UserId;
}
