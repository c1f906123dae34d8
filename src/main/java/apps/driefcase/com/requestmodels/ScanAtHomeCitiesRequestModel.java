/*
 * Request carrying just a user id beside the inherited command type.
 */
package apps.driefcase.com.requestmodels;

public class ScanAtHomeCitiesRequestModel extends RequestBaseModel {
    public String UserId;
}
