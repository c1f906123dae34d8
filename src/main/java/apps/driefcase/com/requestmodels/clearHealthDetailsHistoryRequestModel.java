/*
 * Request naming a user, a member and a numeric health type; HealthType is a primitive int and
 * reads 0 when unset.
 */
package apps.driefcase.com.requestmodels;

public class clearHealthDetailsHistoryRequestModel extends RequestBaseModel {

    public String UserId;
    public String MemberId;
    public int HealthType;

}
