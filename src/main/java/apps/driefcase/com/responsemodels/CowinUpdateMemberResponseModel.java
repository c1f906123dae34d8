/*
 * Response whose Result wrapper declares no fields and so holds no values.
 */
package apps.driefcase.com.responsemodels;

public class CowinUpdateMemberResponseModel extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
    }
}
