package unnamed;

/**
 * The dashboard's requests (DashboardImpl): members, ABHA addresses, services, reels and heart
 * rate; each answer goes back to the DashboardView.
 */
public interface DashboardPresenter {

    void loadMemberDetails(String memberId);

    void loadMemberList();

    void fetchMemberList();

    void loadMemberAbhaAddresses();

    void loadAllReels(boolean isRefresh, String memberId, String selectedServiceShortCode, String memberName);

    void loadHeartRateWeek();

    void sendLoginOtp(String selectedService, String selectedServiceShortCode);

    void loadAbhaAddresses(boolean isAllUsers, boolean isLinkAbha);

    void loadLastHeartRate();

    void loadServices(String selectedServiceShortCode);

    void loadNonMonetoryServices(String selectedServiceShortCode);

    void openCreateAbhaAddress(String memberId);
}
