/*
 * Holds the result of validating a health id: the matched user's id, email and names, two flags
 * and an error detail. The string fields default to "", the flags to false, and error stays null
 * until it is set.
 */
package apps.driefcase.com.model;

public class ValidateHealthIdDetailResponse {
    public String email = "";
    public ErrorDetail error;
    public String firstName = "";
    /**
     * Both flags are primitives, so they read false when absent; the setter for this one is named
     * setEmailIdExists, without the "is".
     */
    public boolean isEmailIdExists;
    public boolean isHealthIdAlreadyAssign;
    public String lastName = "";
    public String userId = "";

    public String getEmail() {
        return this.email;
    }

    public ErrorDetail getError() {
        return this.error;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isEmailIdExists() {
        return this.isEmailIdExists;
    }

    public boolean isHealthIdAlreadyAssign() {
        return this.isHealthIdAlreadyAssign;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailIdExists(boolean isEmailIdExists) {
        this.isEmailIdExists = isEmailIdExists;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHealthIdAlreadyAssign(boolean isHealthIdAlreadyAssign) {
        this.isHealthIdAlreadyAssign = isHealthIdAlreadyAssign;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
