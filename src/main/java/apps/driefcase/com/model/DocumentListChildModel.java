/*
 * Describes one entry in a document list: ids, names, type, owner details, tags and UI flags such
 * as checked, dummy and editable state. Each property is a plain field behind a getter and setter,
 * with no checks and no links between fields. Primitive ints and booleans start at 0 and false,
 * String fields start at null, and IsEasyAccess, which is boxed, starts at null.
 */
package apps.driefcase.com.model;

public class DocumentListChildModel {
    private String DocumentId;
    private String date;
    private String report_Name;

    /**
     * DocumentNumber and index are ints that default to 0, so an unset entry cannot be told apart
     * from one set to 0.
     */
    private int DocumentNumber;
    private int index;
    private String dr_Name;
    private String hospital_Name;
    /**
     * The getter is isChecked but the setter is setIsChecked, so callers must use these names
     * rather than a matching pair.
     */
    private boolean isChecked;
    private boolean isDummyData;
    private String DocumentType;
    private String LabName;
    private String PatientName;
    private String MemberId;
    /**
     * A boxed Boolean that starts as null; unboxing getIsEasyAccess() into a boolean before it is
     * set throws NullPointerException.
     */
    private Boolean IsEasyAccess;
    private boolean IsDocumentLinkedWithCareContext;
    private int CTStatus;
    /**
     * An int, so the largest value it can hold is 2,147,483,647.
     */
    private int showCreatedDtmEpoch;
    private boolean isEditable;

    /**
     * A single String; if several tags are kept, they are packed into it by the caller.
     */
    private String Tags;

    public int getCTStatus() {
        return CTStatus;
    }

    public String getDate() {
        return date;
    }

    public String getDocumentId() {
        return DocumentId;
    }

    public int getDocumentNumber() {
        return DocumentNumber;
    }

    public String getDocumentType() {
        return DocumentType;
    }

    public String getDr_Name() {
        return dr_Name;
    }

    public String getHospital_Name() {
        return hospital_Name;
    }

    public int getIndex() {
        return index;
    }

    /**
     * May return null; compare with Boolean.TRUE.equals(...) to treat an unset value as false.
     */
    public Boolean getIsEasyAccess() {
        return IsEasyAccess;
    }

    public String getLabName() {
        return LabName;
    }

    public String getMemberId() {
        return MemberId;
    }

    public String getPatientName() {
        return PatientName;
    }

    public String getReport_Name() {
        return report_Name;
    }

    public int getShowCreatedDtmEpoch() {
        return showCreatedDtmEpoch;
    }

    public String getTags() {
        return Tags;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isDocumentLinkedWithCareContext() {
        return IsDocumentLinkedWithCareContext;
    }

    public boolean isDummyData() {
        return isDummyData;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setCTStatus(int CTStatus) {
        this.CTStatus = CTStatus;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDocumentId(String documentId) {
        DocumentId = documentId;
    }

    /**
     * The setter name drops the Is prefix used by the field; the matching getter is
     * isDocumentLinkedWithCareContext.
     */
    public void setDocumentLinkedWithCareContext(boolean documentLinkedWithCareContext) {
        IsDocumentLinkedWithCareContext = documentLinkedWithCareContext;
    }

    public void setDocumentNumber(int documentNumber) {
        DocumentNumber = documentNumber;
    }

    public void setDocumentType(String documentType) {
        DocumentType = documentType;
    }

    public void setDr_Name(String dr_Name) {
        this.dr_Name = dr_Name;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setHospital_Name(String hospital_Name) {
        this.hospital_Name = hospital_Name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public void setIsDummyData(boolean dummyData) {
        isDummyData = dummyData;
    }

    public void setIsEasyAccess(Boolean isEasyAccess) {
        IsEasyAccess = isEasyAccess;
    }

    public void setLabName(String labName) {
        LabName = labName;
    }

    public void setMemberId(String memberId) {
        MemberId = memberId;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public void setReport_Name(String report_Name) {
        this.report_Name = report_Name;
    }

    public void setShowCreatedDtmEpoch(int showCreatedDtmEpoch) {
        this.showCreatedDtmEpoch = showCreatedDtmEpoch;
    }

    public void setTags(String tags) {
        Tags = tags;
    }
}
