package unnamed;

import apps.driefcase.com.activity.AbhaAddressHeaderView;
import apps.driefcase.com.model.AbhaAddressListModel;

import java.util.ArrayList;

/**
 * The ABHA card screen (DisplayHealthIdCardActivity) as its header and card rows see it: load a
 * card under its header, open one already loaded, close the screen.
 */
public interface AbhaCardListener {

    void loadAbhaCard(ArrayList<AbhaAddressListModel> healthIdArrayList, String abhaAddress, String memberId, AbhaAddressHeaderView currentView);

    void onAbhaCardAdded(String abhaAddress, AbhaAddressHeaderView currentView);

    void onBackPress();
}
