/*
 * Describes one document: its id, owning user id and name, doctor, date, type and lab name. All
 * are strings set by a seven-argument constructor and changeable through setters. There is no
 * no-argument constructor, since declaring this one removes Java's default.
 */
package apps.driefcase.com.model;

public class ConsentDocumentDetail {
    public String DocumentId;
    public String UserId;
    public String UserName;
    public String DoctorName;
    public String DocumentDate;
    /**
     * DocumenType keeps its spelling in getDocumenType and setDocumenType, so JavaBeans sees a
     * property called documenType.
     */
    public String DocumenType;
    public String LabName;

    /**
     * The arguments follow field order. Every parameter except documentId has the same name as its
     * field, so the this. prefixes are required; dropping one would leave that field null.
     */
    public ConsentDocumentDetail(String documentId, String UserId,String UserName,String DoctorName,String DocumentDate,String  DocumenType,
       String LabName) {
        this.DocumentId = documentId;
        this.UserId = UserId;
        this.UserName = UserName;
        this.DoctorName = DoctorName;
        this.DocumentDate = DocumentDate;
        this.DocumenType = DocumenType;
        this.LabName = LabName;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public String getDocumenType() {
        return DocumenType;
    }

    public String getDocumentDate() {
        return DocumentDate;
    }

    public String getDocumentId() {
        return DocumentId;
    }

    public String getLabName() {
        return LabName;
    }

    public String getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public void setDocumenType(String documenType) {
        DocumenType = documenType;
    }

    public void setDocumentDate(String documentDate) {
        DocumentDate = documentDate;
    }

    public void setDocumentId(String documentId) {
        DocumentId = documentId;
    }

    public void setLabName(String labName) {
        LabName = labName;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
