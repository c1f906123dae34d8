package unnamed;

import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

/**
 * Custom developer provider for Amazon Cognito Identity
 */
public class LoginIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {

    /**
     * Constructor for LoginIdentityProvider.
     * @param accountId           Your AWS Account ID.
     * @param identityPoolId      The ID of the identity pool
     * @param context             Application's context (not used)
     * @param cognitoRegion       Region of the identity pool
     */
    public LoginIdentityProvider(String accountId, String identityPoolId, Context context, Regions cognitoRegion) {
        // The context is not passed on.
        super(accountId, identityPoolId, cognitoRegion);
    }

    /**
     * @return The identity ID.
     */
    @Override
    public String getIdentityId() {
        // The id stored by the application takes precedence and is copied into the inherited
        // field.
        identityId = DriefCaseApplication.getIdentityId();
        if (identityId == null) {
            if(getProviderName() != null) {
                // Pushes the stored id and token into the provider, then returns the stored id,
                // which may still be null.
                update(DriefCaseApplication.getIdentityId(), DriefCaseApplication.getAuthToken());
                return DriefCaseApplication.getIdentityId();
            } else {
                return super.getIdentityId();
            }
        }
        return identityId;
    }

    /**
     * Clears the token and updates the provider with the stored identity ID and token.
     * @return The session token for Amazon Cognito Identity to retrieve credentials.
     */
    @Override
    public String refresh() {
        // Cleared first, so the returned token is only what update sets.
        setToken(null);
        update(DriefCaseApplication.getIdentityId(), DriefCaseApplication.getAuthToken());
        return token;
    }

    /**
     * @return The name of your developer provider for supporting your Amazon Cognito Identity
     *         authentication
     */
    @Override
    public String getProviderName() {
        // Must match the developer provider name configured for the identity pool.
        return "login." + "driefcase";
    }
}
