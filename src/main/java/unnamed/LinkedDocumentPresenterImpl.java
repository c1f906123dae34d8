/*
 * Two network calls for the linked-documents screen. getLinkedDocuments shows the loader, gets a
 * fresh token through AuthTokenManager, posts the request through the CmApiFactory service and
 * passes the parsed response to view.onDocumentsLoaded; each failure branch shown hides the loader
 * and shows a toast instead. fetchDocuments calls the nested FetchApi with tokens the caller
 * supplies, shows no loader or toast, and reports only a success flag through
 * view.onDocumentsFetchDone. Both stop with a network-error toast when there is no connection.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.R;
import apps.driefcase.com.model.FetchDocumentsRequest;
import apps.driefcase.com.model.LinkedDocumentByCareContextRequest;
import apps.driefcase.com.model.LinkedDocumentByCareContextResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Loads the documents linked under the given care contexts (/provider/linked/documents) and sends
 * the re-fetch request for a provider's documents; results reach the LinkedDocumentView.
 */
public class LinkedDocumentPresenterImpl implements LinkedDocumentPresenter {

    /**
     * The consent manager's document fetch request (patient and provider ids).
     */
    interface FetchApi {
        /**
         * Headers are passed per call, so the caller supplies both the Authorization value and the
         * X-AUTH-TOKEN; the reply is read as a raw String and only its status is used.
         */
        @POST("/provider/documents/fetch")
        Call<String> fetchDocuments(@Header("Authorization") String authorization, @Header("corelationid") String corelationid,
                                    @Header("X-AUTH-TOKEN") String xAuthToken, @Body FetchDocumentsRequest request);
    }

    Context context;
    LinkedDocumentView view;

    public LinkedDocumentPresenterImpl(Context context, LinkedDocumentView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void getLinkedDocuments(LinkedDocumentByCareContextRequest request) {
        if (!NetworkUtils.isNetworkAvailable()) {
            // The context is cast to Activity for the toast, so this presenter must be built with
            // an Activity context.
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        LoaderManager.getInstance().show();
        // The request is sent only from the token callback, once refreshToken delivers a token;
        // statusCode and message are not checked here.
        new AuthTokenManager(context, (token, statusCode, message) -> {
            Call<String> call = CmApiFactory.create("").getService(new Gson().toJson(request))
                    .getLinkedDocumentsByCareContext(token, AppUtils.buildLogStreamName(), request);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Hidden first, so the loader closes on every response, including the error
                    // branches below.
                    LoaderManager.getInstance().hide();
                    AppUtils.logMessage("LinkedDocumentPresenterImpl", "linked documents response.code(): " + response.code());
                    if (!response.isSuccessful() || response.body() == null) {
                        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                        return;
                    }
                    LinkedDocumentByCareContextResponse documents = new Gson().fromJson(response.body(), LinkedDocumentByCareContextResponse.class);
                    // A successful HTTP status can still carry an error object; its message is
                    // shown and the view gets nothing.
                    if (documents.getError() != null) {
                        ToastHelper.getInstance().show((Activity) context, documents.getError().getMessage());
                        return;
                    }
                    // A missing id list is replaced by an empty one, so the view can iterate it
                    // without a null check.
                    if (documents.getDocumentIdList() == null) {
                        documents.setDocumentIdList(new ArrayList<>());
                    }
                    view.onDocumentsLoaded(documents);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong));
                }
            });
        }).refreshToken();
    }

    @Override
    public void fetchDocuments(String authToken, FetchDocumentsRequest request, String xAuthToken) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.alert_network_error));
            return;
        }
        FetchApi api = RetrofitClient.createService("https://cm.service.example/", FetchApi.class);
        api.fetchDocuments(authToken, AppUtils.buildLogStreamName(), xAuthToken, request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logMessage("LinkedDocumentPresenterImpl", "fetch documents response.code(): " + response.code());
                // Any 2xx counts as done; a non-2xx status and a transport failure both report
                // false.
                view.onDocumentsFetchDone(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                view.onDocumentsFetchDone(false);
            }
        });
    }
}
