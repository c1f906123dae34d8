package unnamed;

import java.util.ArrayList;

/**
 * Receives the ABHA addresses of the signed-in user (AbhaAddressDetails items).
 */
public interface AbhaAddressListener {

    void onAbhaAddressesLoaded(ArrayList list);
}
