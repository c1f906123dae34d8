/*
 * Callbacks through which search results reach the teleconsultation screen. The lists arrive as
 * raw ArrayLists, so their element types are set only by what the sender puts in.
 */
package unnamed;

import java.util.ArrayList;

/**
 * What DoctorSearchRepository tells the teleconsultation search screen.
 */
public interface BookConsultationView {

    void enableSearchButton();

    void onAbhaAddressResolved(String abhaAddress, String abhaNumber);

    void showKycPendingDialog(String abhaAddress, String abhaNumber);

    void setSpecialityList(ArrayList specialityArrayList);

    void showAbhaAddressList(ArrayList healthIdList, ArrayList healthNumberList);

    void setCityList(ArrayList cityArrayList);
}
