/*
 * Implements FileCountDao on Room, and every call is a suspend function run through
 * CoroutinesRoom.execute. Writes run in their own transaction, and reads carry a cancellation
 * signal. UUIDs are stored as text through one converter that every statement shares. insert fails
 * on a duplicate uuid while insertAll skips duplicates. delete and clear reuse shared prepared
 * statements, and the two count updates build an IN list sized to the id list on each call.
 */
package cn.galvadex.aviewer.modules.tracks;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.galvadex.aviewer.data.database.UUIDConverter;
import cn.galvadex.aviewer.data.entities.FileCountEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the file_counts table (uuid, useCount), keyed by uuid.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FileCountDao_Impl implements FileCountDao {
  // Database that every statement and transaction runs against; set once in the constructor.
  private final RoomDatabase __db;

  // Used by insert: INSERT OR ABORT, so an existing uuid makes the insert throw a constraint error
  // and its transaction rolls back.
  private final EntityInsertionAdapter<FileCountEntity> __insertionAdapterOfFileCountEntity;

  // Used by insertAll: INSERT OR IGNORE, so rows whose uuid already exists are dropped and the
  // rest of the list still goes in.
  private final EntityInsertionAdapter<FileCountEntity> __insertionAdapterOfFileCountEntity_1;

  // Shared statements are compiled once and lent out by acquire; each caller hands it back with
  // release in a finally block so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  // One converter instance serves every bind and every read in this DAO.
  private final UUIDConverter __uUIDConverter = new UUIDConverter();

  public FileCountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileCountEntity = new EntityInsertionAdapter<FileCountEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `file_counts` (`uuid`,`useCount`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FileCountEntity value) {
        final String _tmp = __uUIDConverter.toString(value.getUuid());
        // A null string from the converter is bound as SQL NULL; otherwise the UUID text fills
        // parameter 1 and useCount fills parameter 2.
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getUseCount());
      }
    };
    this.__insertionAdapterOfFileCountEntity_1 = new EntityInsertionAdapter<FileCountEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `file_counts` (`uuid`,`useCount`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FileCountEntity value) {
        final String _tmp = __uUIDConverter.toString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getUseCount());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM file_counts WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM file_counts";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final FileCountEntity fileCount, final Continuation<? super Unit> $completion) {
    // The explicit begin and end around the insert mean an exception skips
    // setTransactionSuccessful, and endTransaction then rolls back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfFileCountEntity.insert(fileCount);
          // Reached only if the insert didn't throw; without it endTransaction would discard the
          // row.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<FileCountEntity> track,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes in under one transaction, so an error that OR IGNORE doesn't cover
          // rolls back every row of the call.
          __insertionAdapterOfFileCountEntity_1.insert(track);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final UUID id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The outer finally returns the shared statement whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        final String _tmp = __uUIDConverter.toString(id);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        try {
          __db.beginTransaction();
          try {
            // Deleting a uuid that has no row changes nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Removes every row but keeps the table.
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
    }, $completion);
  }

  /**
   * Each listed count goes down by one; the number of placeholders follows ids.size().
   */
  @Override
  public Object updateCountReduse(final List<UUID> ids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE file_counts SET useCount = useCount - 1 WHERE uuid IN (");
        // Example: three ids build "WHERE uuid IN (?,?,?)" and are bound as parameters 1 to 3 in
        // list order.
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled anew on each call, because the SQL text changes with the list size; no shared
        // statement is used here.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // A uuid listed twice is bound twice, but IN matches its row once, so that count still
        // moves by one.
        for (UUID _item : ids) {
          final String _tmp = __uUIDConverter.toString(_item);
          if (_tmp == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _tmp);
          }
          _argIndex ++;
        }
        __db.beginTransaction();
        try {
          // The SQL sets no lower bound: a count of 0 becomes -1 and the row is kept.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Ids with no row are skipped; the number of placeholders follows ids.size().
   */
  @Override
  public Object updateCountAdd(final List<UUID> ids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE file_counts SET useCount = useCount + 1 WHERE uuid IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Built the same way as updateCountReduse, differing only in the + 1; a count of 2 becomes
        // 3.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (UUID _item : ids) {
          final String _tmp = __uUIDConverter.toString(_item);
          if (_tmp == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _tmp);
          }
          _argIndex ++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getUseCountById(final UUID id, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT useCount FROM file_counts WHERE uuid = ?";
    // Acquired and bound before execute and released in the callable's finally, after the cursor
    // is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __uUIDConverter.toString(id);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read without a transaction; the cancellation signal lets Room stop the query
    // if the calling coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No row gives null.
          final Integer _result;
          if (_cursor.moveToFirst()) {
            // A row whose useCount is NULL also returns null, so callers get the same result as
            // for a missing uuid.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getSnapshoot(final Continuation<? super List<FileCountEntity>> $completion) {
    final String _sql = "SELECT * FROM file_counts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FileCountEntity>>() {
      @Override
      public List<FileCountEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name once before the loop, so their order in SELECT * doesn't
          // matter; a missing column throws IllegalArgumentException.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "useCount");
          // An empty table gives an empty list, never null.
          final List<FileCountEntity> _result = new ArrayList<FileCountEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FileCountEntity _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmpUuid = __uUIDConverter.fromString(_tmp);
            // A uuid that converts to null stops the whole snapshot with IllegalStateException
            // rather than skipping that row.
            if (_tmpUuid == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            _item = new FileCountEntity(_tmpUuid, _tmpUseCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty: the UUID converter is created in this class, not supplied by the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
