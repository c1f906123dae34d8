/*
 * Holds one package-private UserId string that defaults to empty and has a getter and setter.
 */
package apps.driefcase.com.model;

public class GetCareContextReferenceNumberReq {
    String UserId = "";

    public String getUserId() {
        return this.UserId;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }
}
