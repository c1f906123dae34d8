/*
 * Turns a search reply for SearchResultFragment into the fragment's document list. After hiding
 * the progress loader, a successful String body is parsed by Gson into a
 * GetMemberDocDetailsResponseModel. A server error, a null Result or an empty detail list each end
 * with a toast. Otherwise every detail entry is copied field by field into a
 * DocumentListChildModel and added to the fragment's list unless its CTStatus is 6. Selection mode
 * is switched off when any document is left. Transport failures and unsuccessful replies only hide
 * the loader, and exceptions are only logged.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.R;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.responsemodels.GetMemberDocDetailsResponseModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SearchResultCallback implements Callback {
    final SearchResultFragment fragment;

    SearchResultCallback(SearchResultFragment searchResultFragment) {
        this.fragment = searchResultFragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        ProgressLoader.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        GetMemberDocDetailsResponseModel memberDocumentsResponse;
        ProgressLoader.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            try {
                new GetMemberDocDetailsResponseModel();
                memberDocumentsResponse = new Gson().fromJson((String)response.body(), GetMemberDocDetailsResponseModel.class);
                AppUtils.logMessage("SearchResult", "Search doc response: " + ValueRegistry.getInstance().toJson(memberDocumentsResponse));
                // A server error shows the server's own message and returns before the list is
                // touched.
                if (memberDocumentsResponse.isError()) {
                    ToastHelper.getInstance().show(this.fragment.getActivity(), memberDocumentsResponse.getMessage());
                    return;
                } else if (memberDocumentsResponse.Result == null) {
                    ToastHelper.getInstance().show(this.fragment.getActivity(), this.fragment.getString(R.string.alert_network_error));
                    return;
                } else if (memberDocumentsResponse.Result.MemberDocumentDetailsList.size() > 0) {
                    // A fresh empty list is set on the fragment before the loop adds the mapped
                    // entries.
                    SearchResultFragment.setDocuments(this.fragment, new ArrayList<>());
                    for (int i = 0; i < memberDocumentsResponse.Result.MemberDocumentDetailsList.size(); i++) {
                        DocumentListChildModel documentListChildModel = new DocumentListChildModel();
                        documentListChildModel.setDocumentId(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).DocumentId);
                        documentListChildModel.setPatientName(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).PatientName);
                        documentListChildModel.setCTStatus(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).CTStatus);
                        documentListChildModel.setIsEasyAccess(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).IsEasyAccess);
                        documentListChildModel.setDate(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).DocumentDate);
                        documentListChildModel.setTags(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).Tags);
                        documentListChildModel.setDr_Name(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).DoctorName);
                        // Every mapped entry gets document number 1; no value from the detail
                        // entry is used for it.
                        documentListChildModel.setDocumentNumber(1);
                        documentListChildModel.setDocumentType(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).DocumentType);
                        documentListChildModel.setLabName(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).LabName);
                        documentListChildModel.setMemberId(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).MemberId);
                        documentListChildModel.setDocumentLinkedWithCareContext(memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).IsDocumentLinkedWithCareContext);

                        // Entries whose CTStatus is 6 are mapped but not added. For example, three
                        // details with statuses 1, 6 and 2 leave two documents.
                        if (memberDocumentsResponse.Result.MemberDocumentDetailsList.get(i).CTStatus != 6) {
                            SearchResultFragment.getDocuments(this.fragment).add(documentListChildModel);
                        }
                    }

                    AppUtils.logMessage(getClass().getSimpleName(), "init() before SIZE = " + SearchResultFragment.getSnapshotList(fragment).size());
                    // With more than three documents, two placeholder entries flagged as dummy
                    // data are built, with empty text fields, CTStatus 3 and easy access off.
                    if (SearchResultFragment.getDocuments(this.fragment).size() > 3) {
                        DocumentListChildModel firstDummy = new DocumentListChildModel();
                        firstDummy.setDocumentId("");
                        firstDummy.setPatientName("");
                        firstDummy.setCTStatus(3);
                        firstDummy.setIsEasyAccess(false);
                        firstDummy.setDate("");
                        firstDummy.setTags("");
                        firstDummy.setDr_Name("");
                        firstDummy.setDocumentNumber(1);
                        firstDummy.setDocumentType("");
                        firstDummy.setLabName("");
                        firstDummy.setIsDummyData(true);
                        DocumentListChildModel secondDummy = new DocumentListChildModel();
                        secondDummy.setDocumentId("");
                        secondDummy.setPatientName("");
                        secondDummy.setCTStatus(3);
                        secondDummy.setIsEasyAccess(false);
                        secondDummy.setDate("");
                        secondDummy.setTags("");
                        secondDummy.setDr_Name("");
                        secondDummy.setDocumentNumber(1);
                        secondDummy.setDocumentType("");
                        secondDummy.setLabName("");
                        secondDummy.setIsDummyData(true);

                    }

                    AppUtils.logMessage(getClass().getSimpleName(), "init() after SIZE = " + SearchResultFragment.getSnapshotList(fragment).size());
                    // If every detail had CTStatus 6, the list stays empty, so selection mode is
                    // not changed and the no-documents toast is not shown.
                    if (SearchResultFragment.getDocuments(this.fragment).size() > 0) {
                        SearchResultFragment.applySelectionMode(this.fragment, false);
                        return;
                    }
                    return;
                } else {
                    // Only an empty detail list reaches this toast; a list filtered down to
                    // nothing does not.
                    ToastHelper.getInstance().show(this.fragment.getActivity(), "No documents found.");
                    return;
                }
            } catch (Exception e) {
                // Parse or mapping exceptions are logged with their message only, without a stack
                // trace or toast.
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }
}
