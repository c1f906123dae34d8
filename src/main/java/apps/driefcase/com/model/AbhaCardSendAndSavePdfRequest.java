/*
 * Request body carrying an X token, user id and ABHA address. It has setters but no getters, so
 * the values are only written here.
 */
package apps.driefcase.com.model;

public class AbhaCardSendAndSavePdfRequest {
    private String XToken;
    private String UserID;
    private String abhaAddress;

    public void setAbhaAddress(String abhaAddress) {
        this.abhaAddress = abhaAddress;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setXToken(String XToken) {
        this.XToken = XToken;
    }
}
