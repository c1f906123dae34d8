package unnamed;

/**
 * Told which family member was picked on the dashboard's member sheets: the member to switch to,
 * or the member whose documents open.
 */
public interface DashboardResultCallback {

    void onUserSelected(String abhaAddress, String name, int position, String gender, boolean containsN);

    void openUserDetails(String refId, String type);
}
