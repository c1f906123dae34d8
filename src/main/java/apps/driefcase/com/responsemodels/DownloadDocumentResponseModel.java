/*
 * Response whose Result lists download entries, each giving a document id, a bucket name and a
 * list of path strings.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class DownloadDocumentResponseModel extends ResponseBaseModel{
    public  CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper{
        public ArrayList<MembersWrapper> documentDownloadLinkList;
    }
    public  class MembersWrapper{
        public String DocumentId;
        /**
         * A list rather than one string, so a single document can map to several paths; iterate it
         * rather than taking one value.
         */
        public ArrayList<String> DocumentPath;
        public String BucketName;
    }
}
