/*
 * Holds a member's documents in Result: a last-updated stamp, a record count and the list of
 * document entries. Nothing here ties TotalRecords to the list, so the count can differ from the
 * list's size.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetMemberDocDetailsResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;
    public GetMemberDocDetailsResponseModel() {
    }
    public class CheckAccessResponseModelWrapper
    {


        public String LastUpdatedDate;

        public int TotalRecords;

        public ArrayList<MembersDocumentDetailsWrapper> MemberDocumentDetailsList;
    }
    public class MembersDocumentDetailsWrapper {
        /**
         * The primitive flags in each entry default to false when not set.
         */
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
         * This is held as an int, so values above 2147483647 cannot fit.
         */
        public int ShowCreatedDtmEpoch;

    }
}
