package unnamed;

/**
 * Hears the choice made in an ABHA address or family member list.
 */
public interface AbhaFlowListener {

    void onAbhaAddressSelected(String selectedAbhaAddress, boolean isAbhaAddressSelected, boolean abhaLinked);

    void onMemberSelected(MemberSelectionInfo memberSelectionInfo);
}
