/*
 * Adds no fields to RequestBaseModel, so it holds only what that base class declares.
 */
package apps.driefcase.com.requestmodels;

public class GetTypeofDocumentRequestModel extends RequestBaseModel {
}
