package unnamed;

import apps.driefcase.com.model.HipId;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the linked providers and the provider whose documents the user opens.
 */
public interface ProviderListCallback {

    void onProvidersLoaded(ArrayList groups, HashMap childMap, HashMap detailMap, ArrayList parentList);

    void onHipSelected(HipId selectedHip, ArrayList hipList);
}
