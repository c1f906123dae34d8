/*
 * Request carrying the app version string and a user id.
 */
package apps.driefcase.com.requestmodels;

public class GetAppUpdateTypeRequestModel extends RequestBaseModel {
    public String AppVersion;
    public String UserId;
}
