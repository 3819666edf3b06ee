/*
 * Implements TravelLogDao with Room for the travel_logs table, whose rows hold a trackId, a
 * createTime and a logContent. The constructor builds one adapter for each write operation, plus
 * one shared DELETE statement. Each suspend method wraps its work in a Callable and hands it to
 * CoroutinesRoom.execute, which runs the work and resumes the caller's continuation. Writes run
 * between beginTransaction and endTransaction, so an exception rolls them back. Reads bind a
 * RoomSQLiteQuery, walk the cursor, and release both the cursor and the query in a finally block.
 * Track ids pass through UUIDConverter in both directions.
 */
package cn.galvadex.aviewer.modules.travelLog;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.galvadex.aviewer.data.database.UUIDConverter;
import cn.galvadex.aviewer.data.entities.TravelLogEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TravelLogDao_Impl implements TravelLogDao {
  private final RoomDatabase __db;

  // INSERT OR ABORT: a row that breaks a table constraint fails the statement instead of
  // overwriting the existing row.
  private final EntityInsertionAdapter<TravelLogEntity> __insertionAdapterOfTravelLogEntity;

  // Used only by insertAll. With INSERT OR REPLACE, a row that collides on a unique key replaces
  // the stored row.
  private final EntityInsertionAdapter<TravelLogEntity> __insertOrReplaceAdapterOfTravelLogEntity;

  // Matches on trackId alone, so createTime and logContent of the entity passed in play no part in
  // the delete.
  private final EntityDeletionOrUpdateAdapter<TravelLogEntity> __deletionAdapterOfTravelLogEntity;

  private final EntityDeletionOrUpdateAdapter<TravelLogEntity> __updateAdapterOfTravelLogEntity;

  // One compiled DELETE statement, reused across clear() calls through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final UUIDConverter __uUIDConverter = new UUIDConverter();

  public TravelLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTravelLogEntity = new EntityInsertionAdapter<TravelLogEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `travel_logs` (`trackId`,`createTime`,`logContent`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelLogEntity value) {
        final String _tmp;
        // If the converter returns null, parameter 1 is bound as SQL NULL; otherwise the UUID's
        // string form is bound.
        _tmp = __uUIDConverter.toString(value.getTrackId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getCreateTime());
        // logContent is bound with no null check, unlike trackId.
        stmt.bindString(3, value.getLogContent());
      }
    };
    this.__insertOrReplaceAdapterOfTravelLogEntity = new EntityInsertionAdapter<TravelLogEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `travel_logs` (`trackId`,`createTime`,`logContent`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelLogEntity value) {
        final String _tmp;
        _tmp = __uUIDConverter.toString(value.getTrackId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getCreateTime());
        stmt.bindString(3, value.getLogContent());
      }
    };
    this.__deletionAdapterOfTravelLogEntity = new EntityDeletionOrUpdateAdapter<TravelLogEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `travel_logs` WHERE `trackId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelLogEntity value) {
        final String _tmp;
        _tmp = __uUIDConverter.toString(value.getTrackId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
      }
    };
    this.__updateAdapterOfTravelLogEntity = new EntityDeletionOrUpdateAdapter<TravelLogEntity>(__db) {
      @Override
      protected String createQuery() {
        // trackId appears both in SET and in WHERE, and both take the entity's current id. An
        // update can therefore only rewrite the row that already has that id; it cannot move a row
        // to a new trackId.
        return "UPDATE OR ABORT `travel_logs` SET `trackId` = ?,`createTime` = ?,`logContent` = ? WHERE `trackId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelLogEntity value) {
        final String _tmp;
        _tmp = __uUIDConverter.toString(value.getTrackId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getCreateTime());
        stmt.bindString(3, value.getLogContent());
        // Converted a second time to fill the WHERE parameter; the string matches the one bound at
        // position 1.
        final String _tmp_1;
        _tmp_1 = __uUIDConverter.toString(value.getTrackId());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every travel log row is removed.
        final String _query = "DELETE FROM travel_logs";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final TravelLogEntity travelLog,
      Continuation<? super Unit> continuation) {
    // The true flag marks the call as a write that runs in a transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful must run before endTransaction for the insert to commit. If
        // insert throws, that step is skipped and endTransaction rolls the change back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTravelLogEntity.insert(travelLog);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<TravelLogEntity> travelLog,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written in one transaction, so an exception on any row leaves none
          // of them stored. A row that collides with an existing one on a unique key replaces it
          // instead of failing.
          __insertOrReplaceAdapterOfTravelLogEntity.insert(travelLog);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteTravelLog(final TravelLogEntity travelLog,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's trackId into the DELETE. If no row has that id, nothing is
          // deleted and no error is raised.
          __deletionAdapterOfTravelLogEntity.handle(travelLog);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final TravelLogEntity travelLog,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If no row matches the entity's trackId, the update changes nothing and raises no
          // error.
          __updateAdapterOfTravelLogEntity.handle(travelLog);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clear(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired outside the transaction and released in the outer finally, so
        // it returns to the shared slot even when the delete or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getData(final UUID id, Continuation<? super TravelLogEntity> continuation) {
    final String _sql = "SELECT * FROM travel_logs WHERE trackId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    // A null string from the converter binds SQL NULL. Because "trackId = NULL" is never true, the
    // query then finds no row and the method returns null.
    _tmp = __uUIDConverter.toString(id);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The cancellation signal lets a cancelled coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: this read does not run inside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TravelLogEntity>() {
      @Override
      public TravelLogEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the order of columns in SELECT * does not matter; a
          // missing column throws.
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfLogContent = CursorUtil.getColumnIndexOrThrow(_cursor, "logContent");
          final TravelLogEntity _result;
          // Only the first row is read. With no match the result is null; any further rows with
          // the same trackId are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTrackId);
            }
            final UUID _tmp_1;
            _tmp_1 = __uUIDConverter.fromString(_tmp);
            // A stored value that the converter turns into null fails the read with
            // IllegalStateException instead of building an entity with a null id.
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              final long _tmpCreateTime;
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
              final String _tmpLogContent;
              _tmpLogContent = _cursor.getString(_cursorIndexOfLogContent);
              _result = new TravelLogEntity(_tmp_1,_tmpCreateTime,_tmpLogContent);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs on success and on failure. The statement goes back to Room's query pool here, so
          // it must not be used afterwards.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getSnapshoot(Continuation<? super List<TravelLogEntity>> continuation) {
    final String _sql = "SELECT * FROM travel_logs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TravelLogEntity>>() {
      @Override
      public List<TravelLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfLogContent = CursorUtil.getColumnIndexOrThrow(_cursor, "logContent");
          final List<TravelLogEntity> _result = new ArrayList<TravelLogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TravelLogEntity _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTrackId);
            }
            final UUID _tmp_1;
            _tmp_1 = __uUIDConverter.fromString(_tmp);
            // A single row whose id converts to null fails the whole read, so no partial list is
            // returned.
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              final long _tmpCreateTime;
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
              final String _tmpLogContent;
              _tmpLogContent = _cursor.getString(_cursorIndexOfLogContent);
              _item = new TravelLogEntity(_tmp_1,_tmpCreateTime,_tmpLogContent);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Declares no extra type converters; this class creates UUIDConverter itself as a field.
  public static List<java.lang.Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
