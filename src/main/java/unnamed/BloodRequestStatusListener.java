package unnamed;

/**
 * Told when a blood request's status changed (cancelled or completed), so the list is loaded again.
 */
public interface BloodRequestStatusListener {
    void onRefresh();
}
