/*
 * Adds no fields or methods, carrying only what RequestBaseModel declares.
 */
package apps.driefcase.com.getlists;

import apps.driefcase.com.requestmodels.RequestBaseModel;

public class GetPatientListRequest extends RequestBaseModel {
}
