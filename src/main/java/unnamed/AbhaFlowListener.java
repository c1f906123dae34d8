package unnamed;

/**
 * The OTP screen's side of the ABHA address sheet (AbhaAddressAdapter3): the address the user
 * picked from the addresses found for the number.
 */
public interface AbhaFlowListener extends FamilyDetailEventListener {

    void onAbhaAddressSelected(String selectedAbhaAddress, boolean isAbhaAddressSelected, boolean abhaLinked);

    @Override
    default void onAbhaLoginResult(String abhaAddress, boolean showDialog, boolean dialog) {
        onAbhaAddressSelected(abhaAddress, showDialog, dialog);
    }

    @Override
    default void showMinorAgeError() {
    }
}
