/*
 * Request to edit a document's type, date, doctor and lab name.
 */
package apps.driefcase.com.requestmodels;

public class EditDocRequestModel extends RequestBaseModel {
    public String DoctorName;
    public String DocumentDate;
    public String DocumentId;
    public String DocumentTypeId;
    public String LabName;
    public String UserId;
}
