/*
 * Pairs a user id with a boolean heart-rate link flag; the flag defaults to false and the id to
 * null.
 */
package apps.driefcase.com.model;

public class LinkHeartRateAbhaSettingRequest {
    private boolean IsHeartRateLinkWithAbha;
    private String UserId;

    public void setHeartRateLinkWithAbha(boolean heartRateLinkWithAbha) {
        IsHeartRateLinkWithAbha = heartRateLinkWithAbha;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
