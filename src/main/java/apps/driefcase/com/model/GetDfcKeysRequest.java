/*
 * Adds a public LastSyncTime and UserId, both defaulting to empty, to the RequestBaseModel from
 * the APICalling package. That is a different base class from the one in requestmodels.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.APICalling.model.RequestBaseModel;

public class GetDfcKeysRequest extends RequestBaseModel {
    public String LastSyncTime = "";
    public String UserId = "";

    public String getLastSyncTime() {
        return this.LastSyncTime;
    }

    public String getUserId() {
        return this.UserId;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.LastSyncTime = lastSyncTime;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }
}
