package unnamed;

import apps.driefcase.com.model.AddCareContextDocumentUploadRequest;
import apps.driefcase.com.model.CheckAddCareContextStatusRequest;

/**
 * The upload screen's calls for linking new documents to an ABHA address. Answers go to its
 * UploadDocumentView.
 */
public interface UploadDocumentApi {
    void checkAddCareContextStatus(CheckAddCareContextStatusRequest request);

    void getHealthIdList();

    void getCareContextRefNumber();

    void getUserHealthIdList();

    void addCareContext(AddCareContextDocumentUploadRequest request);
}
