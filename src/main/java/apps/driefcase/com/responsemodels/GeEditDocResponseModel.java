/*
 * Response whose Result carries one last-updated timestamp kept as text.
 */
package apps.driefcase.com.responsemodels;

public class GeEditDocResponseModel extends ResponseBaseModel {
    public  CheckAccessResponseModelWrapper Result;
    public  class CheckAccessResponseModelWrapper {
        public String LastUpdatedDtm;
    }
}
