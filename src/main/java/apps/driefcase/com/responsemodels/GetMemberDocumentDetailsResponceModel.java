/*
 * Holds a member's document list in Result with its last-updated stamp. The entries carry the same
 * fields as in GetMemberDocDetailsResponseModel, but the list field name ends in Lists and there
 * is no record count.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetMemberDocumentDetailsResponceModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;
    public GetMemberDocumentDetailsResponceModel() {
    }
    public class CheckAccessResponseModelWrapper
    {


        public String LastUpdatedDate;

        /**
         * This name differs from the list field in GetMemberDocDetailsResponseModel, so code
         * reading one model cannot reuse the other's field.
         */
        public ArrayList<MembersDocumentDetailsWrapper> MemberDocumentDetailsLists;
    }
    public class MembersDocumentDetailsWrapper {
        public boolean IsDeleted;

        public String PatientName;

        public String DocumentId;

        public String Tags;

        public String DocumentDate;

        public String MemberId;

        public String DocumentType;

        public boolean IsDocumentLinkedWithCareContext;

        public boolean IsEasyAccess;

        public String DoctorName;

        public int CTStatus;

        public String LabName;

        /**
         * This is an int, so it is limited to 2147483647.
         */
        public int ShowCreatedDtmEpoch;
    }
}
