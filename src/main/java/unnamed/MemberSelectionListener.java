package unnamed;

/**
 * A family member picked from home's family picker (MemberAbhaAdapter): its id, name,
 * row, chosen ABHA address and whether it is the ABHA-address-only row.
 */
public interface MemberSelectionListener {

    void onUserSelected(String memberId, String name, int position, String abhaAddress, boolean addressOnly);
}
