package unnamed;

import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.HealthDetailId;

import java.util.ArrayList;

/**
 * The screen that lists and links a member's ABHA addresses (LinkAbhaFragment). AbhaLinkImpl
 * reports its results here; HealthIdAdapter forwards the row actions.
 */
public interface AbhaLinkView2 {

    void showHealthIdList(ArrayList list);

    void showNoAbhaError();

    void onAbhaAddressActive(boolean autoLink);

    void onAbhaLinkFailed();

    void onAutoLinkSaved(String message);

    void onDeleteHealthId(HealthDetailId healthDetailId);

    void showReAuthorise(AbhaAddressDetails abhaAddressDetails);
}
