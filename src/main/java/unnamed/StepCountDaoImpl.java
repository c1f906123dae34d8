/*
 * Stores and reads step-count records in the step_counts table through Room. The constructor
 * builds an insertion adapter, an update adapter and two shared statements once against the given
 * RoomDatabase. The write methods reuse these inside a transaction of their own. The two queries
 * acquire a fresh RoomSQLiteQuery per call and map each cursor row, field by field, into a
 * StepCountEntity. Rows carry an isUploaded flag: getPendingUploads reads rows where it is 0,
 * markAllUploaded sets it to 1 on every row, and deleteUploadedBefore removes flagged rows by
 * start time.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import apps.driefcase.com.model.StepCountEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StepCountDaoImpl implements StepCountDao {
  // Every adapter and statement is bound to this database, and every transaction in this class
  // begins and ends on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StepCountEntity> __insertionAdapterOfStepCountEntity;

  private final EntityDeletionOrUpdateAdapter<StepCountEntity> __updateAdapterOfStepCountEntity;

  // Compiled once and shared across calls; the acquire and release pair in deleteUploadedBefore
  // hands it out and returns it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadedBefore;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllUploaded;

  public StepCountDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStepCountEntity = new EntityInsertionAdapter<StepCountEntity>(__db) {
      @Override
      protected String createQuery() {
        // With OR IGNORE, a row that breaks a table constraint is skipped without an exception.
        // nullif(?, 0) turns an id of 0 into NULL before insertion, while any other id, say 42, is
        // inserted as given.
        return "INSERT OR IGNORE INTO `step_counts` (`id`,`stepcounter_details_id`,`userid`,`startDateTime`,`endDateTime`,`stepCount`,`duration`,`isUploaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, StepCountEntity value) {
        // Placeholders are 1-based and follow the column list order. Nullable String fields bind
        // NULL explicitly, while the numeric fields are always bound with bindLong.
        stmt.bindLong(1, value.id);
        if (value.stepcounter_details_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.stepcounter_details_id);
        }
        if (value.userid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userid);
        }
        if (value.startDateTime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.startDateTime);
        }
        if (value.endDateTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.endDateTime);
        }
        stmt.bindLong(6, value.stepCount);
        stmt.bindLong(7, value.duration);
        stmt.bindLong(8, value.isUploaded);
      }
    };
    this.__updateAdapterOfStepCountEntity = new EntityDeletionOrUpdateAdapter<StepCountEntity>(__db) {
      @Override
      protected String createQuery() {
        // With OR ABORT, a constraint violation fails the statement; the row to change is found by
        // the id in the WHERE clause.
        return "UPDATE OR ABORT `step_counts` SET `id` = ?,`stepcounter_details_id` = ?,`userid` = ?,`startDateTime` = ?,`endDateTime` = ?,`stepCount` = ?,`duration` = ?,`isUploaded` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, StepCountEntity value) {
        stmt.bindLong(1, value.id);
        if (value.stepcounter_details_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.stepcounter_details_id);
        }
        if (value.userid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userid);
        }
        if (value.startDateTime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.startDateTime);
        }
        if (value.endDateTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.endDateTime);
        }
        stmt.bindLong(6, value.stepCount);
        stmt.bindLong(7, value.duration);
        stmt.bindLong(8, value.isUploaded);
        // The ninth placeholder is the WHERE id, so the entity's own id both selects the row and
        // is written back to it unchanged.
        stmt.bindLong(9, value.id);
      }
    };
    this.__preparedStmtOfDeleteUploadedBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM step_counts WHERE isUploaded = 1 AND startDateTime < ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE step_counts SET isUploaded = 1";
        return _query;
      }
    };
  }

  // Collections.EMPTY_LIST is a shared immutable raw list, so adding to the returned list throws
  // UnsupportedOperationException.
  public static List getEmptyList() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public void insert(final StepCountEntity stepCount) {
    // Room's check that this blocking call is not made inside a suspending transaction; it runs
    // before this method opens a transaction of its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStepCountEntity.insert(stepCount);
      // The insert is committed only if success is marked before endTransaction; if the adapter
      // throws, this step is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUploadedBefore(final long cutoffDateTime) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts, and the outer finally returns
    // it to the shared statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadedBefore.acquire();
    int _argIndex = 1;
    // The cutoff is bound as an integer and compared with startDateTime using less-than; only rows
    // already flagged isUploaded = 1 are deleted.
    _stmt.bindLong(_argIndex, cutoffDateTime);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteUploadedBefore.release(_stmt);
    }
  }

  @Override
  public List<StepCountEntity> getPendingUploads() {
    final String _sql = "SELECT * FROM step_counts WHERE isUploaded = 0";
    // The query has no arguments, so it is acquired with zero bind slots; it is released in the
    // finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query rather than once per row;
      // getColumnIndexOrThrow throws if the result lacks a column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStepcounterDetailsId = CursorUtil.getColumnIndexOrThrow(_cursor, "stepcounter_details_id");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startDateTime");
      final int _cursorIndexOfEndDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endDateTime");
      final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "stepCount");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      // The list is presized to the row count. With no pending rows the loop never runs, and an
      // empty list, not null, is returned.
      final List<StepCountEntity> _result = new ArrayList<StepCountEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepCountEntity _item;
        _item = new StepCountEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfStepcounterDetailsId)) {
          _item.stepcounter_details_id = null;
        } else {
          _item.stepcounter_details_id = _cursor.getString(_cursorIndexOfStepcounterDetailsId);
        }
        if (_cursor.isNull(_cursorIndexOfUserid)) {
          _item.userid = null;
        } else {
          _item.userid = _cursor.getString(_cursorIndexOfUserid);
        }
        if (_cursor.isNull(_cursorIndexOfStartDateTime)) {
          _item.startDateTime = null;
        } else {
          _item.startDateTime = _cursor.getString(_cursorIndexOfStartDateTime);
        }
        if (_cursor.isNull(_cursorIndexOfEndDateTime)) {
          _item.endDateTime = null;
        } else {
          _item.endDateTime = _cursor.getString(_cursorIndexOfEndDateTime);
        }
        _item.stepCount = _cursor.getInt(_cursorIndexOfStepCount);
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        _item.isUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping throws, so neither is left
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void markAllUploaded() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllUploaded.acquire();
    try {
      __db.beginTransaction();
      try {
        // The UPDATE has no WHERE clause, so it flags every row, including rows inserted after the
        // last getPendingUploads call.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMarkAllUploaded.release(_stmt);
    }
  }

  @Override
  public StepCountEntity getByStartDateTime(final String startDateTime) {
    // Because of LIMIT 1, when several rows share the start time only the first one the database
    // returns is mapped.
    final String _sql = "SELECT * FROM step_counts WHERE startDateTime = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and since startDateTime = NULL is never true in SQL, such a call
    // always returns null.
    if (startDateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDateTime);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStepcounterDetailsId = CursorUtil.getColumnIndexOrThrow(_cursor, "stepcounter_details_id");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startDateTime");
      final int _cursorIndexOfEndDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endDateTime");
      final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "stepCount");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final StepCountEntity _result;
      // moveToFirst is false for an empty result, which makes the method return null rather than
      // throw.
      if (_cursor.moveToFirst()) {
        _result = new StepCountEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfStepcounterDetailsId)) {
          _result.stepcounter_details_id = null;
        } else {
          _result.stepcounter_details_id = _cursor.getString(_cursorIndexOfStepcounterDetailsId);
        }
        if (_cursor.isNull(_cursorIndexOfUserid)) {
          _result.userid = null;
        } else {
          _result.userid = _cursor.getString(_cursorIndexOfUserid);
        }
        if (_cursor.isNull(_cursorIndexOfStartDateTime)) {
          _result.startDateTime = null;
        } else {
          _result.startDateTime = _cursor.getString(_cursorIndexOfStartDateTime);
        }
        if (_cursor.isNull(_cursorIndexOfEndDateTime)) {
          _result.endDateTime = null;
        } else {
          _result.endDateTime = _cursor.getString(_cursorIndexOfEndDateTime);
        }
        _result.stepCount = _cursor.getInt(_cursorIndexOfStepCount);
        _result.duration = _cursor.getInt(_cursorIndexOfDuration);
        _result.isUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
