/*
 * Response whose Result returns one hash code as a string.
 */
package apps.driefcase.com.responsemodels;

public class GetHashResponseModel  extends ResponseBaseModel {
    public  CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper{
        public String HashCode;
    }
}
