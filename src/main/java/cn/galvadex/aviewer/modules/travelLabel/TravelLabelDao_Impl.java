/*
 * Stores travel labels in the travel_labels table through a RoomDatabase, turning each
 * TravelLabelEntity into eight bound columns and back into an entity on read. Writes go through
 * four entity adapters or two reusable shared statements, and each runs inside an explicit
 * transaction on Room's coroutine executor. Reads bind a track UUID, or nothing, into a pooled
 * RoomSQLiteQuery and map each cursor row into a new entity. UUID columns are stored as strings
 * through the one UUIDConverter shared by every bind and read. The constructor builds every
 * adapter and statement, so it must finish before any method runs.
 */
package cn.galvadex.aviewer.modules.travelLabel;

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
import cn.galvadex.aviewer.data.entities.TravelLabelEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TravelLabelDao_Impl implements TravelLabelDao {
  // Database that every adapter, shared statement and query in this class is built against; all
  // begin, commit and end calls go to it.
  private final RoomDatabase db;

  // Plain insert with OR ABORT, so a constraint conflict makes the statement fail instead of
  // overwriting the stored row.
  private final EntityInsertionAdapter<TravelLabelEntity> insertionAdapter;

  // Same columns and binding as insertionAdapter, but with OR REPLACE, so a conflicting row is
  // dropped and this one is written; insertAll uses it.
  private final EntityInsertionAdapter<TravelLabelEntity> insertOrReplaceAdapter;

  // Deletes by the entity's uuid alone; every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<TravelLabelEntity> deletionAdapter;

  // Rewrites all eight columns of the row matched by the entity's uuid, which is bound twice, at 1
  // and at 9.
  private final EntityDeletionOrUpdateAdapter<TravelLabelEntity> updateAdapter;

  // Reusable statement that deletes every label of one trackId; deleteEntities binds the track at
  // each call.
  private final SharedSQLiteStatement deleteEntitiesStatement;

  // Reusable statement with no arguments that empties the whole table.
  private final SharedSQLiteStatement clearStatement;

  // Single converter used for every UUID-to-String bind and every String-to-UUID read in this
  // class.
  private final UUIDConverter uuidConverter = new UUIDConverter();

  public TravelLabelDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<TravelLabelEntity>(__db) {
      @Override
      protected String createQuery() {
        // Placeholders follow the listed column order, so bind below must fill positions 1 to 8 in
        // that same order.
        return "INSERT OR ABORT INTO `travel_labels` (`uuid`,`trackId`,`labelTime`,`lat`,`lng`,`content`,`pinType`,`expense`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelLabelEntity value) {
        // If the converter gives null for the uuid it is bound as SQL NULL; otherwise its string
        // form is bound.
        final String _tmp;
        _tmp = uuidConverter.toString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = uuidConverter.toString(value.getTrackId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        // labelTime, lat and lng are primitives and content has no null branch, so these four are
        // always bound straight from the getters.
        stmt.bindLong(3, value.getLabelTime());
        stmt.bindDouble(4, value.getLat());
        stmt.bindDouble(5, value.getLng());
        stmt.bindString(6, value.getContent());
        // pinType and expense are nullable boxes: null becomes SQL NULL, and any other value is
        // unboxed into a long or a double.
        if (value.getPinType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getPinType());
        }
        if (value.getExpense() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getExpense());
        }
      }
    };
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<TravelLabelEntity>(__db) {
      @Override
      protected String createQuery() {
        // SQLite's REPLACE resolves a uniqueness conflict by deleting the old row before inserting
        // this one.
        return "INSERT OR REPLACE INTO `travel_labels` (`uuid`,`trackId`,`labelTime`,`lat`,`lng`,`content`,`pinType`,`expense`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelLabelEntity value) {
        final String _tmp;
        _tmp = uuidConverter.toString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = uuidConverter.toString(value.getTrackId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        stmt.bindLong(3, value.getLabelTime());
        stmt.bindDouble(4, value.getLat());
        stmt.bindDouble(5, value.getLng());
        stmt.bindString(6, value.getContent());
        if (value.getPinType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getPinType());
        }
        if (value.getExpense() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getExpense());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TravelLabelEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `travel_labels` WHERE `uuid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelLabelEntity value) {
        final String _tmp;
        _tmp = uuidConverter.toString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<TravelLabelEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT: a constraint conflict fails the statement and leaves the stored row as it was.
        return "UPDATE OR ABORT `travel_labels` SET `uuid` = ?,`trackId` = ?,`labelTime` = ?,`lat` = ?,`lng` = ?,`content` = ?,`pinType` = ?,`expense` = ? WHERE `uuid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelLabelEntity value) {
        final String _tmp;
        _tmp = uuidConverter.toString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = uuidConverter.toString(value.getTrackId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        stmt.bindLong(3, value.getLabelTime());
        stmt.bindDouble(4, value.getLat());
        stmt.bindDouble(5, value.getLng());
        stmt.bindString(6, value.getContent());
        if (value.getPinType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getPinType());
        }
        if (value.getExpense() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getExpense());
        }
        // Position 9 is the WHERE key and comes from the same getUuid as position 1, so an update
        // never moves a row to a different uuid.
        final String _tmp_2;
        _tmp_2 = uuidConverter.toString(value.getUuid());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
      }
    };
    this.deleteEntitiesStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM travel_labels WHERE trackId = ?";
        return _query;
      }
    };
    this.clearStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM travel_labels";
        return _query;
      }
    };
  }

  // Suspends until one row is inserted; if insertionAdapter throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the insert back.
  @Override
  public Object insert(final TravelLabelEntity travelLabel, Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Opened here as well as by the executor's write path; the outer transaction commits only
        // if this one was marked successful.
        db.beginTransaction();
        try {
          insertionAdapter.insert(travelLabel);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, arg1);
  }

  // Inserts the whole list in one transaction with REPLACE semantics, so either every row is
  // written or, if one throws, none are; an empty list writes nothing.
  @Override
  public Object insertAll(final List<TravelLabelEntity> track, Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertOrReplaceAdapter.insert(track);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, arg1);
  }

  // Removes the row whose uuid matches the entity; no match is not an error, because the delete
  // just affects zero rows.
  @Override
  public Object deleteEntity(final TravelLabelEntity entity, Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          deletionAdapter.handle(entity);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, arg1);
  }

  // Overwrites the stored row that has the same uuid; if no such row exists, nothing changes and
  // nothing is thrown.
  @Override
  public Object update(final TravelLabelEntity label, Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          updateAdapter.handle(label);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, arg1);
  }

  // Deletes every label of one track with a single statement inside one transaction.
  @Override
  public Object deleteEntities(final UUID trackId, Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement; the outer finally releases it once
        // execution ends, whether or not it threw.
        final SupportSQLiteStatement _stmt = deleteEntitiesStatement.acquire();
        int _argIndex = 1;
        final String _tmp;
        // If the converter yields null, the NULL bind matches no row, since trackId = NULL is
        // never true in SQL, so nothing is deleted.
        _tmp = uuidConverter.toString(trackId);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        try {
          db.beginTransaction();
          try {
            // The affected-row count this returns is discarded, so callers cannot tell how many
            // labels were removed.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          deleteEntitiesStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  // Empties the whole table in one transaction; on an already empty table it simply affects zero
  // rows.
  @Override
  public Object clear(Continuation<? super Unit> arg0) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          clearStatement.release(_stmt);
        }
      }
    }, arg0);
  }

  // Returns one track's labels newest first: labels at labelTime 300, 100 and 200 come back as
  // 300, 200, 100. The query is bound on the caller's thread, and the cursor work runs on Room's
  // executor and can be cancelled.
  @Override
  public Object getEntities(final UUID trackId,
      Continuation<? super List<TravelLabelEntity>> arg1) {
    final String _sql = "SELECT * FROM travel_labels WHERE trackId = ? ORDER BY labelTime DESC";
    // Pooled query with one argument slot; the finally below releases it after the cursor closes,
    // so it must not be touched once call returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = uuidConverter.toString(trackId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Lets cancelling the calling coroutine abort the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<TravelLabelEntity>>() {
      @Override
      public List<TravelLabelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop, and a missing column
          // throws instead of returning -1.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfLabelTime = CursorUtil.getColumnIndexOrThrow(_cursor, "labelTime");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfPinType = CursorUtil.getColumnIndexOrThrow(_cursor, "pinType");
          final int _cursorIndexOfExpense = CursorUtil.getColumnIndexOrThrow(_cursor, "expense");
          // getCount sizes the list to the row count; zero rows give an empty list, never null.
          final List<TravelLabelEntity> _result = new ArrayList<TravelLabelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TravelLabelEntity _item;
            final UUID _tmpUuid;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUuid);
            }
            // If the converter returns null for the stored uuid text or for NULL, the whole read
            // fails, because the entity takes a non-null UUID.
            _tmpUuid = uuidConverter.fromString(_tmp_1);
            if (_tmpUuid == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final UUID _tmpTrackId;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfTrackId);
            }
            // trackId gets the same non-null check as uuid, so one bad row aborts the whole list
            // instead of being skipped.
            _tmpTrackId = uuidConverter.fromString(_tmp_3);
            if (_tmpTrackId == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final long _tmpLabelTime;
            _tmpLabelTime = _cursor.getLong(_cursorIndexOfLabelTime);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpContent;
            // content is read without an isNull check, unlike pinType and expense.
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final Integer _tmpPinType;
            // isNull keeps SQL NULL as Java null; getInt alone could not tell a NULL pinType from
            // 0.
            if (_cursor.isNull(_cursorIndexOfPinType)) {
              _tmpPinType = null;
            } else {
              _tmpPinType = _cursor.getInt(_cursorIndexOfPinType);
            }
            final Double _tmpExpense;
            if (_cursor.isNull(_cursorIndexOfExpense)) {
              _tmpExpense = null;
            } else {
              _tmpExpense = _cursor.getDouble(_cursorIndexOfExpense);
            }
            // Arguments are passed in column order and must match the entity constructor's order.
            _item = new TravelLabelEntity(_tmpUuid,_tmpTrackId,_tmpLabelTime,_tmpLat,_tmpLng,_tmpContent,_tmpPinType,_tmpExpense);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query run even when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  // Works like getEntities but keeps only rows whose pinType is 18 or 19, newest first; a row with
  // NULL pinType matches neither test, so it is left out.
  @Override
  public Object getMedias(final UUID trackId,
      Continuation<? super List<TravelLabelEntity>> arg1) {
    // The track is the only bound argument; the two pinType values are fixed in the SQL text.
    final String _sql = "SELECT * FROM travel_labels WHERE trackId = ? AND (pinType = 18 OR pinType = 19)ORDER BY labelTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = uuidConverter.toString(trackId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<TravelLabelEntity>>() {
      @Override
      public List<TravelLabelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfLabelTime = CursorUtil.getColumnIndexOrThrow(_cursor, "labelTime");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfPinType = CursorUtil.getColumnIndexOrThrow(_cursor, "pinType");
          final int _cursorIndexOfExpense = CursorUtil.getColumnIndexOrThrow(_cursor, "expense");
          final List<TravelLabelEntity> _result = new ArrayList<TravelLabelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TravelLabelEntity _item;
            final UUID _tmpUuid;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUuid);
            }
            _tmpUuid = uuidConverter.fromString(_tmp_1);
            if (_tmpUuid == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final UUID _tmpTrackId;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfTrackId);
            }
            _tmpTrackId = uuidConverter.fromString(_tmp_3);
            if (_tmpTrackId == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final long _tmpLabelTime;
            _tmpLabelTime = _cursor.getLong(_cursorIndexOfLabelTime);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final Integer _tmpPinType;
            if (_cursor.isNull(_cursorIndexOfPinType)) {
              _tmpPinType = null;
            } else {
              _tmpPinType = _cursor.getInt(_cursorIndexOfPinType);
            }
            final Double _tmpExpense;
            if (_cursor.isNull(_cursorIndexOfExpense)) {
              _tmpExpense = null;
            } else {
              _tmpExpense = _cursor.getDouble(_cursorIndexOfExpense);
            }
            _item = new TravelLabelEntity(_tmpUuid,_tmpTrackId,_tmpLabelTime,_tmpLat,_tmpLng,_tmpContent,_tmpPinType,_tmpExpense);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  // Reads the whole table with no filter and no ORDER BY, so row order is whatever SQLite returns;
  // an empty table yields an empty list.
  @Override
  public Object getSnapshoot(Continuation<? super List<TravelLabelEntity>> arg0) {
    final String _sql = "SELECT * FROM travel_labels";
    // Zero argument slots, because this SQL has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<TravelLabelEntity>>() {
      @Override
      public List<TravelLabelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfLabelTime = CursorUtil.getColumnIndexOrThrow(_cursor, "labelTime");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfPinType = CursorUtil.getColumnIndexOrThrow(_cursor, "pinType");
          final int _cursorIndexOfExpense = CursorUtil.getColumnIndexOrThrow(_cursor, "expense");
          final List<TravelLabelEntity> _result = new ArrayList<TravelLabelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TravelLabelEntity _item;
            final UUID _tmpUuid;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            // The same non-null UUID rule as the track queries applies here, so a single bad row
            // fails the whole snapshot.
            _tmpUuid = uuidConverter.fromString(_tmp);
            if (_tmpUuid == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final UUID _tmpTrackId;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTrackId);
            }
            _tmpTrackId = uuidConverter.fromString(_tmp_1);
            if (_tmpTrackId == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final long _tmpLabelTime;
            _tmpLabelTime = _cursor.getLong(_cursorIndexOfLabelTime);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final Integer _tmpPinType;
            if (_cursor.isNull(_cursorIndexOfPinType)) {
              _tmpPinType = null;
            } else {
              _tmpPinType = _cursor.getInt(_cursorIndexOfPinType);
            }
            final Double _tmpExpense;
            if (_cursor.isNull(_cursorIndexOfExpense)) {
              _tmpExpense = null;
            } else {
              _tmpExpense = _cursor.getDouble(_cursorIndexOfExpense);
            }
            _item = new TravelLabelEntity(_tmpUuid,_tmpTrackId,_tmpLabelTime,_tmpLat,_tmpLng,_tmpContent,_tmpPinType,_tmpExpense);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  // Reports no converter classes that have to be supplied from outside; the only converter used is
  // built in the field above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
