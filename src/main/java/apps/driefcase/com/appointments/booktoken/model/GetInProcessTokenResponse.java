/*
 * Carries the in-process-token answer as one Result whose inner wrapper holds a deleted flag, a
 * token number and the token's string id.
 */
package apps.driefcase.com.appointments.booktoken.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class GetInProcessTokenResponse extends ResponseBaseModel {
    public GetInProcessTokenWrapper Result;

    public GetInProcessTokenWrapper getResult() {
        return Result;
    }

    public void setResult(GetInProcessTokenWrapper result) {
        Result = result;
    }

    public class GetInProcessTokenWrapper {
        /**
         * This field alone starts in lowercase, so its setter needs this. to tell it apart from
         * the parameter of the same name; without it, the assignment would write the parameter to
         * itself.
         */
        private int isTokenDeleted;
        private int Token;
        private String TokenId;

        public int getIsTokenDeleted() {
            return isTokenDeleted;
        }

        public int getToken() {
            return Token;
        }

        public String getTokenId() {
            return TokenId;
        }

        public void setIsTokenDeleted(int isTokenDeleted) {
            this.isTokenDeleted = isTokenDeleted;
        }

        public void setToken(int token) {
            Token = token;
        }

        public void setTokenId(String tokenId) {
            TokenId = tokenId;
        }
    }
}
