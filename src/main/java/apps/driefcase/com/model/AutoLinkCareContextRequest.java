/*
 * Pairs a user id, empty by default, with an auto-link flag, false by default. JavaBeans accessors
 * expose them as userId and autoLink.
 */
package apps.driefcase.com.model;

public class AutoLinkCareContextRequest {
    public boolean IsAutoLink;
    public String UserId = "";

    public String getUserId() {
        return UserId;
    }

    public boolean isAutoLink() {
        return IsAutoLink;
    }

    public void setAutoLink(boolean autoLink) {
        IsAutoLink = autoLink;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
