package unnamed;

import apps.driefcase.com.activity.AbhaCardAbhaAddressHeader;

/**
 * The screen behind an ABHA card header row (AbhaCardAbhaAddressHeader): show the card already
 * downloaded, or download it. abhaAddressView is the header of the address shown on the dashboard.
 */
public abstract class AbhaCardView {

    public AbhaCardAbhaAddressHeader abhaAddressView;

    public abstract void refreshAbhaProfileViews();

    public abstract void downloadAbhaApi();
}
