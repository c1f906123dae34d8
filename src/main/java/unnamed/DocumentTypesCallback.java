/*
 * Receives the type-of-document list requested by AdvanceSearchFragment.fetchDocumentTypes. It
 * fills the fragment's documentTypeList and spinner, then starts the member list request, so
 * members are requested only after a type reply with a Result arrives.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.Model_TypeOfDocument;
import apps.driefcase.com.responsemodels.GetTypeofDocumentResponseModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DocumentTypesCallback implements Callback {
    final AdvanceSearchFragment searchFragment;

    DocumentTypesCallback(AdvanceSearchFragment searchFragment) {
        this.searchFragment = searchFragment;


    }
    @Override
    public void onFailure(final Call call, final Throwable t) {
        // Hides the loader shown by fetchDocumentTypes; after a failure the member list is not
        // requested.
        LoaderManager.getInstance().hide();
    }
    @Override
    public void onResponse(final Call call, final Response response) {
        // The loader is hidden before any parsing, so it goes away even when the body cannot be
        // used.
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {

            AppUtils.logMessage("AdvanceSearchFragment", "Get Type of doc Res: " + (String) response.body());
            if (response.body() != null) {
                try {
                    GetTypeofDocumentResponseModel modelTypeofDocRes = new GetTypeofDocumentResponseModel();
                    modelTypeofDocRes = (new Gson()).fromJson((String) response.body(), GetTypeofDocumentResponseModel.class);

                    if (modelTypeofDocRes.isError()) {
                        ToastHelper.getInstance().showToast(searchFragment.getActivity(),
                                modelTypeofDocRes.getMessage());
                    } else {
                        if (modelTypeofDocRes.Result != null) {
                            // An empty type list skips the spinner setup but still falls through
                            // to the member request below.
                            if (modelTypeofDocRes.Result.TypeOfDocumnetList.size() > 0) {
                                // Replaces the fragment's list; each entry keeps the server's id
                                // and display name.
                                searchFragment.documentTypeList = new ArrayList<Model_TypeOfDocument>();
                                for (int i = 0; i < modelTypeofDocRes.Result.TypeOfDocumnetList.size(); i++) {
                                    Model_TypeOfDocument type_item = new Model_TypeOfDocument();
                                    type_item.setDocumentTypeId(
                                            modelTypeofDocRes.Result.TypeOfDocumnetList.get(i).DocumentTypeId);
                                    type_item.setDocumentType(
                                            modelTypeofDocRes.Result.TypeOfDocumnetList.get(i).DocumentType);
                                    searchFragment.documentTypeList.add(type_item);
                                }

                                // Passing true appends the type-of-document placeholder after the
                                // loaded types and re-applies any saved type.
                                searchFragment.setupDocumentTypeSpinner(true);


                            }
                            //call request for get member list
                            AppUtils.logMessage(getClass().getSimpleName(), "<--- call onGetMembersListRequest() ---> ");
                            // Runs whenever Result is present, even with no types. If an exception
                            // is thrown above, this line is not reached and members are not
                            // loaded.
                            searchFragment.fetchMemberList();
                        } else {
                            ToastHelper.getInstance().showToast(searchFragment.getActivity(),
                                    "Invalid Request");
                        }

                    }
                } catch (Exception e) {

                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }

        }

    }
}
