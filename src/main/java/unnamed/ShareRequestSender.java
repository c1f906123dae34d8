/*
 * Posts the share JSON while showing the progress loader. In onReply it hides the loader and then
 * hands the body on, or reports a cancel when the body is null.
 */
package unnamed;

import android.app.Activity;

/**
 * Sends a share-by-link request and gives the reply to the share dialog.
 */
public class ShareRequestSender extends CommandRequest {
    private final ResponseHandler handler;

    public ShareRequestSender(ResponseHandler handler) {
        this.handler = handler;
    }

    public void send(Activity activity, String json) {
        ProgressLoader.getInstance().show();
        post(json);
    }

    @Override
    void onReply(String body) {
        // Hidden before either outcome, so the loader never stays up after a reply.
        ProgressLoader.getInstance().hide();
        if (body == null) {
            handler.onShareCancelled();
            return;
        }
        handler.onShareResponse(body);
    }
}
