package unnamed;

import apps.driefcase.com.model.SearchPMJAYHospitalRequest;

/**
 * Loads what the hospital search screen offers (states, districts, the state and district of a
 * pincode) and runs the hospital search.
 */
public interface LocationInteractor {
    void getDistrictsList(String stateCode);

    void searchHospitals(SearchPMJAYHospitalRequest reqBean);

    void getStateDistrictByPinCode(String pinCode);

    void getStatesList();
}
