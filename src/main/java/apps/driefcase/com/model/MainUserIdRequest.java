/*
 * Captures DriefCaseApplication.getAppUserId() once, when each instance is created, in a final
 * field.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class MainUserIdRequest {
    private final String MainUserId = DriefCaseApplication.getAppUserId();

}
