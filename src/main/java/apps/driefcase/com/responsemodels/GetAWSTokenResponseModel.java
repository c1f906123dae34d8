/*
 * Response whose Result supplies a token, an identity id, a bucket name, a storage endpoint and a
 * region, all five as plain strings.
 */
package apps.driefcase.com.responsemodels;

public class GetAWSTokenResponseModel extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        public String CognitoToken;
        public String CognitoIdentityId;
        public String AwsBucket;
        public String AwsS3Endpoint;
        public String AwsCognitoRegion;
    }
}
