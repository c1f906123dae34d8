package unnamed;

/**
 * Events of the member picker screen: a member row chosen (FamilyMemberAdapter), an ABHA address
 * chosen from the address sheet (AbhaAddressAdapter3), and a minor picked as the user.
 */
public interface FamilyDetailEventListener {

    void onMemberSelected(MemberSelectionInfo memberSelectionInfo);

    void onAbhaLoginResult(String abhaAddress, boolean showDialog, boolean dialog);

    void showMinorAgeError();
}
