/*
 * Response type whose Result wrapper has no fields, so Result holds no values of its own.
 */
package apps.driefcase.com.responsemodels;

public class ClearHealthDetailsHistoryResponseModel extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
    }
}
