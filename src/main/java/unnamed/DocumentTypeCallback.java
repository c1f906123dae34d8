/*
 * Replaces the locally stored list of document types with the one in a server reply. The progress
 * dialog is dismissed on both outcomes. The body is parsed by Gson into DocumentTypeResponseModel.
 * An error flag shows the server's message. When Result is non-null, the fragment's document
 * database is cleared of types, and each DocumentTypeId and DocumentType pair is inserted in list
 * order. A null Result leaves the stored types untouched.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.responsemodels.DocumentTypeResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DocumentTypeCallback implements Callback {
    final DocumentListFragment fragment;

    DocumentTypeCallback(DocumentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable t) {
        ProgressDialogManager.getInstance().dismiss();
    }

    @Override // retrofit2.Callback
    public void onResponse(Call call, Response response) {
        ProgressDialogManager.getInstance().dismiss();
        if ((response.isSuccessful()) && response.body() != null) {
            AppUtils.logMessage(getClass().getSimpleName(), "Doc Type Response : " + response);
            try {
                new DocumentTypeResponseModel();
                DocumentTypeResponseModel documentTypeList = new Gson().fromJson((String) response.body(), DocumentTypeResponseModel.class);
                if (documentTypeList.isError()) {
                    ToastHelper.getInstance().showMessage(fragment.getActivity(), documentTypeList.getMessage());
                } else if (documentTypeList.Result != null) {
                    // The clear comes first, so the table mirrors this reply exactly: an empty
                    // list leaves it empty, and an exception during inserts leaves only the rows
                    // added before it.
                    DocumentListFragment.getDocumentDb(fragment).clearDocTypes();
                    // A null TypeOfDocumnetList throws here, after the clear, so the table stays
                    // empty and the exception is logged below.
                    AppUtils.logMessage(getClass().getSimpleName(), "response.Result.TypeOfDocumnetList.size() ==0==> " + documentTypeList.Result.TypeOfDocumnetList.size());
                    for (int i = 0; i < documentTypeList.Result.TypeOfDocumnetList.size(); i++) {
                        DocumentListFragment.getDocumentDb(fragment).insertDocType(documentTypeList.Result.TypeOfDocumnetList.get(i).DocumentTypeId, documentTypeList.Result.TypeOfDocumnetList.get(i).DocumentType);
                    }
                    AppUtils.logMessage(getClass().getSimpleName(), "response.Result.TypeOfDocumnetList.size() ==1==> " + documentTypeList.Result.TypeOfDocumnetList.size());
                }
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        }
    }
}
