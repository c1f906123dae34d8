/*
 * Request carrying a user id plus the inherited command type.
 */
package apps.driefcase.com.requestmodels;

public class VaccineRequestModel extends RequestBaseModel {

    public String UserId;
}
