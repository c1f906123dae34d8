/*
 * Response model whose Result holds a wrapper carrying one token string.
 */
package apps.driefcase.com.agora.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class GetAgoraTokenResponse extends ResponseBaseModel {


    /**
     * This is a non-static inner class, so creating it directly needs an enclosing response
     * instance.
     */
    public class AgoraTokenWrapper {
        private String Token;

        public String getToken() {
            return Token;
        }

        public void setToken(String token) {
            Token = token;
        }
    }

    private AgoraTokenWrapper Result;

    public AgoraTokenWrapper getResult() { return Result; }

    public void setResult(AgoraTokenWrapper result) { Result = result; }
}
