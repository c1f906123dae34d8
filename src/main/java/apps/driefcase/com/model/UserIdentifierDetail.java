/*
 * RequestBaseModel subclass holding one HealthId string, empty by default, with a getter and
 * setter. UserInfoRequest nests an instance of it.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class UserIdentifierDetail extends RequestBaseModel {
    public String HealthId = "";

    public String getHealthId() {
        return this.HealthId;
    }

    public void setHealthId(String healthId) {
        this.HealthId = healthId;
    }
}
