/*
 * Request carrying a user id and a start index; StartIndex is 0 unless set.
 */
package apps.driefcase.com.requestmodels;

public class ActivityRequestModel extends RequestBaseModel {
    public int StartIndex;
    public String UserId;
}
