package unnamed;

import android.content.Context;

/**
 * Sends one account-verification command (the request's CommandType: SendVerificationCode,
 * VerifyUser, EditEmailAddress) to the portal API and hands the reply to the listener on the main
 * thread; a failed call is reported as a service error.
 */
public class ApiRequest extends CommandRequest {

    private ApiResponseListener listener;

    public ApiRequest(Context context) {
    }

    public void send(ApiResponseListener listener, String json) {
        this.listener = listener;
        post(json);
    }

    @Override
    void onReply(String body) {
        if (body == null) {
            listener.onServiceError();
        } else {
            listener.onApiResponse(body);
        }
    }
}
