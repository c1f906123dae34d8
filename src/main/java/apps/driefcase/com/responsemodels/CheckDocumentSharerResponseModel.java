/*
 * Response whose Result tells whether a document is shared and gives a popup message; IsShared is
 * boxed and may be null.
 */
package apps.driefcase.com.responsemodels;

public class CheckDocumentSharerResponseModel extends ResponseBaseModel {
    public CheckDocShareResponseModelWrapper Result;

    public class CheckDocShareResponseModelWrapper {
        public Boolean IsShared;
        public String PopupMsg;
    }
}
