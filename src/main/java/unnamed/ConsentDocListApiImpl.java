/*
 * Requests the documents of one consent. fetchConsentDocList builds the request, shows the
 * progress loader and refreshes the auth token. Only in the token callback is the request sent,
 * and ConsentDocListCallback handles the response through this object's listener and context.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;

import apps.driefcase.com.model.RequestConsentDocumentList;

/**
 * API to fetch the document list of a consent.
 */
public class ConsentDocListApiImpl implements ConsentDocListApi {
    Context context;
    ConsentDocListListener callback;

    public ConsentDocListApiImpl(Context context, ConsentDocListListener callback) {
        this.context = context;
        this.callback = callback;
    }


    private void requestConsentDocs(RequestConsentDocumentList request, String token, int statusCode, String errorMessage) {
        // Each call gets a new callback, which reads callback and context back from this instance.
        ApiClient.getClient("").withBody(new Gson().toJson(request)).getConsentDocumentList(token, request).enqueue(new ConsentDocListCallback(this));
    }

    @Override
    public void fetchConsentDocList(String consentId) {
        // Without a network nothing happens: no loader, no request and no listener call.
        if (NetworkUtils.isNetworkAvailable()) {
            ProgressLoader.getInstance().show();
            RequestConsentDocumentList request = new RequestConsentDocumentList();
            request.setConsentId(consentId);
            AppUtils.logMessage("ConsentDocListApiImpl", "ConsentDocList Req: " + new Gson().toJson(request));
            new AuthTokenManager(this.context, (token, statusCode, errorMessage) ->
                    this.requestConsentDocs(request, token, statusCode, errorMessage)).refreshToken();
        }
    }


}
