/*
 * Holds an id and a MemberId as public strings that start empty rather than null.
 */
package apps.driefcase.com.model;

public class DeleteHealthIdRequest {
    public String id="",MemberId="";

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return MemberId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberId(String memberId) {
        MemberId = memberId;
    }
}
