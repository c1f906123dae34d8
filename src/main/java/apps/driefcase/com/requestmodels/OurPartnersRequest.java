/*
 * Request body that carries only a user id beside the command type inherited from
 * RequestBaseModel.
 */
package apps.driefcase.com.requestmodels;

public class OurPartnersRequest extends RequestBaseModel {
    public String UserId;
}
