/*
 * Static factory that creates an Android RouteDiscoveryPreference.Builder, passing the preferred
 * route features and the active-scan flag straight to its constructor.
 */
package unnamed;

import android.media.RouteDiscoveryPreference;

import java.util.List;

public abstract class RouteDiscoveryPreferenceFactory {
    public static RouteDiscoveryPreference.Builder newDiscoveryPreferenceBuilder(List<String> preferredFeatures, boolean activeScanRequested) {
        return new RouteDiscoveryPreference.Builder(preferredFeatures, activeScanRequested);
    }
}
