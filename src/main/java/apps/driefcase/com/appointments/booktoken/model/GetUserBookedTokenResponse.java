/*
 * Carries the booked-token answer in three layers: the response's Result, a wrapper holding a
 * list, and one GetUserBookedToken per entry with doctor, location, patient, queue and token
 * details. Both nested classes are inner, non-static classes. A token entry therefore needs a
 * wrapper instance, and the wrapper needs a response instance, before either can be created in
 * code. UserBookedTokenModel holds the same thirteen values as one entry, plus a Specialization
 * field.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

import java.util.ArrayList;

public class GetUserBookedTokenResponse extends ResponseBaseModel {

    public GetUserBookedTokenWrapper Result;

    public GetUserBookedTokenWrapper getResult() {
        return Result;
    }

    public void setResult(GetUserBookedTokenWrapper result) {
        Result = result;
    }

    public class GetUserBookedTokenWrapper
    {
        /**
         * Starts as an empty list, so getUserBookedToken() on a new wrapper returns an empty list
         * rather than null. Only setUserBookedToken(null) makes it null, and the setter keeps the
         * caller's list reference rather than a copy.
         */
        ArrayList<GetUserBookedToken> UserBookedToken=new ArrayList<>();

        public ArrayList<GetUserBookedToken> getUserBookedToken() {
            return UserBookedToken;
        }

        public void setUserBookedToken(ArrayList<GetUserBookedToken> userBookedToken) {
            UserBookedToken = userBookedToken;
        }

        /**
         * Inner class of the wrapper, created as wrapper.new GetUserBookedToken(). Each field
         * reads null or 0 until it is set.
         */
        public class GetUserBookedToken
        {
            /**
             * ActiveToken, IsDeleted and TokenNo are int, and no check here limits their values.
             */
            private int ActiveToken;
            private String DoctorAssistantId;
            private String DoctorName;
            private int IsDeleted;
            private String Location;
            private String LocationId;
            private String PatientId;
            private String PatientQueueId;
            /**
             * QueueDateTime is kept as raw text and is never parsed, so its format is whatever was
             * stored.
             */
            private String QueueDateTime;
            private String TokenId;
            private int TokenNo;
            private String UserDetailID;
            private String Username;

            public int getActiveToken() {
                return ActiveToken;
            }

            public String getDoctorAssistantId() {
                return DoctorAssistantId;
            }

            public String getDoctorName() {
                return DoctorName;
            }

            public int getIsDeleted() {
                return IsDeleted;
            }

            public String getLocation() {
                return Location;
            }

            public String getLocationId() {
                return LocationId;
            }

            public String getPatientId() {
                return PatientId;
            }

            public String getPatientQueueId() {
                return PatientQueueId;
            }

            public String getQueueDateTime() {
                return QueueDateTime;
            }

            public String getTokenId() {
                return TokenId;
            }

            public int getTokenNo() {
                return TokenNo;
            }

            public String getUserDetailID() {
                return UserDetailID;
            }

            public String getUsername() {
                return Username;
            }

            public void setActiveToken(int activeToken) {
                ActiveToken = activeToken;
            }

            public void setDoctorAssistantId(String doctorAssistantId) {
                DoctorAssistantId = doctorAssistantId;
            }

            public void setDoctorName(String doctorName) {
                DoctorName = doctorName;
            }

            public void setIsDeleted(int isDeleted) {
                IsDeleted = isDeleted;
            }

            public void setLocation(String location) {
                Location = location;
            }

            public void setLocationId(String locationId) {
                LocationId = locationId;
            }

            public void setPatientId(String patientId) {
                PatientId = patientId;
            }

            public void setPatientQueueId(String patientQueueId) {
                PatientQueueId = patientQueueId;
            }

            public void setQueueDateTime(String queueDateTime) {
                QueueDateTime = queueDateTime;
            }

            public void setTokenId(String tokenId) {
                TokenId = tokenId;
            }

            public void setTokenNo(int tokenNo) {
                TokenNo = tokenNo;
            }

            public void setUserDetailID(String userDetailID) {
                UserDetailID = userDetailID;
            }

            public void setUsername(String username) {
                Username = username;
            }
        }

    }
}
