/*
 * Response extending ResponseBaseModel. Its Result is an inner wrapper that declares no fields, so
 * it carries no data of its own here.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class UpdateUserRemainigInfoResponse extends ResponseBaseModel {
    public UpdateUserRemainigInfoWrapper Result;

    public class UpdateUserRemainigInfoWrapper {
        public UpdateUserRemainigInfoWrapper() {
        }
    }
}
