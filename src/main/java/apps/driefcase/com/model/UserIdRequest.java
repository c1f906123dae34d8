/*
 * RequestBaseModel subclass that adds a public UserID string, which stays null until assigned.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class UserIdRequest extends RequestBaseModel {
    public String UserID;
}
