package unnamed;

/**
 * Results of the care-context calls that HealthDetailApi makes.
 */
public interface HealthDetailListener {
    void onCareContextStatusSuccess();

    void onCareContextAdded(String requestId, String careContextDisplayText);

    void onCareContextReceived(String careContext);

    void onHealthIdsReceived(String[] healthIds);
}
