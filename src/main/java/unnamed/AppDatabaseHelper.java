/*
 * Creates the app's local SQLite database by running a fixed list of CREATE TABLE statements, one
 * at a time, the first time the file is opened. SQLiteOpenHelper calls onCreate only while the
 * file has no stored version, so editing TABLES changes only fresh installs. On devices that
 * already have the file, the schema changes only through onUpgrade, and only once DATABASE_VERSION
 * is raised.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's local SQLite database and creates the tables LocalDocumentStore reads and
 * writes (members, ABHA details, documents, shared and easy-access documents, notifications,
 * download records, keys, document types), with the columns it names.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name inside the app's databases directory. Renaming it makes the helper create and
     * use a new, empty file, and the rows in the old one are no longer read.
     */
    private static final String DATABASE_NAME = "driefcase.db";
    /**
     * Stored in the file after onCreate. A higher value makes the next open call onUpgrade. A
     * lower value makes SQLiteOpenHelper call onDowngrade, which throws by default.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each entry is one complete statement, because execSQL runs a single statement. Each table's
     * key is its own autoincrement integer (_id, shared_id, notify_id or row_id). Member, user and
     * document ids are plain TEXT columns with no UNIQUE constraint, so the same member_id or
     * document_id can sit in several rows. No table references another, so the order of entries
     * does not matter.
     */
    private static final String[] TABLES = {
            "CREATE TABLE member_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, member_name TEXT, "
                    + "member_initial_name TEXT, member_id TEXT, user_id TEXT, member_birthdate TEXT, "
                    + "is_vaccine_available INTEGER)",
            "CREATE TABLE member_details_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "member_id TEXT, member_abha_number TEXT, member_abha_address TEXT, "
                    + "member_queue_token TEXT)",
            "CREATE TABLE shared_member_list (shared_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "shared_member_name TEXT, shared_member_initial_name TEXT, shared_member_id TEXT, "
                    + "shared_user_id TEXT)",
            "CREATE TABLE document_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "document_id TEXT, patient_name TEXT, ct_status INTEGER, date TEXT, tags TEXT, "
                    + "Document_Number TEXT, dr_name TEXT, hospital_Name TEXT, document_type TEXT, "
                    + "LabName TEXT, report_name TEXT, is_editable INTEGER, is_checked INTEGER, "
                    + "is_easy_access INTEGER, is_shared_by_me INTEGER, member_id TEXT, user_id TEXT, "
                    + "is_downloaded INTEGER, ShowCreatedDtmEpoch INTEGER, "
                    + "is_Document_Linked_With_CareContext INTEGER)",
            "CREATE TABLE shared_member_doc_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "document_id TEXT, patient_name TEXT, ctstatus INTEGER, ocumentsdate TEXT, "
                    + "tags TEXT, document_number TEXT, doctorname TEXT, documenttype TEXT, labname TEXT, "
                    + "is_editable INTEGER, is_checked INTEGER, iseasyaccess INTEGER, isdeleted INTEGER, "
                    + "memberid TEXT, userid TEXT, ShowCreatedDtmEpoch INTEGER)",
            "CREATE TABLE easy_access_document_member_list ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, easy_access_document_id TEXT, "
                    + "easy_access_patient_name TEXT, easy_access_ct_status INTEGER, "
                    + "easy_access_date TEXT, easy_access_tags TEXT, easy_access_Document_Number TEXT, "
                    + "easy_access_dr_name TEXT, easy_access_hospital_Name TEXT, "
                    + "easy_access_document_type TEXT, easy_access_LabName TEXT, "
                    + "easy_access_report_name TEXT, easy_access_is_editable INTEGER, "
                    + "easy_access_is_checked INTEGER, easy_access_is_easy_access INTEGER, "
                    + "easy_access_is_shared_by_me INTEGER, easy_access_user_id TEXT, "
                    + "easy_access_is_downloaded INTEGER, easy_access_ShowCreatedDtmEpoch INTEGER, "
                    + "member_id TEXT)",
            "CREATE TABLE notification_list (notify_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "notification_id TEXT, notification_type TEXT, notification_comment TEXT, "
                    + "notification_date TEXT, notification_time TEXT, notification_isactive INTEGER, "
                    + "notification_sync INTEGER, notification_member_id TEXT, user_id TEXT, "
                    + "notification_mon INTEGER, notification_tue INTEGER, notification_wed INTEGER, "
                    + "notification_thu INTEGER, notification_fri INTEGER, notification_sat INTEGER, "
                    + "notification_sun INTEGER)",
            "CREATE TABLE download_doc_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "document_id TEXT, user_id TEXT, download_status TEXT, totalfilesize TEXT, "
                    + "secrect_key TEXT, key_id TEXT, key_name TEXT, key_value TEXT)",
            "CREATE TABLE dfc_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_id TEXT, "
                    + "key_name TEXT, key_value TEXT)",
            "CREATE TABLE doc_type (row_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "DocumentTypeId TEXT, DocumentType TEXT)"
    };

    /**
     * Nothing is opened here. The file is created or opened on the first getReadableDatabase or
     * getWritableDatabase call, and the null factory means default cursors.
     */
    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction. If any statement throws, every table made
     * so far is rolled back and the version stays unset, so the next open runs onCreate again from
     * the first statement.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // Statements run in array order. A syntax error in one entry stops creation of all the
            // others.
            db.execSQL(table);
        }
    }

    /**
     * Runs when DATABASE_VERSION is raised above the stored version. It issues no statements, so
     * an existing file keeps its current tables, and any table added to TABLES does not exist
     * there.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
