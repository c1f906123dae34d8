/*
 * Holds one DocumentName string inside Result, beside the inherited error fields.
 */
package apps.driefcase.com.responsemodels;

public class ResponseGetDocumentName extends ResponseBaseModel{
    public GetDocumentNameWrapper Result;



    public ResponseGetDocumentName() {
    }

    public class GetDocumentNameWrapper{
        public String DocumentName;

    }
}
