package unnamed;

import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.HipId;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screens of a locker or subscription request: the providers it covers, the record types picked
 * for one provider, and the outcome of the submitted request.
 */
public interface LockerRequestView {

    void showProviders(ArrayList<HipId> hipList, HashMap<String, HiTypeModel> hiTypeMap);

    void showHiTypeDialog(HiTypeModel hiTypeModel, String hipName);

    void onRequestSubmitted(String first, String second, String third);
}
