/*
 * Response holding a Result wrapper, which carries a LastSycTime string and a list of DfcKey
 * entries, each with an id, name, value and IsDeleted flag. Result starts null, while a new
 * wrapper starts with an empty list and an empty time. Both nested classes are inner, not static,
 * so creating either one in code needs an enclosing GetDfcKeysResponse instance.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

import java.util.ArrayList;

public class GetDfcKeysResponse extends ResponseBaseModel {
    public GetDfcKeysWrapper Result;

    public class DfcKey {
        public String KeyId = "";
        public String KeyName = "";
        public String KeyValue = "";
        /**
         * Defaults to false; the accessors are named isDeleted and setDeleted rather than matching
         * the field name.
         */
        public boolean IsDeleted;

        public DfcKey() {
        }

        public String getKeyId() {
            return this.KeyId;
        }

        public String getKeyName() {
            return this.KeyName;
        }

        public String getKeyValue() {
            return this.KeyValue;
        }

        public boolean isDeleted() {
            return this.IsDeleted;
        }

        public void setDeleted(boolean isDeleted) {
            this.IsDeleted = isDeleted;
        }

        public void setKeyId(String keyId) {
            this.KeyId = keyId;
        }

        public void setKeyName(String keyName) {
            this.KeyName = keyName;
        }

        public void setKeyValue(String keyValue) {
            this.KeyValue = keyValue;
        }
    }

    public class GetDfcKeysWrapper {
        public ArrayList<DfcKey> DfcKeys;
        /**
         * Spelled LastSycTime here, while the request uses LastSyncTime, so copying a value
         * between the two means mapping the names by hand.
         */
        public String LastSycTime;

        public GetDfcKeysWrapper() {
            this.LastSycTime = "";
            this.DfcKeys = new ArrayList<>();
        }

        public ArrayList<DfcKey> getDfcKeys() {
            return this.DfcKeys;
        }

        public String getLastSycTime() {
            return this.LastSycTime;
        }

        public void setDfcKeys(ArrayList<DfcKey> dfcKeys) {
            this.DfcKeys = dfcKeys;
        }

        public void setLastSycTime(String lastSycTime) {
            this.LastSycTime = lastSycTime;
        }
    }

    public GetDfcKeysWrapper getResult() {
        return this.Result;
    }

    public void setResult(GetDfcKeysWrapper getDfcKeysWrapper) {
        this.Result = getDfcKeysWrapper;
    }
}
