/*
 * Response whose Result returns a collection request id as a string, null when absent.
 */
package apps.driefcase.com.responsemodels;

public class DocumentCollectionResponseModel extends ResponseBaseModel {

    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        public String CollectionRequestId;
    }
}
