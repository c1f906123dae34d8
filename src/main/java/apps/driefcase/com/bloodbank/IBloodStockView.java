/*
 * Shows name-code lists of districts, states, blood group types and groups; the district and state
 * methods also take one code and name.
 */
package apps.driefcase.com.bloodbank;

import apps.driefcase.com.model.NameCodeWrapper;

import java.util.ArrayList;

public interface IBloodStockView {

    void showDistrict(ArrayList<NameCodeWrapper> districtList, String districtCode, String districtName);

    void showStates(ArrayList<NameCodeWrapper> stateList, String stateCode, String stateName);

    void showBloodGroupType(ArrayList<NameCodeWrapper> groupTypeList);

    void showBloodGroup(ArrayList<NameCodeWrapper> groupList);

}
