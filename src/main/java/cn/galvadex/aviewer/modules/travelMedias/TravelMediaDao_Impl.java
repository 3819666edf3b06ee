/*
 * Room implementation of the travel_medias DAO. The constructor builds the adapters and shared
 * statements that hold the SQL. Insert, delete and update each run as a suspend call through
 * CoroutinesRoom.execute, inside an explicit transaction. bindEntity writes an entity's eight
 * columns for both insert and update. The UUID and Uri fields go through the two converter
 * instances on the way in and on the way out. Both reads share query(), which turns each cursor
 * row into a TravelMediaEntity.
 */
package cn.galvadex.aviewer.modules.travelMedias;

import android.database.Cursor;
import android.net.Uri;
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
import cn.galvadex.aviewer.data.database.UriConverter;
import cn.galvadex.aviewer.data.entities.TravelMediaEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the travel_medias table, keyed by id. A media's id is its timestamp, so the reads
 * order by id for the newest first.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TravelMediaDao_Impl implements TravelMediaDao {
  // Database that every statement runs against and that opens the transactions.
  private final RoomDatabase __db;

  // Insert adapter; its INSERT OR ABORT makes a duplicate id fail with a constraint error.
  private final EntityInsertionAdapter<TravelMediaEntity> __insertionAdapterOfTravelMediaEntity;

  // Delete adapter matching rows by id alone.
  private final EntityDeletionOrUpdateAdapter<TravelMediaEntity> __deletionAdapterOfTravelMediaEntity;

  // Update adapter whose WHERE clause matches the entity's current id.
  private final EntityDeletionOrUpdateAdapter<TravelMediaEntity> __updateAdapterOfTravelMediaEntity;

  // Reusable compiled statement for deleting every media of one track; it is acquired and released
  // around each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteEntities;

  // Reusable compiled statement that empties the table.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Converts trackId between UUID and the string stored in the column, in both directions.
  private final UUIDConverter __uUIDConverter = new UUIDConverter();

  // Converts localUri between Uri and its stored string form.
  private final UriConverter __uriConverter = new UriConverter();

  public TravelMediaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert binds the same eight positions as update, through bindEntity.
    this.__insertionAdapterOfTravelMediaEntity = new EntityInsertionAdapter<TravelMediaEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT rolls back this one statement on conflict and raises an exception. The
        // transaction in the caller then ends without being marked successful.
        return "INSERT OR ABORT INTO `travel_medias` (`id`,`trackId`,`lat`,`lng`,`publicFilePath`,`localUri`,`content`,`pinType`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelMediaEntity value) {
        bindEntity(stmt, value);
      }
    };
    this.__deletionAdapterOfTravelMediaEntity = new EntityDeletionOrUpdateAdapter<TravelMediaEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `travel_medias` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelMediaEntity value) {
        // Only the id is bound, so an entity whose other fields are out of date still deletes its
        // row.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTravelMediaEntity = new EntityDeletionOrUpdateAdapter<TravelMediaEntity>(__db) {
      @Override
      protected String createQuery() {
        // Positions 1 to 8 take the new values and position 9 the id in the WHERE clause. If no
        // row has that id, nothing changes and nothing is inserted.
        return "UPDATE OR REPLACE `travel_medias` SET `id` = ?,`trackId` = ?,`lat` = ?,`lng` = ?,`publicFilePath` = ?,`localUri` = ?,`content` = ?,`pinType` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TravelMediaEntity value) {
        bindEntity(stmt, value);
        // Position 9 also takes the entity's own id, so the SET at position 1 leaves the row's id
        // unchanged.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteEntities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every media whose trackId equals the bound value.
        final String _query = "DELETE FROM travel_medias WHERE trackId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row is deleted.
        final String _query = "DELETE FROM travel_medias";
        return _query;
      }
    };
  }

  /**
   * Positions 1 to 8 follow the column list: id, trackId, lat, lng, publicFilePath, localUri,
   * content, pinType.
   */
  private void bindEntity(SupportSQLiteStatement stmt, TravelMediaEntity value) {
    // The id goes in as a 64-bit integer at position 1, the first column of the INSERT list.
    stmt.bindLong(1, value.getId());
    // A null result from the converter is bound as SQL NULL, not as a string.
    final String _tmp = __uUIDConverter.toString(value.getTrackId());
    if (_tmp == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, _tmp);
    }
    // Latitude and longitude are bound as REAL values.
    stmt.bindDouble(3, value.getLat());
    stmt.bindDouble(4, value.getLng());
    stmt.bindString(5, value.getPublicFilePath());
    // localUri may be null; its converted string is bound as NULL in that case.
    final String _tmp_1 = __uriConverter.fromUri(value.getLocalUri());
    if (_tmp_1 == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, _tmp_1);
    }
    stmt.bindString(7, value.getContent());
    // The int pinType is widened to long for binding.
    stmt.bindLong(8, value.getPinType());
  }

  @Override
  public Object insert(final TravelMediaEntity entity, final Continuation<? super Unit> $completion) {
    // Passing true tells Room that the block manages a transaction, so Room runs it in its
    // transaction context.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTravelMediaEntity.insert(entity);
          // Only a marked transaction commits at endTransaction. If insert throws, this line is
          // skipped and the row is rolled back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<TravelMediaEntity> entities,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction: a single duplicate id rolls back the whole list.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTravelMediaEntity.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteEntity(final TravelMediaEntity entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle() returns the affected row count, which is discarded here; deleting an id that
          // is not stored is not an error.
          __deletionAdapterOfTravelMediaEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final TravelMediaEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Updating an id that is not stored affects no rows and raises no error.
          __updateAdapterOfTravelMediaEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteEntities(final UUID trackId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is taken here and handed back in the outer finally, so the next
        // call can reuse it even if this one throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntities.acquire();
        int _argIndex = 1;
        // A null trackId binds NULL, and because trackId = NULL is never true in SQL, no row is
        // deleted.
        final String _tmp = __uUIDConverter.toString(trackId);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is ignored.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteEntities.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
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

  @Override
  public Object getEntities(final UUID trackId,
      final Continuation<? super List<TravelMediaEntity>> $completion) {
    final String _sql = "SELECT * FROM travel_medias WHERE trackId = ? ORDER BY id DESC";
    // The 1 is the number of bind arguments in _sql. A null trackId binds NULL, which matches no
    // row and gives an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __uUIDConverter.toString(trackId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return query(_statement, $completion);
  }

  @Override
  public Object getSnapshoot(final Continuation<? super List<TravelMediaEntity>> $completion) {
    final String _sql = "SELECT * FROM travel_medias ORDER BY id DESC";
    // No bind arguments, so this reads every row in the table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return query(_statement, $completion);
  }

  /**
   * Runs a bound query off the caller's thread and maps every row; the query is released after
   * the cursor closes.
   */
  private Object query(final RoomSQLiteQuery _statement,
      final Continuation<? super List<TravelMediaEntity>> $completion) {
    // The signal lets cancelling the calling coroutine also cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: this is a plain read, so no transaction is opened.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TravelMediaEntity>>() {
      @Override
      public List<TravelMediaEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name, before the loop; a missing column throws
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfPublicFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "publicFilePath");
          final int _cursorIndexOfLocalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "localUri");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfPinType = CursorUtil.getColumnIndexOrThrow(_cursor, "pinType");
          // Sized from the cursor's row count so the list does not grow during the loop.
          final List<TravelMediaEntity> _result = new ArrayList<TravelMediaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TravelMediaEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTrackId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTrackId);
            }
            final UUID _tmpTrackId = __uUIDConverter.fromString(_tmp);
            // A NULL trackId, or one the converter returns as null, throws and discards the rows
            // already read.
            if (_tmpTrackId == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpPublicFilePath;
            _tmpPublicFilePath = _cursor.getString(_cursorIndexOfPublicFilePath);
            final String _tmp_1;
            // Unlike trackId, a NULL localUri is passed on as a null Uri without an error.
            if (_cursor.isNull(_cursorIndexOfLocalUri)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfLocalUri);
            }
            final Uri _tmpLocalUri = __uriConverter.toUri(_tmp_1);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final int _tmpPinType;
            _tmpPinType = _cursor.getInt(_cursorIndexOfPinType);
            // Arguments follow the column order: id, trackId, lat, lng, publicFilePath, localUri,
            // content, pinType.
            _item = new TravelMediaEntity(_tmpId,_tmpTrackId,_tmpLat,_tmpLng,_tmpPublicFilePath,_tmpLocalUri,_tmpContent,_tmpPinType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Also runs when a row throws, so neither the cursor nor the pooled query is left open.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty: both converters are created in this class, not supplied by the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
