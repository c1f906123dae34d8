package apps.driefcase.com.model;

import java.util.ArrayList;

/**
 * healthIdList starts empty. careContext starts as "", and isAutoLinkCareContext starts as false.
 */
public class GetHealthIdListResponse {
    public String careContext = "";
    public ArrayList<HealthIdDetail> healthIdList;
    public boolean isAutoLinkCareContext;

    /**
     * A non-static inner class, so each HealthIdDetail needs an enclosing GetHealthIdListResponse.
     */
    public class HealthIdDetail {
        public String birthDate = "";
        public String gender = "";
        public String healthIdNumber = "";
        public String id = "";
        /**
         * Defaults to false. It is read through isTokenAvailable and written through
         * setTokenAvailable.
         */
        public boolean isTokenAvailable;
        public String memberId = "";
        public String mobileNumber = "";
        /**
         * provider is the only string here with no default, so it is null until set.
         */
        public String provider;
        public String tokenNumber = "";

        public HealthIdDetail() {
        }

        public String getBirthDate() {
            return this.birthDate;
        }

        public String getGender() {
            return this.gender;
        }

        public String getHealthIdNumber() {
            return this.healthIdNumber;
        }

        /**
         * Lowercases on every read with the default locale, for example "AbC" becomes "abc". The
         * stored field keeps its original case. Calling this with id set to null throws a
         * NullPointerException.
         */
        public String getId() {
            return this.id.toLowerCase();
        }

        public String getMemberId() {
            return this.memberId;
        }

        public String getMobileNumber() {
            return this.mobileNumber;
        }

        public String getProvider() {
            return this.provider;
        }

        public String getTokenNumber() {
            return this.tokenNumber;
        }

        public boolean isTokenAvailable() {
            return this.isTokenAvailable;
        }

        public void setBirthDate(String str) {
            this.birthDate = str;
        }

        public void setGender(String str) {
            this.gender = str;
        }

        public void setHealthIdNumber(String str) {
            this.healthIdNumber = str;
        }

        /**
         * Stores the id exactly as given. Only getId lowercases it.
         */
        public void setId(String str) {
            this.id = str;
        }

        public void setMemberId(String str) {
            this.memberId = str;
        }

        public void setMobileNumber(String str) {
            this.mobileNumber = str;
        }

        public void setProvider(String str) {
            this.provider = str;
        }

        public void setTokenAvailable(boolean z) {
            this.isTokenAvailable = z;
        }

        public void setTokenNumber(String str) {
            this.tokenNumber = str;
        }
    }

    /**
     * Starts with an empty list so callers can iterate before any items are set.
     */
    public GetHealthIdListResponse() {
        ArrayList<HealthIdDetail> arrayList = new ArrayList<>();
        this.healthIdList = arrayList;
    }

    public String getCareContext() {
        return this.careContext;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<HealthIdDetail> getHealthIdList() {
        return this.healthIdList;
    }

    public boolean isAutoLinkCareContext() {
        return this.isAutoLinkCareContext;
    }

    public void setAutoLinkCareContext(boolean z) {
        this.isAutoLinkCareContext = z;
    }

    public void setCareContext(String str) {
        this.careContext = str;
    }

    /**
     * Replaces the list reference. Passing null makes later iteration fail.
     */
    public void setHealthIdList(ArrayList<HealthIdDetail> arrayList) {
        this.healthIdList = arrayList;
    }
}
