/*
 * Collects the filters of an advanced document search: doctor or lab name, member, date range or
 * relative date, document type and tag.
 */
package apps.driefcase.com.model;

public class AdavncedSearchSelectionModel {

    /**
     * Every string filter starts as an empty string, so an unset filter reads as "" rather than
     * null.
     */
    String DoctorOrLabname = "";
    String MemberId = "";
    String FromDate = "";
    String ToDate = "";
    String RelativeDate = "";
    /**
     * The only non-string filter; it is 0 until setDatePeriodFlag is called.
     */
    int DatePeriodFlag;
    String DocumentTypeId = "";
    String SearchTag = "";


    public int getDatePeriodFlag() {
        return DatePeriodFlag;
    }

    public String getDoctorOrLabname() {
        return DoctorOrLabname;
    }

    public String getDocumentTypeId() {
        return DocumentTypeId;
    }

    public String getFromDate() {
        return FromDate;
    }

    public String getMemberId() {
        return MemberId;
    }

    public String getRelativeDate() {
        return RelativeDate;
    }

    public String getSearchTag() {
        return SearchTag;
    }

    public String getToDate() {
        return ToDate;
    }

    public void setDatePeriodFlag(int datePeriodFlag) {
        DatePeriodFlag = datePeriodFlag;
    }

    public void setDoctorOrLabname(String doctorOrLabname) {
        DoctorOrLabname = doctorOrLabname;
    }

    public void setDocumentTypeId(String documentTypeId) {
        DocumentTypeId = documentTypeId;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public void setMemberId(String memberId) {
        MemberId = memberId;
    }

    public void setRelativeDate(String relativeDate) {
        RelativeDate = relativeDate;
    }

    public void setSearchTag(String searchTag) {
        SearchTag = searchTag;
    }

    public void setToDate(String toDate) {
        ToDate = toDate;
    }

}
