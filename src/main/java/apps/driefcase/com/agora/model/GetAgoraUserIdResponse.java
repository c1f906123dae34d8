/*
 * Response model whose Result holds a wrapper with one integer user id.
 */
package apps.driefcase.com.agora.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class GetAgoraUserIdResponse extends ResponseBaseModel {


    /**
     * The wrapper has a getter but no setter, and its id defaults to 0 until it is set.
     */
    public class AgoraUserIdWrapper {
        private int AgoraUserId;

        public int getAgoraUserId() {
            return AgoraUserId;
        }
    }

    private AgoraUserIdWrapper Result;

    public AgoraUserIdWrapper getResult() { return Result; }

    public void setResult(AgoraUserIdWrapper result) { Result = result; }
}
