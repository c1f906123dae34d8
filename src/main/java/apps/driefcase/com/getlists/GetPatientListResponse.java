/*
 * Adds no fields or methods, carrying only what ResponseBaseModel declares.
 */
package apps.driefcase.com.getlists;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class GetPatientListResponse extends ResponseBaseModel {
}
