/*
 * Response carrying a careContext string, an isAutoLinkCareContext flag and a list of
 * HealthIdDetail entries. Each entry describes one health id with birth date, gender, number, id,
 * member id, mobile, provider, token number and a token-available flag. The constructor starts the
 * list empty, and the getter hands back that same list, so adding entries changes this response.
 * HealthIdDetail is an inner class, so creating one in code needs an enclosing response instance.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class GetHealthIdListResponse {
    public String careContext = "";
    public ArrayList<HealthIdDetail> healthIdList;
    public boolean isAutoLinkCareContext;

    public class HealthIdDetail {
        public String birthDate = "";
        public String gender = "";
        public String healthIdNumber = "";
        public String id = "";
        /**
         * The getter is isTokenAvailable and the setter is setTokenAvailable; this flag is
         * independent of whether tokenNumber is empty.
         */
        public boolean isTokenAvailable;
        public String memberId = "";
        public String mobileNumber = "";
        /**
         * The only string here without a default, so it reads null until set, unlike the others,
         * which start empty.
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

        public String getId() {
            // Lowercases on every read, so a stored Ab12 is returned as ab12 while the stored
            // value stays unchanged; if setId(null) was called, this throws NullPointerException.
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

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setHealthIdNumber(String healthIdNumber) {
            this.healthIdNumber = healthIdNumber;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setTokenAvailable(boolean isTokenAvailable) {
            this.isTokenAvailable = isTokenAvailable;
        }

        public void setTokenNumber(String tokenNumber) {
            this.tokenNumber = tokenNumber;
        }
    }

    public GetHealthIdListResponse() {
        ArrayList<HealthIdDetail> arrayList = new ArrayList<>();
        this.healthIdList = arrayList;
    }

    public String getCareContext() {
        return this.careContext;
    }

    public ArrayList<HealthIdDetail> getHealthIdList() {
        return this.healthIdList;
    }

    public boolean isAutoLinkCareContext() {
        return this.isAutoLinkCareContext;
    }

    public void setAutoLinkCareContext(boolean isAutoLinkCareContext) {
        this.isAutoLinkCareContext = isAutoLinkCareContext;
    }

    public void setCareContext(String careContext) {
        this.careContext = careContext;
    }

    /**
     * Replaces the list reference; passing null makes getHealthIdList return null.
     */
    public void setHealthIdList(ArrayList<HealthIdDetail> arrayList) {
        this.healthIdList = arrayList;
    }
}
