/*
 * Refreshes the locally stored document types from the server's reply to
 * MemberDocumentsList.sendBaseRequest. It hides the loading dialog that method showed and parses
 * the body with Gson. Unless the reply flags an error, it replaces all stored types with the
 * received list through activity.documentDb.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.responsemodels.DocumentTypeResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AlertHelper;
import unnamed.AppLogger;
import com.google.gson.Gson;
import unnamed.LoadingDialog;

class DocumentTypeCallback implements Callback<String> {
    private final MemberDocumentsList activity;

    DocumentTypeCallback(MemberDocumentsList activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoadingDialog.getInstance().hide();
        if (response.isSuccessful()) {
            if (response.body() != null) {
                AppLogger.debug(getClass().getSimpleName(), "Doc Type Response : "+response);
                try {
                    // A parse or storage failure is logged and shown as a short alert. An insert
                    // failure after clearDocTypes leaves only the types inserted up to that point.
                    DocumentTypeResponseModel responseModel = new Gson().fromJson(response.body(), DocumentTypeResponseModel.class);
                    if(responseModel.isError()){
                        AlertHelper.getInstance().showMessage(activity, responseModel.getMessage());
                    } else {
                        // A null Result or list leaves the stored types untouched. Otherwise they are
                        // cleared and every entry is inserted again.
                        if(responseModel.Result != null && responseModel.Result.TypeOfDocumnetList != null){
                            activity.documentDb.clearDocTypes();
                            AppLogger.debug(getClass().getSimpleName(), "response.Result.TypeOfDocumnetList.size() ==0==> "+ responseModel.Result.TypeOfDocumnetList.size());
                            for(int i = 0; i < responseModel.Result.TypeOfDocumnetList.size(); i++){
                                activity.documentDb.insertDocType(responseModel.Result.TypeOfDocumnetList.get(i).DocumentTypeId, responseModel.Result.TypeOfDocumnetList.get(i).DocumentType);
                            }
                            AppLogger.debug(getClass().getSimpleName(), "response.Result.TypeOfDocumnetList.size() ==1==> "+ responseModel.Result.TypeOfDocumnetList.size());
                        }
                    }
                }catch (Exception ex)
                {
                    AppLogger.error(getClass().getSimpleName(),"Msg==",ex.fillInStackTrace());
                    AlertHelper.getInstance().showMessage(activity, "Could not read the document types.");
                }
            }
        }
    }

    /**
     * A network failure only hides the loading dialog, so the stored types stay as they were.
     */
    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoadingDialog.getInstance().hide();
    }
}
