/*
 * Holds document types in Result as a list that pairs each DocumentTypeId with its DocumentType
 * name, both strings.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetTypeofDocumentResponseModel extends ResponseBaseModel
{

    public CheckAccessResponseModelWrapper Result;

    public GetTypeofDocumentResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        /**
         * Null until assigned, because the wrapper constructor leaves it unset.
         */
        public ArrayList<TypeOfDocumentWrapper> TypeOfDocumnetList;

        public CheckAccessResponseModelWrapper() {
        }
    }

    public class TypeOfDocumentWrapper {

        public String DocumentTypeId;

        public String DocumentType;

        public TypeOfDocumentWrapper() {
        }
    }
}
