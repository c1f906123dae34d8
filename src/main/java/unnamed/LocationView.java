package unnamed;

import java.util.ArrayList;

/**
 * The hospital search screen as LocationDataImpl sees it: the lists it fills, with the state or
 * district to preselect.
 */
public interface LocationView {
    void showSpecialities(ArrayList specialities);

    void showDistrict(ArrayList districtList, String districtName, String districtCode);

    void showStates(ArrayList statesList, String stateCode, String stateName);
}
