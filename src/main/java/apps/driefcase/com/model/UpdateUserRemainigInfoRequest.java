/*
 * Request body extending RequestBaseModel whose six public string fields all start empty, so unset
 * fields hold empty text rather than null.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class UpdateUserRemainigInfoRequest extends RequestBaseModel {
    public String UserId = "";
    public String DOB = "";
    public String MobileNo = "";
    public String Gender = "";
    public String Pincode = "";
    public String CityId = "";
}
