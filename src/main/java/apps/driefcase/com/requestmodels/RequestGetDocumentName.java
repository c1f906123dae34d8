/*
 * Request that names one document by its id, plus the inherited command type.
 */
package apps.driefcase.com.requestmodels;

public class RequestGetDocumentName  extends RequestBaseModel {

    public String DocumentId;
}
