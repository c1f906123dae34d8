/*
 * Holds a client id and secret copied from AppConstants when an instance is created, in final
 * fields with no accessors.
 */
package apps.driefcase.com.model;

import unnamed.AppConstants;

public class EuaAuthLoginRequestModel {

    private final String clientId = AppConstants.euaClientName;
    private final String clientSecret = AppConstants.clientGuid;

}
