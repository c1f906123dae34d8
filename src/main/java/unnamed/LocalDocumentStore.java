/*
 * Stores and reads the app's local SQLite data: members and their ABHA details, documents,
 * easy-access and shared documents, notifications, document types, download records and keys.
 * Callers first call openDatabase() so the shared handle is set; only getStoredUserId and saveKey
 * open it lazily. Queries map rows to model objects through private mappers that read cursor
 * columns by position, so each column array must keep its order to match its mapper. Document list
 * readers run several queries in a fixed sequence and append the results into one list, which sets
 * the display order by status and date.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.AbhaAddressQueueToken;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.model.DocumentTitleGroupModel;
import apps.driefcase.com.model.DocumentType_Model;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.model.NotificationModel;

import java.util.ArrayList;

/**
 * Holds one helper and one database handle for all calls; every public method works on that handle
 * and nothing here closes it.
 */
public class LocalDocumentStore {

    /**
     * Created in the constructor and used only by openDatabase() to obtain the writable database.
     */
    private final AppDatabaseHelper databaseHelper;

    /**
     * Projection for member_list; toMemberMediaItem reads positions 1, 2, 3, 5 and 6 and
     * toMemberDetailMediaItem reads position 4 (user_id), so inserting or reordering entries
     * shifts what those mappers read.
     */
    private final String[] memberColumns = {
            "_id",
            "member_name",
            "member_initial_name",
            "member_id",
            "user_id",
            "member_birthdate",
            "is_vaccine_available"};

    /**
     * Projection for member_details_list; toAbhaAddressQueueToken reads positions 1 to 4 (member
     * id, ABHA number, ABHA address, queue token) in this order.
     */
    private final String[] memberDetailsColumns = {
            "_id",
            "member_id",
            "member_abha_number",
            "member_abha_address",
            "member_queue_token"
    };

    /**
     * Projection for shared_member_list; toSharedDocumentGroup reads position 3 (shared_member_id)
     * as the user id and position 4 (shared_user_id) as the detail id, and passes both to
     * getSharedDocumentList.
     */
    private final String[] sharedMemberColumns = {
            "shared_id",
            "shared_member_name",
            "shared_member_initial_name",
            "shared_member_id",
            "shared_user_id"};

    private final String[] documentColumns = {
            "_id",
            "document_id",
            "patient_name",
            "ct_status",
            "date",
            "tags",
            "Document_Number",
            "dr_name",
            "hospital_Name",
            "document_type",
            "LabName",
            "report_name",
            "is_editable",
            "is_checked",
            "is_easy_access",
            "is_shared_by_me",
            "member_id",
            "user_id",
            "is_downloaded",
            "ShowCreatedDtmEpoch"};

    /**
     * Projection for notification_list used by getNotifications, getLatestNotifyId and
     * getNotifyIdByNotificationId; position 0 is notify_id, and toNotificationModel reads
     * positions 0 to 15 in this order. user_id is not part of it even though queries filter on it.
     */
    private final String[] notificationColumns = {
            "notify_id",
            "notification_type",
            "notification_time",
            "notification_date",
            "notification_mon",
            "notification_tue",
            "notification_wed",
            "notification_thu",
            "notification_fri",
            "notification_sat",
            "notification_sun",
            "notification_comment",
            "notification_isactive",
            "notification_id",
            "notification_sync",
            "notification_member_id"};

    /**
     * Projection for shared_member_doc_list; toSharedDocumentChild reads positions 1 to 10, 13 and
     * 14, skipping memberid and userid at 11 and 12. The column names are used exactly as the
     * table defines them.
     */
    private final String[] sharedDocumentColumns = {
            "_id",
            "document_id",
            "patient_name",
            "ctstatus",
            "ocumentsdate",
            "tags",
            "document_number",
            "doctorname",
            "documenttype",
            "labname",
            "iseasyaccess",
            "memberid",
            "userid",
            "is_editable",
            "is_checked",
            "isdeleted",
            "ShowCreatedDtmEpoch"};

    private final String[] easyAccessColumns = {
            "_id",
            "easy_access_document_id",
            "easy_access_patient_name",
            "easy_access_ct_status",
            "easy_access_date",
            "easy_access_tags",
            "easy_access_Document_Number",
            "easy_access_dr_name",
            "easy_access_hospital_Name",
            "easy_access_document_type",
            "easy_access_LabName",
            "easy_access_report_name",
            "easy_access_is_editable",
            "easy_access_is_checked",
            "easy_access_is_easy_access",
            "easy_access_is_shared_by_me",
            "easy_access_ShowCreatedDtmEpoch",
            "easy_access_is_downloaded"};

    /**
     * Projection for download_doc_list; getDownloadSecretKey reads position 3 (secrect_key).
     */
    private final String[] downloadDocColumns = {
            "_id",
            "document_id",
            "user_id",
            "secrect_key"};

    /**
     * Projection for dfc_keys; getKeyValue reads position 3 (key_value).
     */
    private final String[] keyColumns = {
            "_id",
            "key_id",
            "key_name",
            "key_value"};

    /**
     * Stays null until openDatabase() succeeds. Only getStoredUserId and saveKey open
     * it themselves; every other method dereferences it directly, so openDatabase() has to run
     * first.
     */
    private SQLiteDatabase database;

    /**
     * Only builds the helper; the database stays unopened until openDatabase(), getStoredUserId or
     * saveKey runs.
     */
    public LocalDocumentStore(Context context) {
        databaseHelper = new AppDatabaseHelper(context);
    }

    /**
     * Maps a member_details_list row selected with memberDetailsColumns; position 0 (_id) is not
     * copied.
     */
    private AbhaAddressQueueToken toAbhaAddressQueueToken(Cursor cursor) {
        AbhaAddressQueueToken abhaAddressQueueToken = new AbhaAddressQueueToken();
        abhaAddressQueueToken.setMemberId(cursor.getString(1));
        abhaAddressQueueToken.setAbhaNumber(cursor.getString(2));
        abhaAddressQueueToken.setAbhaAddress(cursor.getString(3));
        abhaAddressQueueToken.setQueueToken(cursor.getString(4));
        return abhaAddressQueueToken;
    }

    /**
     * Maps a doc_type row selected as {row_id, DocumentTypeId, DocumentType}; row_id at position 0
     * is skipped.
     */
    private DocumentType_Model toDocumentType(Cursor cursor) {
        DocumentType_Model data = new DocumentType_Model();
        data.setDocTypeId(cursor.getString(1));
        data.setDocType(cursor.getString(2));
        return data;
    }

    /**
     * Copies only position 4 of a memberColumns row, which is user_id, into the detail id;
     * getStoredUserId relies on this to recover the stored user id from the member table.
     */
    private Model_MediaItem toMemberDetailMediaItem(Cursor cursor) {
        Model_MediaItem mediaItem = new Model_MediaItem();
        mediaItem.setDetailId(cursor.getString(4));
        return mediaItem;
    }

