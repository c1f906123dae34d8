/*
 * Holds a list of consent entries, each an inner ConsentInfo whose eight string fields start empty
 * rather than null. The list is created when the object is built, so getConsentDetailList returns
 * an empty list, not null, until a setter replaces it.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class ConsentListResponse {

    /**
     * Public and initialised at construction; setConsentDetailList swaps the reference, so passing
     * null makes later reads return null.
     */
    public ArrayList<ConsentInfo> consentDetailList = new ArrayList<>();

    public ArrayList<ConsentInfo> getConsentDetailList() {
        return consentDetailList;
    }

    public void setConsentDetailList(ArrayList<ConsentInfo> consentDetailList) {
        this.consentDetailList = consentDetailList;
    }

    /**
     * Non-static inner class, so each ConsentInfo must be created through an enclosing
     * ConsentListResponse instance.
     */
    public class ConsentInfo
    {
        /**
         * Every field defaults to the empty string, so a getter returns "" for any value never
         * set; the fields are package-private with capitalised names.
         */
        String ConsentId="",Name="",HealthId="",RequestStatus="",ConsentCreatedOn=""
                ,ConsentGrantedOn="",ConsentExpiryOn="",IsDataRecieved="";

        public String getConsentCreatedOn() {
            return ConsentCreatedOn;
        }

        public String getConsentExpiryOn() {
            return ConsentExpiryOn;
        }

        public String getConsentGrantedOn() {
            return ConsentGrantedOn;
        }

        public String getConsentId() {
            return ConsentId;
        }

        public String getHealthId() {
            return HealthId;
        }

        public String getIsDataRecieved() {
            return IsDataRecieved;
        }

        public String getName() {
            return Name;
        }

        public String getRequestStatus() {
            return RequestStatus;
        }

        public void setConsentCreatedOn(String consentCreatedOn) {
            ConsentCreatedOn = consentCreatedOn;
        }

        public void setConsentExpiryOn(String consentExpiryOn) {
            ConsentExpiryOn = consentExpiryOn;
        }

        public void setConsentGrantedOn(String consentGrantedOn) {
            ConsentGrantedOn = consentGrantedOn;
        }

        public void setConsentId(String consentId) {
            ConsentId = consentId;
        }

        public void setHealthId(String healthId) {
            HealthId = healthId;
        }

        public void setIsDataRecieved(String isDataRecieved) {
            IsDataRecieved = isDataRecieved;
        }

        public void setName(String name) {
            Name = name;
        }

        public void setRequestStatus(String requestStatus) {
            RequestStatus = requestStatus;
        }
    }
}
