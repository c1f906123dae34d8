/*
 * Holds document search hits in Result. Each entry has the document fields of the member document
 * models, except IsDeleted and ShowCreatedDtmEpoch.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetSearchDocumentMemberResponceModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;
    public GetSearchDocumentMemberResponceModel() {
    }
    public class CheckAccessResponseModelWrapper
    {

        /**
         * Shares its name with the list field in GetMemberDocumentDetailsResponceModel, but it
         * holds this class's MembersWrapper entries, not that model's.
         */
        public ArrayList<MembersWrapper> MemberDocumentDetailsLists;
    }
    public class MembersWrapper {

        public String PatientName;

        public String DocumentId;

        public String Tags;

        public String DocumentDate;

        public String MemberId;

        public String DocumentType;

        /**
         * Both link flags default to false.
         */
        public boolean IsDocumentLinkedWithCareContext;

        public boolean IsEasyAccess;

        public String DoctorName;

        public int CTStatus;

        public String LabName;
    }
}
