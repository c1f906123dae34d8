/*
 * Models a reply that holds a list of document summaries and an error detail. Each DocumentDetail
 * carries an id, doctor and lab names, a date and a type as strings, plus an isDummy flag. Both
 * top-level fields start null, so readers must check them before use.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class LinkedDocumentByCareContextResponse
{
    /**
     * The setter stores the given list itself, not a copy.
     */
    public ArrayList<DocumentDetail> documentIdList;
    public ErrorDetail error;


    public ArrayList<DocumentDetail> getDocumentIdList()
    {
        return documentIdList;
    }

    public ErrorDetail getError()
    {
        return error;
    }

    public void setDocumentIdList(ArrayList<DocumentDetail> documentIdList) { this.documentIdList = documentIdList; }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    /**
     * It is an inner, non-static class, so each instance needs an enclosing response object; a
     * plain new DocumentDetail() compiles only inside the outer class.
     */
    public class DocumentDetail {

        public String documentId ="";
        public String doctorName ="";
        public String labName ="";
        /**
         * The date is kept as text, so no format is enforced here.
         */
        public String documentDate ="";
        public String documentType ="";
        public boolean isDummy =false;

        public String getDoctorName()
        {
            return doctorName;
        }

        public String getDocumentDate() {
            return documentDate;
        }

        public String getDocumentId()
        {
            return documentId;
        }

        public String getDocumentType()
        {
            return documentType;
        }

        public String getLabName()
        {
            return labName;
        }

        public boolean isDummy()
        {
            return isDummy;
        }

        public void setDoctorName(String doctorName) { this.doctorName = doctorName;}

        public void setDocumentDate(String documentDate) {
            this.documentDate = documentDate;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        public void setDocumentType(String documentType) {
            this.documentType = documentType;
        }

        public void setDummy(boolean dummy) {
            isDummy = dummy;
        }

        public void setLabName(String labName) {
            this.labName = labName;
        }
    }
}
