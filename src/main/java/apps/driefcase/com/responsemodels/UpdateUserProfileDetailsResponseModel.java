/*
 * The Result wrapper declares no fields, so only the inherited error fields and whether Result is
 * null carry information.
 */
package apps.driefcase.com.responsemodels;

public class UpdateUserProfileDetailsResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public UpdateUserProfileDetailsResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        public CheckAccessResponseModelWrapper() {
        }
    }
}
