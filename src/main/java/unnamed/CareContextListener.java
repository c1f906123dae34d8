package unnamed;

/**
 * Told the status text of a care-context link request.
 */
public interface CareContextListener {
    void onCareContextStatus(String status);
}