    /**
     * Returns true when at least one row with this document and user pair was removed, false when
     * none matched.
     */
    public boolean deleteDownloadDoc(String documentId, String userId){
        return database.delete("download_doc_list", "document_id= ? AND user_id= ?",
                new String[]{String.valueOf(documentId), String.valueOf(userId)}) > 0;
    }

    /**
     * Removes every easy-access row carrying this document id, for all members and users at once.
     */
    public void deleteEasyAccessDocuments(String easyAccessDocumentId) {
        database.delete("easy_access_document_member_list", "easy_access_document_id= ?",
                new String[]{String.valueOf(easyAccessDocumentId)});
    }


    /**
     * A failure is logged and swallowed, so the caller gets no signal whether the key was removed.
     */
    public void deleteKey(String keyId) {
        try {
            database.delete("dfc_keys", "key_id=?", new String[]{String.valueOf(keyId)});
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Removes only the row for this document under the given member; the same document id under
     * other members stays.
     */
    public void deleteDocumentForMember(String documentId, String memberId) {
        database.delete("document_list", "document_id= ? AND member_id= ?",
                new String[]{String.valueOf(documentId), String.valueOf(memberId)});
    }

    /**
     * Returns true when at least one matching row was removed.
     */
    public boolean deleteNotification(String userId, String notificationId) {
        return database.delete("notification_list", "user_id= ? AND notification_id= ?",
                new String[]{String.valueOf(userId), String.valueOf(notificationId)}) > 0;
    }

    /**
     * Returns an empty list when the member has no details row. On an empty cursor moveToFirst
     * leaves isAfterLast true, so the loop body never runs; the same pattern holds for every read
     * loop in this class.
     */
    public ArrayList getMemberDetails(String memberId) {
        ArrayList<AbhaAddressQueueToken> list = new ArrayList<>();
        Cursor cursor = database.query("member_details_list", memberDetailsColumns,
                "member_id=?", new String[]{String.valueOf(memberId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AbhaAddressQueueToken data = toAbhaAddressQueueToken(cursor);
            list.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every member of the user in the table's default row order, each mapped by
     * toMemberMediaItem.
     */
    public ArrayList getMembers(String userId) {
        ArrayList<Model_MediaItem> list = new ArrayList<>();
        Cursor cursor = database.query("member_list", memberColumns,
                "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Model_MediaItem data = toMemberMediaItem(cursor);
            list.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    private Model_MediaItem toMemberMediaItem(Cursor cursor) {
        Model_MediaItem mediaItem = new Model_MediaItem();
        mediaItem.setTitle(cursor.getString(1));
        mediaItem.setInitialText(cursor.getString(2));
        mediaItem.setDetailId(cursor.getString(3));
        mediaItem.setBirthdate(cursor.getString(5));
        mediaItem.setVaccineAvailable(cursor.getString(6));
        return mediaItem;
    }

    /**
     * Sorted by notify_id descending, so the highest id comes first, the same ordering
     * getLatestNotifyId relies on.
     */
    public ArrayList getNotifications(String userId) {
        ArrayList<NotificationModel> notificationList = new ArrayList<>();
        Cursor cursor = database.query("notification_list", notificationColumns,
                "user_id=?", new String[]{String.valueOf(userId)}, null, null, "notify_id DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NotificationModel data = toNotificationModel(cursor);
            notificationList.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return notificationList;
    }

    /**
     * Each shared member row becomes a group through toSharedDocumentGroup, which runs
     * getSharedDocumentList for that member while this cursor is still open.
     */
    public ArrayList getSharedMembers(String userId) {
        ArrayList<DocumentTitleGroupModel> memberModels = new ArrayList<>();
        Cursor cursor = database.query("shared_member_list", sharedMemberColumns,
                "shared_user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocumentTitleGroupModel data = toSharedDocumentGroup(cursor);
            // The items list that toSharedDocumentGroup just set is replaced here by a one-element
            // list whose only child has document number 3 and no other fields set.
            ArrayList<DocumentListChildModel> documentListChild = new ArrayList<>();
            DocumentListChildModel documentListChildModel = new DocumentListChildModel();
            documentListChildModel.setDocumentNumber(3);
            documentListChild.add(documentListChildModel);
            data.setItems(documentListChild);
            memberModels.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return memberModels;
    }

    /**
     * Shared by document_list and easy-access rows; position 0 (_id) and the columns after
     * position 14 are not read, so flags such as is_downloaded, the created epoch and the
     * care-context link are left at the model's defaults.
     */
    private DocumentListChildModel toDocumentListChild(Cursor cursor) {
        DocumentListChildModel data = new DocumentListChildModel();
        data.setDocumentId(cursor.getString(1));
        data.setPatientName(cursor.getString(2));
        // Status codes used by the list queries: 1 is listed as processed, 2 as failed, 3, 4 and 6
        // as in process; the integer is copied as is.
        data.setCTStatus(cursor.getInt(3));
        data.setDate(cursor.getString(4));
        data.setTags(cursor.getString(5));
        data.setDocumentNumber(cursor.getInt(6));
        data.setDr_Name(cursor.getString(7));
        data.setHospital_Name(cursor.getString(8));
        data.setDocumentType(cursor.getString(9));
        data.setLabName(cursor.getString(10));
        data.setReport_Name(cursor.getString(11));
        // Boolean columns are stored as integers; any value above 0 reads as true, so 0 and
        // negative values read as false.
        data.setEditable(cursor.getInt(12) > 0);
        data.setIsChecked(cursor.getInt(13) > 0);
        data.setIsEasyAccess(cursor.getShort(14) > 0);
        return data;
    }

    /**
     * Maps shared_member_doc_list rows; the editable and checked flags sit at positions 13 and 14
     * because memberid and userid occupy 11 and 12. Hospital and report name are never set from
     * this table.
     */
    private DocumentListChildModel toSharedDocumentChild(Cursor cursor) {
        DocumentListChildModel data = new DocumentListChildModel();
        data.setDocumentId(cursor.getString(1));
        data.setPatientName(cursor.getString(2));
        data.setCTStatus(cursor.getInt(3));
        data.setDate(cursor.getString(4));
        data.setTags(cursor.getString(5));
        data.setDocumentNumber(cursor.getInt(6));
        data.setDr_Name(cursor.getString(7));
        data.setDocumentType(cursor.getString(8));
        data.setLabName(cursor.getString(9));
        data.setIsEasyAccess(cursor.getShort(10) > 0 ? true : false);
        data.setEditable(cursor.getInt(13) > 0);
        data.setIsChecked(cursor.getInt(14) > 0);
        return data;
    }

    /**
     * Returns "" when no row matches or the query throws; if several rows share the key id the
     * loop keeps the last one read.
     */
    public String getKeyValue(String keyId) {
        String keyValue = "";
        try {
            Cursor cursor = database.query("dfc_keys", keyColumns, "key_id= ?",
                    new String[]{String.valueOf(keyId)}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                keyValue = cursor.getString(3);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return keyValue;
    }

    /**
     * Empty strings for selection, grouping, having and order act as if the clause were absent, so
     * every doc_type row is returned in table order.
     */
    public ArrayList getDocumentTypes() {
        ArrayList<DocumentType_Model> doc_list_types = new ArrayList<>();
        String[] docTypeColumns = {"row_id", "DocumentTypeId", "DocumentType"};
        Cursor cursor = database.query("doc_type", docTypeColumns, "", new String[]{}, "", "", "");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocumentType_Model data = toDocumentType(cursor);
            doc_list_types.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return doc_list_types;
    }

    /**
     * Starts at 13 and keeps it when no row matches; with several matching rows the last one read
     * wins.
     */
    public int getDownloadStatus(String documentId, String userId){
        int downloadStatus=13;
        String selectedColumns[] = {"download_status"};
        Cursor cursor = database.query("download_doc_list", selectedColumns, "document_id= ? AND user_id = ?",
                new String[]{String.valueOf(documentId), String.valueOf(userId)}, "", "", "");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            downloadStatus= cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return downloadStatus;
    }

    /**
     * Builds one list from five queries appended in this order: processed and easy-access rows
     * with a real date, processed rows dated 'NA', in-process rows, failed dated rows, then failed
     * rows dated 'NA'. The order of the blocks is the display order.
     */
    public ArrayList getEasyAccessDocuments(String userId, String selectedMemberId) {
        ArrayList<DocumentListChildModel> list = new ArrayList<>();
        // Only this first block also requires easy_access_is_easy_access to be nonzero; a status-1
        // row with date 'NA' is picked up by the next block whether or not that flag is set.
        Cursor cursor = database.query("easy_access_document_member_list", easyAccessColumns,
                "member_id= ?  AND easy_access_user_id= ?" +
                        " AND easy_access_ct_status= 1 " +
                        "And easy_access_is_easy_access!=0 and easy_access_date!='NA'",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)},
                null, null, "easy_access_date Desc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocumentListChildModel easyAccessDocument = toDocumentListChild(cursor);
            list.add(easyAccessDocument);
            cursor.moveToNext();
        }
        cursor.close();


        // Every row here has the date 'NA', so sorting by date does not order them among
        // themselves.
        Cursor undatedReadyCursor = database.query("easy_access_document_member_list", easyAccessColumns,
                "member_id= ?  AND easy_access_user_id= ?" +
                        " AND easy_access_ct_status= 1 " +
                        "And easy_access_date=='NA'",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)},
                null, null, "easy_access_date Desc");
        undatedReadyCursor.moveToFirst();
        while (!undatedReadyCursor.isAfterLast()) {
            DocumentListChildModel easyAccessDocument = toDocumentListChild(undatedReadyCursor);
            list.add(easyAccessDocument);
            undatedReadyCursor.moveToNext();
        }
        undatedReadyCursor.close();


        // Statuses 3 and 4 have no date test, so they are ordered by created epoch, newest first.
        Cursor inProcessCursor = database.query("easy_access_document_member_list", easyAccessColumns,
                "member_id= ?  AND easy_access_user_id= ?" +
                        " AND (easy_access_ct_status= 3 " +
                        "OR easy_access_ct_status= 4 )",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)},
                null, null, "easy_access_ShowCreatedDtmEpoch DESC");
        inProcessCursor.moveToFirst();
        while (!inProcessCursor.isAfterLast()) {
            DocumentListChildModel documentListChildModel = toDocumentListChild(inProcessCursor);
            list.add(documentListChildModel);
            inProcessCursor.moveToNext();
        }
        inProcessCursor.close();

        // Status 2 with a real date; a row with status 2 and date 'NA' falls to the last block
        // instead, so no row appears twice.
        Cursor failedCursor = database.query("easy_access_document_member_list", easyAccessColumns,
                "member_id= ?  AND easy_access_user_id= ?" +
                        " AND easy_access_ct_status= 2 " +
                        "And easy_access_date!='NA'",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)},
                null, null, "easy_access_date DESC");
        failedCursor.moveToFirst();
        while (!failedCursor.isAfterLast()) {
            DocumentListChildModel easyAccessDocument = toDocumentListChild(failedCursor);
            list.add(easyAccessDocument);
            failedCursor.moveToNext();
        }
        failedCursor.close();

        // Undated failed rows share the date 'NA', so they are ordered by created epoch, newest
        // first.
        Cursor undatedFailedCursor = database.query("easy_access_document_member_list", easyAccessColumns,
                "member_id= ?  AND easy_access_user_id= ?" +
                        " AND easy_access_ct_status= 2 " +
                        "And easy_access_date=='NA'",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)},
                null, null, "easy_access_ShowCreatedDtmEpoch DESC");
        undatedFailedCursor.moveToFirst();
        while (!undatedFailedCursor.isAfterLast()) {
            DocumentListChildModel easyAccessDocument = toDocumentListChild(undatedFailedCursor);
            list.add(easyAccessDocument);
            undatedFailedCursor.moveToNext();
        }
        undatedFailedCursor.close();
        return list;
    }

    /**
     * Status-2 documents (marked as error) not shared by me. Rows with a date come first, newest
     * date first, then rows whose date is '' ordered by created epoch. This table marks a missing
     * date with '' here, not 'NA'.
     */
    public ArrayList getFailedDocuments(String userId, String selectedMemberId) {
        // Documents selected as "shared by me" are excluded, so only the member's own uploads
        // appear.
        ArrayList<DocumentListChildModel> documentListChildModelsList = new ArrayList<>();
        String documentCols[] = {"_id", "document_id", "patient_name"
                , "ct_status", "date", "tags"
                , "Document_Number", "dr_name", "hospital_Name"
                , "document_type", "LabName", "report_name"
                , "is_editable", "is_checked", "is_easy_access"
                , "is_shared_by_me", "member_id", "user_id"
                , "is_downloaded", "ShowCreatedDtmEpoch", "is_Document_Linked_With_CareContext"};
        // The empty-string test splits the two blocks: a row is either dated and sorted by date,
        // or has date '' and goes to the second query, so no row is listed twice.
        Cursor cursor = database.query("document_list", documentCols, "is_shared_by_me=0 and member_id=? and user_id=? and ct_status=2 and date!=''",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)}, "", "", "date DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocumentListChildModel data = toDocumentListChild(cursor);   // getting the full document record from table.
            documentListChildModelsList.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        // Undated failures cannot be ordered by date, so the created epoch orders them, newest
        // first.
        Cursor undatedCursor = database.query("document_list", documentCols,
                "is_shared_by_me=0 and member_id=? and user_id=? and ct_status=2 and date=''",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)}, "", "", "ShowCreatedDtmEpoch DESC");
        undatedCursor.moveToFirst();
        while (!undatedCursor.isAfterLast()) {
            DocumentListChildModel data = toDocumentListChild(undatedCursor);   // getting the full document record from table.
            documentListChildModelsList.add(data);
            undatedCursor.moveToNext();
        }
        undatedCursor.close();
        return documentListChildModelsList;
    }

    /**
     * Statuses 3, 6 and 4 (still being processed) together in one list, newest created epoch first.
     */
    public ArrayList getInProcessDocuments(String userId, String selectedMemberId) {
        // Status 6 is included here alongside 3 and 4, unlike the easy-access and shared
        // in-process blocks, which use only 3 and 4.
        ArrayList<DocumentListChildModel> completedDocumentsList = new ArrayList<>();
        Cursor cursor = database.query("document_list", documentColumns,
                "is_shared_by_me= 0" +
                        " AND member_id= ? " +
                        " AND user_id= ?" +
                        " AND (ct_status= 3 " +
                        "OR ct_status= 6 " +
                        "OR ct_status= 4 )",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)},
                null, null, "ShowCreatedDtmEpoch DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocumentListChildModel data = toDocumentListChild(cursor);
            completedDocumentsList.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return completedDocumentsList;
    }

    /**
     * When several rows share the document id only the first row's flag is read; with no row the
     * result stays false.
     */
    public boolean isDocumentLinkedWithCareContext(String documentId) {

        boolean documentLinkedCareContext = false;
        String[] columns = new String[]{"is_Document_Linked_With_CareContext"};
        Cursor cursor = database.query("document_list", columns,
                "document_id=?", new String[]{String.valueOf(documentId)}, "", "", "","");
        cursor.moveToFirst();
        if(cursor.getCount()>0) {
            // the flag is stored as 1/0
            documentLinkedCareContext = cursor.getShort(0) > 0;
        }
        cursor.close();
        return documentLinkedCareContext;
    }

    /**
     * Because of the descending sort the first row holds the largest notify_id; for stored ids 3,
     * 7 and 5 it returns 7, and 0 when the user has none.
     */
    public int getLatestNotifyId(String userId) {
        Cursor cursor = database.query("notification_list", notificationColumns,
                "user_id=?", new String[]{String.valueOf(userId)}, null, null, "notify_id DESC");
        cursor.moveToFirst();
        int notificationId = 0;
        if (cursor.getCount() > 0) {
            notificationId = cursor.getInt(0);
        }
        cursor.close();
        return notificationId;
    }

    /**
     * Opens the database itself when needed and returns "" if opening fails, the table is empty or
     * the query throws.
     */
    public String getStoredUserId() {
        String memberId = "";
        try {
            if (database == null) {
                openDatabase();
            }
            if (database != null) {
                // Ordered by _id, so the first inserted member row decides the result.
                Cursor cursor = database.query("member_list", memberColumns, null, null, null, null, "_id");
                cursor.moveToFirst();

                ArrayList<Model_MediaItem> list = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Model_MediaItem data = toMemberDetailMediaItem(cursor);
                    list.add(data);
                    cursor.moveToNext();
                }
                cursor.close();
                if (!list.isEmpty()) {
                    // Side effect: the application class's user id is set from that first row
                    // before the value is returned.
                    DriefCaseApplication.setUserId(list.get(0).getDetailId());
                    memberId = list.get(0).getDetailId();
                }
            }
        } catch (Exception exception) {
            AppUtils.logMessage("Exception", "Exception: " + exception.getMessage());
        }
        return memberId;
    }

    /**
     * Reads only notify_id, notification_id and comment for active reminders of one member.
     */
    public ArrayList getActiveNotifications(String memberId) {

        ArrayList<NotificationModel> activeNotificationList = new ArrayList<>();

        // This local array shadows the field and orders columns differently, with user_id at 13
        // and notification_id at 15, so values are looked up by name rather than through
        // toNotificationModel.
        String notificationColumns[] = new String[]{"notify_id", "notification_type",
                "notification_time", "notification_date", "notification_mon", "notification_tue",
                "notification_wed", "notification_thu", "notification_fri",
                "notification_sat", "notification_sun", "notification_comment",
                "notification_isactive", "user_id", "notification_sync",
                "notification_id", "notification_member_id"};

        Cursor cursor = database.query("notification_list", notificationColumns,
                "notification_member_id=? and notification_isactive=1",
                new String[]{String.valueOf(memberId)}, "", "", "");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NotificationModel notificationModel = new NotificationModel();
                notificationModel.setNotify_id(cursor.getInt(cursor.getColumnIndex("notify_id")));
                notificationModel.setNotificationID(cursor.getString(cursor.getColumnIndex("notification_id")));
                notificationModel.setNotify_comment(cursor.getString(cursor.getColumnIndex("notification_comment")));
                activeNotificationList.add(notificationModel);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return activeNotificationList;
    }

    /**
     * Status-1 (processed) documents not shared by me: dated rows newest first, then rows dated 'NA'.
     */
    public ArrayList getDocuments(String userId, String memberId) {
        ArrayList<DocumentListChildModel> readyDocumentList = new ArrayList<>();
        String documentCols[] = {"_id", "document_id", "patient_name"
                , "ct_status", "date", "tags",
                "Document_Number", "dr_name",
                "hospital_Name", "document_type", "LabName",
                "report_name", "is_editable", "is_checked",
                "is_easy_access", "is_shared_by_me",
                "member_id", "user_id", "is_downloaded",
                "ShowCreatedDtmEpoch", "is_Document_Linked_With_CareContext"};
        // Rows with date 'NA' are excluded here and collected by the second query, so every
        // status-1 row appears once.
        Cursor cursor = database.query("document_list", documentCols, "is_shared_by_me=0 and member_id=? and user_id=? " +
                "and ct_status=1 and date!='NA'", new String[]{String.valueOf(memberId), String.valueOf(userId)}, "", "", "date DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocumentListChildModel data = toDocumentListChild(cursor);   // getting the full document record from table.
            // Stored as an integer; any value above 0 counts as linked.
            data.setDocumentLinkedWithCareContext(cursor.getShort(cursor.getColumnIndex("is_Document_Linked_With_CareContext"))>0);
            readyDocumentList.add(data);
            cursor.moveToNext();
        }
        cursor.close();

        // All rows here share the date 'NA', so the date sort leaves their relative order to the
        // database.
        Cursor undatedCursor = database.query("document_list", documentCols, "is_shared_by_me=0 and member_id=? and user_id=?" +
                " and ct_status=1 and date=='NA'", new String[]{String.valueOf(memberId), String.valueOf(userId)}, "", "", "date DESC");
        undatedCursor.moveToFirst();
        while (!undatedCursor.isAfterLast()) {
            DocumentListChildModel data = toDocumentListChild(undatedCursor);   // getting the full document record from table.
            data.setDocumentLinkedWithCareContext(undatedCursor.getShort(undatedCursor.getColumnIndex("is_Document_Linked_With_CareContext"))>0);
            readyDocumentList.add(data);
            undatedCursor.moveToNext();
        }
        undatedCursor.close();

        return readyDocumentList;
    }

    /**
     * Returns -1 when no row has this notification id, otherwise the notify_id at position 0 of
     * the first match.
     */
    public int getNotifyIdByNotificationId(String notificationId) {
        Cursor cursor = null;
        try {
            cursor = database.query("notification_list", notificationColumns, "notification_id=?",
                    new String[]{String.valueOf(notificationId)}, null, null, null);
            cursor.moveToFirst();
        } catch (Exception e) {
            AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }

        int notif_id = -1;
        if (cursor.getCount() > 0) {
            notif_id = cursor.getInt(0);
        }
        cursor.close();
        return notif_id;
    }

    /**
     * Returns null when no download record exists; with several matching rows the last one's key
     * is kept.
     */
    public String getDownloadSecretKey(String userId, String documentId){
        String secKey = null;
        Cursor cursor = database.query("download_doc_list", downloadDocColumns, "document_id= ? " + " AND user_id= ?",
                new String[]{String.valueOf(documentId), String.valueOf(userId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            secKey = cursor.getString(3);
            cursor.moveToNext();
        }
        cursor.close();
        return secKey;
    }

    /**
     * Same five-block layout as getEasyAccessDocuments but on shared_member_doc_list and mapped by
     * toSharedDocumentChild.
     */
    public ArrayList getSharedDocumentList(String userId, String selectedMemberId) {
        ArrayList<DocumentListChildModel> memberDocumentList = new ArrayList<>();
        // The first block takes statuses 1, 6 and 7 with a real date, while the undated block
        // below takes only status 1, so undated rows with status 6 or 7 appear in no block.
        Cursor cursor = database.query("shared_member_doc_list", sharedDocumentColumns, "memberid= ? "
                        + " AND userid= ?" + " AND ctstatus in (1,6,7) "
                        + "And ocumentsdate!='NA'",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)}, null, null, "ocumentsdate Desc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocumentListChildModel documentList = toSharedDocumentChild(cursor);
            memberDocumentList.add(documentList);
            cursor.moveToNext();
        }
        cursor.close();

        Cursor undatedReadyCursor = database.query("shared_member_doc_list", sharedDocumentColumns, "memberid= ? " +
                        " AND userid= ?" +
                        " AND ctstatus= 1 " +
                        "And ocumentsdate=='NA'",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)}, null, null, "ocumentsdate Desc");
        undatedReadyCursor.moveToFirst();
        while (!undatedReadyCursor.isAfterLast()) {
            DocumentListChildModel data = toSharedDocumentChild(undatedReadyCursor);
            memberDocumentList.add(data);
            undatedReadyCursor.moveToNext();
        }
        undatedReadyCursor.close();

        // Sorted by the creation epoch column; column names are matched without regard to case, so
        // this finds the ShowCreatedDtmEpoch column.
        Cursor inProcessCursor = database.query("shared_member_doc_list", sharedDocumentColumns,
                "memberid= ? " +
                        " AND userid= ?" +
                        " AND (ctstatus= 3 " +
                        "OR ctstatus= 4 )",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)}, null, null, "showcreateddtmepoch DESC");
        inProcessCursor.moveToFirst();
        while (!inProcessCursor.isAfterLast()) {
            DocumentListChildModel documentList = toSharedDocumentChild(inProcessCursor);
            memberDocumentList.add(documentList);
            inProcessCursor.moveToNext();
        }
        inProcessCursor.close();

        // Dated and 'NA'-dated failures are split so each status-2 row is listed once.
        Cursor failedCursor = database.query("shared_member_doc_list", sharedDocumentColumns, "memberid= ? " +
                        " AND userid= ?" + " AND ctstatus= 2 " +
                        "And ocumentsdate!='NA'",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)}, null, null, "ocumentsdate DESC");
        failedCursor.moveToFirst();
        while (!failedCursor.isAfterLast()) {
            DocumentListChildModel documentList = toSharedDocumentChild(failedCursor);
            memberDocumentList.add(documentList);
            failedCursor.moveToNext();
        }
        failedCursor.close();

        Cursor undatedFailedCursor = database.query("shared_member_doc_list", sharedDocumentColumns, "memberid= ? " +
                        " AND userid= ?" + " AND ctstatus= 2 " +
                        "And ocumentsdate=='NA'",
                new String[]{String.valueOf(selectedMemberId), String.valueOf(userId)}, null, null, "ocumentsdate DESC");
        undatedFailedCursor.moveToFirst();
        while (!undatedFailedCursor.isAfterLast()) {
            DocumentListChildModel documentList = toSharedDocumentChild(undatedFailedCursor);
            memberDocumentList.add(documentList);
            undatedFailedCursor.moveToNext();
        }
        undatedFailedCursor.close();

        return memberDocumentList;
    }

    /**
     * Reads positions 0 to 15 of notificationColumns; each weekday and the active flag count as
     * true when the stored integer is above 0.
     */
    private NotificationModel toNotificationModel(Cursor cursor) {
        NotificationModel data = new NotificationModel();
        data.setNotify_id(cursor.getInt(0));
        data.setNotificationType(cursor.getInt(1));
        data.setNotify_time(cursor.getString(2));
        data.setNotify_date(cursor.getString(3));
        data.setIsMonday(cursor.getInt(4) > 0 ? true : false);
        data.setIsTueday(cursor.getInt(5) > 0 ? true : false);
        data.setIsWednesday(cursor.getInt(6) > 0 ? true : false);
        data.setIsThursday(cursor.getInt(7) > 0 ? true : false);
        data.setIsFriday(cursor.getInt(8) > 0 ? true : false);
        data.setIsSaturday(cursor.getInt(9) > 0 ? true : false);
        data.setIsSunday(cursor.getInt(10) > 0 ? true : false);
        data.setNotify_comment(cursor.getString(11));
        data.setIsAcive(cursor.getInt(12) > 0 ? true : false);
        data.setNotificationID(cursor.getString(13));
        data.setIsSync(cursor.getInt(14));
        data.setMemberId(cursor.getString(15));
        return data;
    }

    /**
     * Position 3 (shared_member_id) becomes the user id and position 4 (shared_user_id) the detail
     * id, matching how insertSharedMember writes them.
     */
    private DocumentTitleGroupModel toSharedDocumentGroup(Cursor cursor) {
        DocumentTitleGroupModel data = new DocumentTitleGroupModel();
        data.setName(cursor.getString(1));
        data.setInitialText(cursor.getString(2));
        data.setUserId(cursor.getString(3));
        data.setDetailId(cursor.getString(4));
        // Note the argument order: shared_user_id is passed as the user id and shared_member_id as
        // the member id, so the nested list holds that member's shared documents for that user.
        ArrayList<DocumentListChildModel> sharedMembers = getSharedDocumentList(cursor.getString(4), cursor.getString(3));
        data.setItems(sharedMembers);
        return data;
    }

    /**
     * Inserts without checking for an existing type id; clearDocTypes removes all rows when the
     * list is reloaded.
     */
    public void insertDocType(String documentTypeId, String documentType) {
        ContentValues values = new ContentValues();
        values.put("DocumentTypeId", documentTypeId);
        values.put("DocumentType", documentType);
        database.insert("doc_type", null, values);
    }

    /**
     * Selects the constant 1 so only the row count matters; true when any detail row already holds
     * this ABHA address.
     */
    public boolean isAbhaAddressExists(String abhaAddress) {
        boolean exists = false;
        String mAddressRecords[] = new String[]{"1"};
        Cursor cursor = database.query("member_details_list", mAddressRecords, "member_abha_address= ?",
                new String[]{String.valueOf(abhaAddress)}, "", "", "");
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    /**
     * True when any row in document_list has this id, whatever member, user or status it has.
     */
    public boolean isDocumentExists(String documentId) {
        boolean documentExists = false;
        String docRecords[] = new String[]{"1"};
        Cursor cursor = database.query("document_list", docRecords, "document_id= ?",
                new String[]{String.valueOf(documentId)}, "", "", "");
        cursor.moveToFirst();
        documentExists = cursor.getCount() > 0;
        cursor.close();
        return documentExists;
    }

    /**
     * Upsert keyed by key_id: the existence check decides between insert and update. If the
     * database still cannot be opened the call does nothing and reports nothing.
     */
    public void saveKey(String keyId, String keyName, String keyValue) {
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("key_id", keyId);
        dataToInsert.put("key_name", keyName);
        dataToInsert.put("key_value", keyValue);

        if (database == null) {
            openDatabase();
        }
        if (database != null) {
            if (!isKeyExists(keyId)) {
                database.insert("dfc_keys", null, dataToInsert);
            } else {
                database.update("dfc_keys", dataToInsert, "key_id=?", new String[]{String.valueOf(keyId)});
            }
        }
    }

    /**
     * Checks the id across all members and users of the easy-access table.
     */
    public boolean isEasyAccessDocumentExists(String easyAccessDocId) {
        boolean docExists = false;
        String docRecords[] = new String[]{"1"};
        Cursor cursor = database.query("easy_access_document_member_list", docRecords, "easy_access_document_id= ?",
                new String[]{String.valueOf(easyAccessDocId)}, "", "", "");
        cursor.moveToFirst();
        docExists = cursor.getCount() > 0;
        cursor.close();
        return docExists;
    }

    /**
     * Returns false when no download row exists for the pair, in which case nothing is written.
     */
    public boolean updateDownloadStatus(String docId, String userId, int status){
        ContentValues updateData = new ContentValues();
        updateData.put("download_status", status);
        int res = database.update("download_doc_list", updateData, "document_id=? And user_id= ?",
                new String[]{String.valueOf(docId), String.valueOf(userId)});
        return res > 0 ? true : false;
    }

    /** Resets the download status of every user's row for this document to 0 (not downloaded). */
    public void clearDocumentStatus(String docId) {
        // Applies to all rows with this document id, regardless of user id.
        ContentValues updateData = new ContentValues();
        updateData.put("download_status", 0);
        database.update("download_doc_list", updateData, "document_id=?", new String[]{String.valueOf(docId)});
    }

    /**
     * The database must already be open; saveKey calls this only after ensuring that.
     */
    public boolean isKeyExists(String keyId) {
        String[] selectedColumns =  {"key_id", "key_name",
                "key_value"};
        Cursor cursor = database.query("dfc_keys", selectedColumns, "key_id=?",
                new String[]{String.valueOf(keyId)}, "", "", "", "");
        cursor.moveToFirst();
        boolean keyExists = cursor.getCount() > 0;
        cursor.close();
        return keyExists;
    }

    /**
     * Matches only by document id, so every easy-access row for this document is overwritten,
     * including its member and user ids, and the downloaded flag is reset to false. Returns true
     * when any row changed.
     */
    public boolean updateEasyAccessDocument(DocumentListChildModel document, boolean isSharedByMe, String memberId,
                                                  String userId) {
        ContentValues updateData = new ContentValues();
        updateData.put("easy_access_document_id", document.getDocumentId());
        updateData.put("easy_access_patient_name", document.getPatientName());
        updateData.put("easy_access_ct_status", document.getCTStatus());
        updateData.put("easy_access_date", document.getDate());
        updateData.put("easy_access_tags", document.getTags());
        updateData.put("easy_access_Document_Number", document.getDocumentNumber());
        updateData.put("easy_access_dr_name", document.getDr_Name());
        updateData.put("easy_access_hospital_Name", document.getHospital_Name());
        updateData.put("easy_access_document_type", document.getDocumentType());
        updateData.put("easy_access_LabName", document.getLabName());
        updateData.put("easy_access_report_name", document.getReport_Name());
        updateData.put("easy_access_is_editable", document.isEditable());
        updateData.put("easy_access_is_checked", document.isChecked());
        updateData.put("easy_access_is_easy_access", document.getIsEasyAccess());
        updateData.put("easy_access_is_shared_by_me", isSharedByMe);
        updateData.put("member_id", memberId);
        updateData.put("easy_access_user_id", userId);
        updateData.put("easy_access_is_downloaded", false);
        updateData.put("easy_access_ShowCreatedDtmEpoch", document.getShowCreatedDtmEpoch());
        int rowsUpdate = database.update("easy_access_document_member_list", updateData, "easy_access_document_id=?",
                new String[]{String.valueOf(document.getDocumentId())});
        return rowsUpdate > 0;
    }

    /**
     * True when any member row has this member id, for any user.
     */
    public boolean isMemberExists(String memberId) {
        boolean isRecordExists;
        String mMemberRecords[] = new String[]{"1"};
        Cursor cursor = database.query("member_list", mMemberRecords, "member_id= ?",
                new String[]{String.valueOf(memberId)}, "", "", "");
        cursor.moveToFirst();
        isRecordExists = cursor.getCount() > 0;
        cursor.close();
        return isRecordExists;
    }

    /**
     * Rows are located by the old ABHA address in mAbhaAddress, so the address itself can be
     * changed to the one inside the model; every row holding the old address is rewritten.
     */
    public void updateAbhaAddressDetails(AbhaAddressQueueToken abhaAddressQueueToken, String mAbhaAddress) {
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("member_id", abhaAddressQueueToken.getMemberId());
        dataToInsert.put("member_abha_number", abhaAddressQueueToken.getAbhaNumber());
        dataToInsert.put("member_abha_address", abhaAddressQueueToken.getAbhaAddress());
        dataToInsert.put("member_queue_token", abhaAddressQueueToken.getQueueToken());
        database.update("member_details_list", dataToInsert, "member_abha_address=?",
                new String[]{String.valueOf(mAbhaAddress)});
    }

    /**
     * On failure the stack trace is printed and the handle keeps its previous value, which is null
     * before the first success, so later calls that use it directly will fail.
     */
    public void openDatabase() {
        try {
            database = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is found by the memberId argument, while member_id is rewritten from the model's
     * detail id, so this can also change the member's id.
     */
    public void updateMember(Model_MediaItem model_mediaItem, String userId, String memberId) {
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("member_name", model_mediaItem.getTitle());
        dataToInsert.put("member_initial_name", model_mediaItem.getInitialText());
        dataToInsert.put("member_id", model_mediaItem.getDetailId());
        dataToInsert.put("user_id", userId);
        dataToInsert.put("member_birthdate", model_mediaItem.getBirthDate());
        dataToInsert.put("is_vaccine_available", model_mediaItem.isVaccineAvailable());
        database.update("member_list", dataToInsert, "member_id=?",
                new String[]{String.valueOf(memberId)});
    }

    /**
     * Returns true when at least one shared document for this member and user was removed.
     */
    public boolean deleteSharedDocuments(String userId, String memberId) {
        boolean recordDeleted = database.delete("shared_member_doc_list", "memberid= ? And userid= ?",
                new String[]{String.valueOf(memberId), String.valueOf(userId)}) > 0;
        return recordDeleted;
    }

    /**
     * Always adds a new row, even if the document id already exists; isDocumentExists is the
     * lookup for that. The downloaded flag always starts false.
     */
    public void insertDocument(DocumentListChildModel documentListChildModel, boolean isSharedByMe, String userId, String memberId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("document_id", documentListChildModel.getDocumentId());
        contentValues.put("patient_name", documentListChildModel.getPatientName());
        contentValues.put("ct_status", documentListChildModel.getCTStatus());
        contentValues.put("date", documentListChildModel.getDate());
        contentValues.put("tags", documentListChildModel.getTags());
        contentValues.put("Document_Number", documentListChildModel.getDocumentNumber());
        contentValues.put("dr_name", documentListChildModel.getDr_Name());
        contentValues.put("hospital_Name", documentListChildModel.getHospital_Name());
        contentValues.put("document_type", documentListChildModel.getDocumentType());
        contentValues.put("LabName", documentListChildModel.getLabName());
        contentValues.put("report_name", documentListChildModel.getReport_Name());
        contentValues.put("is_editable", documentListChildModel.isEditable());
        contentValues.put("is_checked", documentListChildModel.isChecked());
        contentValues.put("is_easy_access", documentListChildModel.getIsEasyAccess());
        contentValues.put("is_shared_by_me", isSharedByMe);
        contentValues.put("member_id", memberId);
        contentValues.put("user_id", userId);
        contentValues.put("is_downloaded", false);
        contentValues.put("ShowCreatedDtmEpoch", documentListChildModel.getShowCreatedDtmEpoch());
        contentValues.put("is_Document_Linked_With_CareContext", documentListChildModel.isDocumentLinkedWithCareContext());
        database.insert("document_list", null, contentValues);
    }

    /**
     * Delegates unchanged to insertDocument.
     */
    public void insertMemberDocument(DocumentListChildModel documentListChildModel, boolean isSharedByMe, String userId, String memberId) {
        insertDocument(documentListChildModel, isSharedByMe, userId, memberId);
    }

    /**
     * Removes every shared member row for all users; the shared documents table is left as it is.
     */
    public void clearSharedMembers() {
        database.execSQL("delete from shared_member_list");
    }

    /**
     * Adds a new easy-access row without checking for the id; isEasyAccessDocumentExists and
     * updateEasyAccessDocument cover the existing case.
     */
    public void insertEasyAccessDocument(DocumentListChildModel document, boolean isSharedByMe, String userId,
                                               String memberId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("easy_access_document_id", document.getDocumentId());
        contentValues.put("easy_access_patient_name", document.getPatientName());
        contentValues.put("easy_access_ct_status", document.getCTStatus());
        contentValues.put("easy_access_date", document.getDate());
        contentValues.put("easy_access_tags", document.getTags());
        contentValues.put("easy_access_Document_Number", document.getDocumentNumber());
        contentValues.put("easy_access_dr_name", document.getDr_Name());
        contentValues.put("easy_access_hospital_Name", document.getHospital_Name());
        contentValues.put("easy_access_document_type", document.getDocumentType());
        contentValues.put("easy_access_LabName", document.getLabName());
        contentValues.put("easy_access_report_name", document.getReport_Name());
        contentValues.put("easy_access_is_editable", document.isEditable());
        contentValues.put("easy_access_is_checked", document.isChecked());
        contentValues.put("easy_access_is_easy_access", document.getIsEasyAccess());
        contentValues.put("easy_access_is_shared_by_me", isSharedByMe);
        contentValues.put("member_id", memberId);
        contentValues.put("easy_access_user_id", userId);
        contentValues.put("easy_access_is_downloaded", false);
        contentValues.put("easy_access_ShowCreatedDtmEpoch", document.getShowCreatedDtmEpoch());

        database.insert("easy_access_document_member_list", null, contentValues);
    }

    /**
     * Sets is_downloaded on every row with this document id, across members; true when any row
     * changed.
     */
    public boolean markDocumentDownloaded(String docId){
        ContentValues updateData = new ContentValues();
        updateData.put("is_downloaded", true);
        int rowsUpdate = database.update("document_list", updateData, "document_id= ?",
                new String[]{String.valueOf(docId)});
        return rowsUpdate > 0;
    }

    /**
     * A null birthdate is stored as "" so the column never receives null from this path.
     */
    public void insertMember(Model_MediaItem model, String userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("member_name", model.getTitle());
        contentValues.put("member_initial_name", model.getInitialText());
        contentValues.put("member_id", model.getDetailId());
        contentValues.put("user_id", userId);
        contentValues.put("member_birthdate", model.getBirthDate() == null ? "" : model.getBirthDate());
        contentValues.put("is_vaccine_available", model.isVaccineAvailable());
        database.insert("member_list", null, contentValues);
    }

    /**
     * Moves every row with this document id to the given member.
     */
    public void updateDocumentMemberId(String documentId, String memberId) {
        ContentValues updateMemberId = new ContentValues();
        updateMemberId.put("member_id", memberId);
        database.update("document_list", updateMemberId, "document_id=?",
                new String[]{String.valueOf(documentId)});
    }

    /**
     * Inserts without checking the address; isAbhaAddressExists and updateAbhaAddressDetails cover
     * an existing address.
     */
    public void insertAbhaAddressDetails(AbhaAddressQueueToken abhaAddressDetails) {
        ContentValues insertData = new ContentValues();
        insertData.put("member_id", abhaAddressDetails.getMemberId());
        insertData.put("member_abha_number", abhaAddressDetails.getAbhaNumber());
        insertData.put("member_abha_address", abhaAddressDetails.getAbhaAddress());
        insertData.put("member_queue_token", abhaAddressDetails.getQueueToken());
        database.insert("member_details_list", null, insertData);
    }

    /**
     * Fills the caller's ContentValues with the same fields as insertDocument and then inserts it
     * into document_list, so the passed object is left holding these values afterwards.
     */
    public void populateDocumentValues(DocumentListChildModel documentListChildModel, boolean isSharedByMe, String userId, String memberId, ContentValues contentValues) {

        contentValues.put("document_id", documentListChildModel.getDocumentId());
        contentValues.put("patient_name", documentListChildModel.getPatientName());
        contentValues.put("ct_status", documentListChildModel.getCTStatus());
        contentValues.put("date", documentListChildModel.getDate());
        contentValues.put("tags", documentListChildModel.getTags());
        contentValues.put("Document_Number", documentListChildModel.getDocumentNumber());
        contentValues.put("dr_name", documentListChildModel.getDr_Name());
        contentValues.put("hospital_Name", documentListChildModel.getHospital_Name());
        contentValues.put("document_type", documentListChildModel.getDocumentType());
        contentValues.put("LabName", documentListChildModel.getLabName());
        contentValues.put("report_name", documentListChildModel.getReport_Name());
        contentValues.put("is_editable", documentListChildModel.isEditable());
        contentValues.put("is_checked", documentListChildModel.isChecked());
        contentValues.put("is_easy_access", documentListChildModel.getIsEasyAccess());
        contentValues.put("is_shared_by_me", isSharedByMe);
        contentValues.put("member_id", memberId);
        contentValues.put("user_id", userId);
        contentValues.put("is_downloaded", false);
        contentValues.put("ShowCreatedDtmEpoch", documentListChildModel.getShowCreatedDtmEpoch());
        contentValues.put("is_Document_Linked_With_CareContext", documentListChildModel.isDocumentLinkedWithCareContext());
        database.insert("document_list", null, contentValues);
    }

    /**
     * Returns the new row id, or -1 when the insert fails. The user id goes into user_id, the
     * column getNotifications and getLatestNotifyId filter on.
     */
    public long insertNotification(NotificationModel notify, String userId) {
        AppUtils.logMessage("data insert", "" + notify);
        AppUtils.logMessage("notification type", "" + notify.getNotificationType());
        ContentValues contentvalues = new ContentValues();
        // notify_id is taken from the model, so the caller chooses it, for example from
        // getLatestNotifyId.
        contentvalues.put("notify_id", notify.getNotify_id());
        contentvalues.put("notification_type", notify.getNotificationType());
        contentvalues.put("notification_time", notify.getNotify_time());
        contentvalues.put("notification_date", notify.getNotify_date());
        contentvalues.put("notification_mon", notify.isMonday());
        contentvalues.put("notification_tue", notify.isTueday());
        contentvalues.put("notification_wed", notify.isWednesday());
        contentvalues.put("notification_thu", notify.isThursday());
        contentvalues.put("notification_fri", notify.isFriday());
        contentvalues.put("notification_sat", notify.isSaturday());
        contentvalues.put("notification_sun", notify.isSunday());
        contentvalues.put("notification_comment", notify.getNotify_comment());
        contentvalues.put("notification_isactive", notify.isAcive());
        contentvalues.put("notification_id", notify.getNotificationID());
        contentvalues.put("notification_sync", notify.getIsSync());
        contentvalues.put("user_id", userId);
        contentvalues.put("notification_member_id", notify.getMemberId());
        long val = database.insert("notification_list", null, contentvalues);
        AppUtils.logMessage("member database insert", "" + val + " " + notify.getNotify_id() + " " + notify.getNotificationType() + " " +
                notify.getNotify_time());

        return val;
    }

    /**
     * Returns the row id or -1 on failure; hospital name, report name and isdeleted are not
     * written, so those columns keep their table defaults.
     */
    public long insertSharedDocument(DocumentListChildModel documentListChild, String userId, String memberId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("document_id", documentListChild.getDocumentId());
        contentValues.put("patient_name", documentListChild.getPatientName());
        contentValues.put("ctstatus", documentListChild.getCTStatus());
        contentValues.put("ocumentsdate", documentListChild.getDate());
        contentValues.put("tags", documentListChild.getTags());
        contentValues.put("document_number", documentListChild.getDocumentNumber());
        contentValues.put("doctorname", documentListChild.getDr_Name());
        contentValues.put("documenttype", documentListChild.getDocumentType());
        contentValues.put("labname", documentListChild.getLabName());
        contentValues.put("is_editable", documentListChild.isEditable());
        contentValues.put("is_checked", documentListChild.isChecked());
        contentValues.put("iseasyaccess", documentListChild.getIsEasyAccess());
        contentValues.put("memberid", memberId);
        contentValues.put("userid", userId);
        contentValues.put("showcreateddtmepoch", documentListChild.getShowCreatedDtmEpoch());

        return database.insert("shared_member_doc_list", null, contentValues);
    }

    /**
     * The group's user id is stored as shared_member_id and the caller's user id as
     * shared_user_id, which toSharedDocumentGroup reads back at positions 3 and 4.
     */
    public void insertSharedMember(DocumentTitleGroupModel sharedMember, String userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("shared_member_name", sharedMember.getName());
        contentValues.put("shared_member_initial_name", sharedMember.getInitialText());
        contentValues.put("shared_member_id", sharedMember.getUserId());
        contentValues.put("shared_user_id", userId);
        database.insert("shared_member_list", null, contentValues);
    }

    /**
     * Returns the new row id or -1; no check is made for an existing row for this document and
     * user pair.
     */
    public long insertDownloadDoc(String documentId, String userId, String secretKey, int downloadStatus, int  totalfilesize){
        ContentValues contentValues = new ContentValues();
        contentValues.put("document_id", documentId);
        contentValues.put("user_id", userId);
        contentValues.put("secrect_key", secretKey);
        contentValues.put("download_status", downloadStatus);
        contentValues.put("totalfilesize", totalfilesize);
        return database.insert("download_doc_list", null, contentValues);
    }

    public void clearMemberDetails() {
        // Removes details for every member at once.
        database.delete("member_details_list", null, null);
    }

    public void clearMembers() {
        // Removes every member for every user.
        database.delete("member_list", null, null);
    }

    /** Removes one member (one the server's member list reports deleted) from the stored list. */
    public void deleteMember(String memberId) {
        database.delete("member_list", "member_id= ?", new String[]{String.valueOf(memberId)});
    }

    public void clearDocTypes() {
        // Empties the document type table, typically before insertDocType refills it.
        database.delete("doc_type", null, null);
    }

    /** Removes the user's documents, members and notifications (logout). */
    public void clearData() {
        // The tables are cleared one by one with no transaction, so a failure partway leaves the
        // earlier tables already empty.
        String[] tables = {"document_list", "easy_access_document_member_list", "member_details_list", "member_list",
                "notification_list", "shared_member_doc_list", "shared_member_list"};
        for (String table : tables) {
            database.delete(table, null, null);
        }
    }

    /** Removes the cached keys, document types and download keys (logout). */
    public void clearCache() {
        // Also removes download status rows, so getDownloadStatus returns its default of 13 for
        // every document afterwards.
        String[] tables = {"dfc_keys", "doc_type", "download_doc_list"};
        for (String table : tables) {
            database.delete(table, null, null);
        }
    }

    /**
     * Removes the document for every member that holds it; returns true when any row was deleted.
     */
    public boolean deleteDocumentById(String documentId) {
        return database.delete("document_list", "document_id= ?", new String[]{String.valueOf(documentId)}) > 0;
    }
}
