/*
 * The Result wrapper has no fields, so callers learn only the inherited error status and whether
 * Result is set.
 */
package apps.driefcase.com.responsemodels;

public class onShareDocumentLinkResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public onShareDocumentLinkResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{
        public CheckAccessResponseModelWrapper() {
        }
    }
}
