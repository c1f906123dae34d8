/*
 * Holds upload output in Result: a single DocumentId and a list of DocumentIdModel entries. Both
 * can be reached as public fields and through getters and setters.
 */
package apps.driefcase.com.responsemodels;

import apps.driefcase.com.model.DocumentIdModel;

import java.util.ArrayList;

public class UploadDocumentResponseModel extends ResponseBaseModel
{

    public CheckAccessResponseModelWrapper Result;

    public UploadDocumentResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        /**
         * Public despite the accessors, so direct writes and setter calls change the same value.
         */
        public String DocumentId;

        public ArrayList<DocumentIdModel> DocumentIdList;

        public String getDocumentId() {
            return DocumentId;
        }

        /**
         * Returns the stored list, not a copy, and returns null until a list is assigned.
         */
        public ArrayList<DocumentIdModel> getDocumentIdList() {
            return DocumentIdList;
        }

        public void setDocumentId(String documentId) {
            DocumentId = documentId;
        }

        public void setDocumentIdList(ArrayList<DocumentIdModel> documentIdList) {
            DocumentIdList = documentIdList;
        }
    }
}
