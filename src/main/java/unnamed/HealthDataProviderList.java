package unnamed;

/**
 * Loads the health data providers (HIPs) linked to an ABHA address.
 */
public interface HealthDataProviderList {

    void loadProviders(String accessToken, String abhaAddress);
}
