/*
 * Request linking a responding user id to a blood SOS id.
 */
package apps.driefcase.com.requestmodels;

public class BloodSOSResponseRequestModel extends RequestBaseModel {
    public String BloodSOSId;
    public String ResponseUserId;
}
