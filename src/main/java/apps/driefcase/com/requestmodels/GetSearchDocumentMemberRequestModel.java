/*
 * Request to search a member's documents by tag, name, type, status, date period or range, and
 * easy-access flag. StartIndex reads 0 and IsEasyAccess false when unset, while every unset string
 * filter stays null.
 */
package apps.driefcase.com.requestmodels;

public class GetSearchDocumentMemberRequestModel extends RequestBaseModel {
    public String CTDocumentStatus;
    public String DatePeriodFlag;
    public String DoctorPatientLabName;
    public String DocumentTypeId;
    public String FromDate;
    public boolean IsEasyAccess;
    public String MemberId;
    public String SearchTag;
    public int StartIndex;
    public String ToDate;
    public String UserId;
}
