/*
 * Carries a transaction id, a PHR address, a user id and a password, plus a flag for whether the
 * PHR already existed. Each field is package-private with a getter and a setter, the strings start
 * null, and the flag starts false.
 */
package apps.driefcase.com.model;

public class RegisterMobileEmailCreatePHRAddressRequest {
    String transactionId;
    String phrAddress;
    boolean alreadyExistedPHR;

    public String getPassword() {
        return password;
    }

    public String getPhrAddress() {
        return phrAddress;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUserID() {
        return UserID;
    }

    public boolean isAlreadyExistedPHR() {
        return alreadyExistedPHR;
    }

    public void setAlreadyExistedPHR(boolean alreadyExistedPHR) {
        this.alreadyExistedPHR = alreadyExistedPHR;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhrAddress(String phrAddress) {
        this.phrAddress = phrAddress;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    /**
     * UserID and password are declared after the accessors but still start null, like the other
     * strings.
     */
    String UserID;
    String password;
}
