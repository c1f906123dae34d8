/*
 * Request that carries a user id, a new email address and whether the change comes from the
 * forgot-password path, on top of what RequestBaseModel declares.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class EditEmailAddressRequest extends RequestBaseModel {
    /**
     * The fields are public and also exposed through accessors; getUserID and setUserID are
     * spelled with ID while the field is UserId.
     */
    public String UserId = "";
    /**
     * Defaults to false, so a request counts as not coming from forgot password unless set.
     */
    public boolean IsFromForgotPassword;
    public String Email = "";

    public String getEmail() {
        return Email;
    }

    public String getUserID() {
        return this.UserId;
    }

    public boolean isFromForgotPassword() {
        return this.IsFromForgotPassword;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public void setFromForgotPassword(boolean fromForgotPassword) {
        this.IsFromForgotPassword = fromForgotPassword;
    }

    public void setUserID(String UserId) {
        this.UserId = UserId;
    }
}
