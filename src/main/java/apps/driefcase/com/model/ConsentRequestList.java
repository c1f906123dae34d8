/*
 * Holds paging settings for four separate lists (consent, locker setup, subscription and
 * authorization) as a limit and offset pair for each, plus a status filter. The constructor fills
 * in defaults, so a fresh object asks for five items from offset zero in every list with status
 * ALL. Callers then change single pairs through the setters without touching the others.
 */
package apps.driefcase.com.model;

public class ConsentRequestList {

    public int consentLimit;
    public int consentOffset;
    public int lockerSetupLimit;
    public int lockerSetupOffset;
    public int subscriptionLimit;
    public int subscriptionOffset;
    public int authorizationLimit;
    public int authorizationOffset;
    public String status;

    /**
     * Sets every limit to 5 and every offset to 0 explicitly; without it each limit would keep
     * Java's int default of 0.
     */
    public ConsentRequestList()
    {
        consentLimit=5;
        consentOffset=0;
        lockerSetupLimit=5;
        lockerSetupOffset=0;
        subscriptionLimit=5;
        subscriptionOffset=0;
        authorizationLimit=5;
        authorizationOffset=0;
        // ALL is the default status string; setStatus replaces it and stores whatever it is given,
        // null included.
        status="ALL";
    }

    public int getAuthorizationLimit() {
        return authorizationLimit;
    }

    public int getAuthorizationOffset() {
        return authorizationOffset;
    }

    public int getConsentLimit() {
        return consentLimit;
    }

    public int getConsentOffset() {
        return consentOffset;
    }

    public int getLockerSetupLimit() {
        return lockerSetupLimit;
    }

    public int getLockerSetupOffset() {
        return lockerSetupOffset;
    }

    public String getStatus() {
        return status;
    }

    public int getSubscriptionLimit() {
        return subscriptionLimit;
    }

    public int getSubscriptionOffset() {
        return subscriptionOffset;
    }

    public void setAuthorizationLimit(int authorizationLimit) {
        this.authorizationLimit = authorizationLimit;
    }

    public void setAuthorizationOffset(int authorizationOffset) {
        this.authorizationOffset = authorizationOffset;
    }

    public void setConsentLimit(int consentLimit) {
        this.consentLimit = consentLimit;
    }

    public void setConsentOffset(int consentOffset) {
        this.consentOffset = consentOffset;
    }

    public void setLockerSetupLimit(int lockerSetupLimit) {
        this.lockerSetupLimit = lockerSetupLimit;
    }

    public void setLockerSetupOffset(int lockerSetupOffset) {
        this.lockerSetupOffset = lockerSetupOffset;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscriptionLimit(int subscriptionLimit) {
        this.subscriptionLimit = subscriptionLimit;
    }

    public void setSubscriptionOffset(int subscriptionOffset) {
        this.subscriptionOffset = subscriptionOffset;
    }


}
