package unnamed;

import apps.driefcase.com.model.ConsentRequestList;

/**
 * Loads the incoming requests of one ABHA address, one page per list as the body says.
 */
public interface ConsentRequestLoader {

    void load(String abhaAddress, ConsentRequestList page);
}
