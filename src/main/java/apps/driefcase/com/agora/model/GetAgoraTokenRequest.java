/*
 * Holds the request for a token: a channel name, a user id, a lifetime in seconds and two flags
 * that choose the token kinds. The class has only plain getters and setters, with no validation or
 * defaults beyond Java's zero, false and null.
 */
package apps.driefcase.com.agora.model;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetAgoraTokenRequest extends RequestBaseModel {

    private String ChannelName;
    private String UserId;
    /**
     * The lifetime is in seconds, and no range is enforced here.
     */
    private int TokenExpiredTimeInSecond;
    private boolean IsRTCtoken;
    private boolean IsRTMtoken;

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setTokenExpiredTimeInSecond(int tokenExpiredTimeInSecond) {
        TokenExpiredTimeInSecond = tokenExpiredTimeInSecond;
    }

    /**
     * This setter writes IsRTCtoken, which isRTCtoken reads.
     */
    public void setRTCtoken(boolean RTCtoken) {
        IsRTCtoken = RTCtoken;
    }

    /**
     * This setter writes IsRTMtoken, which isRTMtoken reads.
     */
    public void setRTMtoken(boolean RTMtoken) {
        IsRTMtoken = RTMtoken;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public String getUserId() {
        return UserId;
    }

    public int getTokenExpiredTimeInSecond() {
        return TokenExpiredTimeInSecond;
    }

    public boolean isRTCtoken() {
        return IsRTCtoken;
    }

    public boolean isRTMtoken() {
        return IsRTMtoken;
    }
}
