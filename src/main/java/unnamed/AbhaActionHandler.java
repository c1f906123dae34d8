package unnamed;

/**
 * Told which ABHA address was picked for the KYC check (DashboardFragment's ABHA address sheet).
 */
public interface AbhaActionHandler {

    void onAbhaNumberChecked(String result);
}
