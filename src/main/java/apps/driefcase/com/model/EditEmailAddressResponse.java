/*
 * Response to an email change, holding a result with two flags: whether the email already exists
 * and whether the user was not found.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class EditEmailAddressResponse extends ResponseBaseModel {
    /**
     * Null until assigned; read its flags only after checking it.
     */
    public EditEmailAddressWrapper Result;

    /**
     * An inner, not static, class, so new instances need an enclosing EditEmailAddressResponse;
     * both flags default to false.
     */
    public class EditEmailAddressWrapper {
        boolean IsEmailExists;
        boolean IsUserNotFound;

        public boolean isEmailExists() {
            return this.IsEmailExists;
        }

        public boolean isUserNotFound() {
            return this.IsUserNotFound;
        }

        public void setEmailExists(boolean emailExists) {
            this.IsEmailExists = emailExists;
        }

        public void setUserNotFound(boolean userNotFound) {
            this.IsUserNotFound = userNotFound;
        }
    }
}
