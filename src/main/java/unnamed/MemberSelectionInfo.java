package unnamed;

import java.io.Serializable;

/**
 * One entry of the member picker (FamilyMemberListActivity): the shown name, the member's detail
 * id (empty for the add-family-member entry) and the birth date. Passed in the "dfcMemberList"
 * extra, so it is Serializable.
 */
public class MemberSelectionInfo implements Serializable {
    private String name = "";
    private String memberId = "";
    private String birthDate = "";

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileName() {
        return name;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setDetailId(String detailId) {
        this.memberId = detailId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getDateOfBirth() {
        return birthDate;
    }
}
