/*
 * Stores, changes and reads track rows in the SQLite table tracks through Room, for suspending
 * callers and for callers that observe changes as a Flow. Write methods start a database
 * transaction, run one prepared statement (an entity adapter, a shared statement or a freshly
 * compiled one) and commit only when that statement returns without an exception. Read methods
 * bind their arguments, walk a cursor and rebuild each TrackEntity column by column, turning uuid
 * and time strings back into objects through the two converter fields. One-shot reads release
 * their pooled query in a finally block. Flow reads keep their bound query for as long as the flow
 * may re-run and release it only when the callable is finalized.
 */
package cn.galvadex.aviewer.modules.tracks;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.galvadex.aviewer.data.database.LocalDateTimeWithStringConverter;
import cn.galvadex.aviewer.data.database.UUIDConverter;
import cn.galvadex.aviewer.data.entities.TrackEntity;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements TrackDao on top of one RoomDatabase. Statements with a fixed shape are built once in
 * the constructor and reused. Statements whose placeholder count depends on a list argument, in
 * selectTracks and deleteTracks, are assembled on each call. Placeholders are matched by number in
 * binds, and columns are matched by name in reads. Adding, removing or renaming a column therefore
 * means changing the three SQL column lists, the three bind methods and all eight cursor readers
 * together.
 */
@SuppressWarnings("unchecked")
public final class TrackDao_Impl implements TrackDao {
  /**
   * Shared by every method. It supplies transactions, statement compilation and query execution to
   * the adapters, the shared statements and the cursors below.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose SQL uses OR ABORT. Only insert uses it, so a row that breaks a uniqueness
   * constraint makes the insert fail instead of overwriting the stored row.
   */
  private final EntityInsertionAdapter<TrackEntity> __insertionAdapterOfTrackEntity;

  /**
   * Second insert adapter with the same column binding but OR REPLACE in its SQL. Only insertAll
   * uses it, so a conflicting stored row is replaced by the incoming one instead of causing a
   * failure.
   */
  private final EntityInsertionAdapter<TrackEntity> __insertionAdapterOfTrackEntity_1;

  /**
   * Update adapter used by updateTrack. It rewrites all 31 columns of the row whose uuid equals
   * the entity's uuid and leaves every other row untouched.
   */
  private final EntityDeletionOrUpdateAdapter<TrackEntity> __updateAdapterOfTrackEntity;

  /**
   * Reusable statement that sets recording to 0 on the whole table. Callers must acquire and
   * release it around each use, as setRecordingTrackClose does.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetRecordingTrackClose;

  /**
   * Reusable statement that empties the tracks table, used by clear. Unlike deleteTracks, it takes
   * no notice of the locked column.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * One converter instance shared by all methods. toString turns a UUID into the stored text for
   * binding, and fromString turns stored text back into a UUID when reading.
   */
  private final UUIDConverter __uUIDConverter = new UUIDConverter();

  /**
   * Converts startTime and endTime to text for binding and back for reading. The readers call
   * fromString only after checking that the stored string is not NULL, so the converter never sees
   * a null string on the read path.
   */
  private final LocalDateTimeWithStringConverter __localDateTimeWithStringConverter = new LocalDateTimeWithStringConverter();

  /**
   * Only builds the three entity adapters and two shared statements around the given database.
   * Each keeps its SQL text and bind logic, and nothing is executed against the database until a
   * method uses it.
   */
  public TrackDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT adapter: its createQuery gives the SQL and its bind maps one TrackEntity onto the
    // 31 placeholders.
    this.__insertionAdapterOfTrackEntity = new EntityInsertionAdapter<TrackEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and the 31 placeholders correspond one to one by position. Placeholder 1
        // is uuid, 16 locked, 17 toped, 18 fileName and 31 recording, and the bind method below
        // must use exactly these indexes.
        return "INSERT OR ABORT INTO `tracks` (`uuid`,`trackName`,`motionType`,`startTime`,`endTime`,`distance`,`motionDuration`,`maxSpeed`,`minSpeed`,`maxUpSlope`,`maxDownSlope`,`cumulativeClimb`,`cumulativeDecrease`,`maxAltitude`,`minAltitude`,`locked`,`toped`,`fileName`,`maxSpeedLat`,`maxSpeedLon`,`minSpeedLat`,`minSpeedLon`,`maxUpSlopeLat`,`maxUpSlopeLon`,`maxDownSlopeLat`,`maxDownSlopeLon`,`maxAltitudeLat`,`maxAltitudeLon`,`minAltitudeLat`,`minAltitudeLon`,`recording`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the placeholders for one entity. The adapter calls it for each row it inserts,
      // reusing the same compiled statement.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrackEntity entity) {
        // A null string from the converter is bound as SQL NULL rather than passed to bindString.
        final String _tmp = __uUIDConverter.toString(entity.getUuid());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // trackName is bound with no null branch, so the entity must supply a non-null name for
        // the bind to succeed.
        statement.bindString(2, entity.getTrackName());
        // motionType is a primitive int and is stored as an integer.
        statement.bindLong(3, entity.getMotionType());
        // startTime is stored as the converter's text form. The converter can return null, which
        // is bound as NULL, but every reader in this class rejects a row whose startTime is NULL.
        final String _tmp_1 = __localDateTimeWithStringConverter.localDateTimeToString(entity.getStartTime());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        // endTime follows the same pattern. Readers accept NULL for this column and hand null to
        // the entity.
        final String _tmp_2 = __localDateTimeWithStringConverter.localDateTimeToString(entity.getEndTime());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        // Each nullable Double or Long gets its own null test because unboxing a null wrapper into
        // bindDouble or bindLong would throw NullPointerException. A missing distance therefore
        // becomes SQL NULL, not zero.
        if (entity.getDistance() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getDistance());
        }
        // motionDuration is a nullable Long, so it goes through bindLong rather than bindDouble
        // and keeps integer storage.
        if (entity.getMotionDuration() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getMotionDuration());
        }
        if (entity.getMaxSpeed() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getMaxSpeed());
        }
        if (entity.getMinSpeed() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getMinSpeed());
        }
        if (entity.getMaxUpSlope() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getMaxUpSlope());
        }
        if (entity.getMaxDownSlope() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getMaxDownSlope());
        }
        if (entity.getCumulativeClimb() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getCumulativeClimb());
        }
        if (entity.getCumulativeDecrease() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getCumulativeDecrease());
        }
        if (entity.getMaxAltitude() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getMaxAltitude());
        }
        if (entity.getMinAltitude() == null) {
          statement.bindNull(15);
        } else {
          statement.bindDouble(15, entity.getMinAltitude());
        }
        // Booleans are stored as integers, true as 1 and false as 0. Readers treat any non-zero
        // value as true, and getRecordingTrack tests for exactly 1.
        final int _tmp_3 = entity.getLocked() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        final int _tmp_4 = entity.getToped() ? 1 : 0;
        statement.bindLong(17, _tmp_4);
        // fileName, like trackName, is bound without a null branch.
        statement.bindString(18, entity.getFileName());
        // The coordinate columns from 19 to 30 come in latitude/longitude pairs that belong to the
        // max/min speed, slope and altitude values. Each half is nullable and bound independently,
        // so one half of a pair can be NULL while the other is set.
        if (entity.getMaxSpeedLat() == null) {
          statement.bindNull(19);
        } else {
          statement.bindDouble(19, entity.getMaxSpeedLat());
        }
        if (entity.getMaxSpeedLon() == null) {
          statement.bindNull(20);
        } else {
          statement.bindDouble(20, entity.getMaxSpeedLon());
        }
        if (entity.getMinSpeedLat() == null) {
          statement.bindNull(21);
        } else {
          statement.bindDouble(21, entity.getMinSpeedLat());
        }
        if (entity.getMinSpeedLon() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getMinSpeedLon());
        }
        if (entity.getMaxUpSlopeLat() == null) {
          statement.bindNull(23);
        } else {
          statement.bindDouble(23, entity.getMaxUpSlopeLat());
        }
        if (entity.getMaxUpSlopeLon() == null) {
          statement.bindNull(24);
        } else {
          statement.bindDouble(24, entity.getMaxUpSlopeLon());
        }
        if (entity.getMaxDownSlopeLat() == null) {
          statement.bindNull(25);
        } else {
          statement.bindDouble(25, entity.getMaxDownSlopeLat());
        }
        if (entity.getMaxDownSlopeLon() == null) {
          statement.bindNull(26);
        } else {
          statement.bindDouble(26, entity.getMaxDownSlopeLon());
        }
        if (entity.getMaxAltitudeLat() == null) {
          statement.bindNull(27);
        } else {
          statement.bindDouble(27, entity.getMaxAltitudeLat());
        }
        if (entity.getMaxAltitudeLon() == null) {
          statement.bindNull(28);
        } else {
          statement.bindDouble(28, entity.getMaxAltitudeLon());
        }
        if (entity.getMinAltitudeLat() == null) {
          statement.bindNull(29);
        } else {
          statement.bindDouble(29, entity.getMinAltitudeLat());
        }
        if (entity.getMinAltitudeLon() == null) {
          statement.bindNull(30);
        } else {
          statement.bindDouble(30, entity.getMinAltitudeLon());
        }
        // recording is written as 1 or 0. getRecordingTrack looks for rows with recording equal to
        // 1, and setRecordingTrackClose resets every row to 0.
        final int _tmp_5 = entity.getRecording() ? 1 : 0;
        statement.bindLong(31, _tmp_5);
      }
    };
    // OR REPLACE adapter for insertAll. Its bind method is a copy of the OR ABORT one, and the two
    // must stay identical in positions.
    this.__insertionAdapterOfTrackEntity_1 = new EntityInsertionAdapter<TrackEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, SQLite deletes any stored row that would break a uniqueness or key
        // constraint and then inserts the new row. For example, if a stored track and an incoming
        // track share a uuid and uuid is unique, the stored values are replaced completely, not
        // merged.
        return "INSERT OR REPLACE INTO `tracks` (`uuid`,`trackName`,`motionType`,`startTime`,`endTime`,`distance`,`motionDuration`,`maxSpeed`,`minSpeed`,`maxUpSlope`,`maxDownSlope`,`cumulativeClimb`,`cumulativeDecrease`,`maxAltitude`,`minAltitude`,`locked`,`toped`,`fileName`,`maxSpeedLat`,`maxSpeedLon`,`minSpeedLat`,`minSpeedLon`,`maxUpSlopeLat`,`maxUpSlopeLon`,`maxDownSlopeLat`,`maxDownSlopeLon`,`maxAltitudeLat`,`maxAltitudeLon`,`minAltitudeLat`,`minAltitudeLon`,`recording`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Same placeholder positions as the OR ABORT bind. A column added to one bind method but not
      // the other would leave a placeholder unbound or misaligned in one of the two insert paths.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrackEntity entity) {
        final String _tmp = __uUIDConverter.toString(entity.getUuid());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // Positions 2 and 3 carry trackName and motionType, matching the second and third names in
        // the column list above.
        statement.bindString(2, entity.getTrackName());
        statement.bindLong(3, entity.getMotionType());
        final String _tmp_1 = __localDateTimeWithStringConverter.localDateTimeToString(entity.getStartTime());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final String _tmp_2 = __localDateTimeWithStringConverter.localDateTimeToString(entity.getEndTime());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        if (entity.getDistance() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getDistance());
        }
        if (entity.getMotionDuration() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getMotionDuration());
        }
        if (entity.getMaxSpeed() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getMaxSpeed());
        }
        if (entity.getMinSpeed() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getMinSpeed());
        }
        if (entity.getMaxUpSlope() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getMaxUpSlope());
        }
        if (entity.getMaxDownSlope() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getMaxDownSlope());
        }
        if (entity.getCumulativeClimb() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getCumulativeClimb());
        }
        if (entity.getCumulativeDecrease() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getCumulativeDecrease());
        }
        if (entity.getMaxAltitude() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getMaxAltitude());
        }
        if (entity.getMinAltitude() == null) {
          statement.bindNull(15);
        } else {
          statement.bindDouble(15, entity.getMinAltitude());
        }
        // locked and toped take positions 16 and 17 here as in every column list in this class.
        // Swapping them would silently exchange the pinned and locked flags of stored rows.
        final int _tmp_3 = entity.getLocked() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        final int _tmp_4 = entity.getToped() ? 1 : 0;
        statement.bindLong(17, _tmp_4);
        statement.bindString(18, entity.getFileName());
        if (entity.getMaxSpeedLat() == null) {
          statement.bindNull(19);
        } else {
          statement.bindDouble(19, entity.getMaxSpeedLat());
        }
        if (entity.getMaxSpeedLon() == null) {
          statement.bindNull(20);
        } else {
          statement.bindDouble(20, entity.getMaxSpeedLon());
        }
        if (entity.getMinSpeedLat() == null) {
          statement.bindNull(21);
        } else {
          statement.bindDouble(21, entity.getMinSpeedLat());
        }
        if (entity.getMinSpeedLon() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getMinSpeedLon());
        }
        if (entity.getMaxUpSlopeLat() == null) {
          statement.bindNull(23);
        } else {
          statement.bindDouble(23, entity.getMaxUpSlopeLat());
        }
        if (entity.getMaxUpSlopeLon() == null) {
          statement.bindNull(24);
        } else {
          statement.bindDouble(24, entity.getMaxUpSlopeLon());
        }
        if (entity.getMaxDownSlopeLat() == null) {
          statement.bindNull(25);
        } else {
          statement.bindDouble(25, entity.getMaxDownSlopeLat());
        }
        if (entity.getMaxDownSlopeLon() == null) {
          statement.bindNull(26);
        } else {
          statement.bindDouble(26, entity.getMaxDownSlopeLon());
        }
        if (entity.getMaxAltitudeLat() == null) {
          statement.bindNull(27);
        } else {
          statement.bindDouble(27, entity.getMaxAltitudeLat());
        }
        if (entity.getMaxAltitudeLon() == null) {
          statement.bindNull(28);
        } else {
          statement.bindDouble(28, entity.getMaxAltitudeLon());
        }
        if (entity.getMinAltitudeLat() == null) {
          statement.bindNull(29);
        } else {
          statement.bindDouble(29, entity.getMinAltitudeLat());
        }
        if (entity.getMinAltitudeLon() == null) {
          statement.bindNull(30);
        } else {
          statement.bindDouble(30, entity.getMinAltitudeLon());
        }
        // Position 31 is the last SET placeholder for inserts. Nothing follows it in the insert
        // statements, unlike the update.
        final int _tmp_5 = entity.getRecording() ? 1 : 0;
        statement.bindLong(31, _tmp_5);
      }
    };
    // Update adapter for updateTrack. Its SQL carries 32 placeholders instead of 31.
    this.__updateAdapterOfTrackEntity = new EntityDeletionOrUpdateAdapter<TrackEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Placeholders 1 to 31 set every column, including uuid itself. Placeholder 32 in the
        // WHERE clause picks the row, so a call that finds no row with that uuid changes nothing
        // and raises no error.
        return "UPDATE OR ABORT `tracks` SET `uuid` = ?,`trackName` = ?,`motionType` = ?,`startTime` = ?,`endTime` = ?,`distance` = ?,`motionDuration` = ?,`maxSpeed` = ?,`minSpeed` = ?,`maxUpSlope` = ?,`maxDownSlope` = ?,`cumulativeClimb` = ?,`cumulativeDecrease` = ?,`maxAltitude` = ?,`minAltitude` = ?,`locked` = ?,`toped` = ?,`fileName` = ?,`maxSpeedLat` = ?,`maxSpeedLon` = ?,`minSpeedLat` = ?,`minSpeedLon` = ?,`maxUpSlopeLat` = ?,`maxUpSlopeLon` = ?,`maxDownSlopeLat` = ?,`maxDownSlopeLon` = ?,`maxAltitudeLat` = ?,`maxAltitudeLon` = ?,`minAltitudeLat` = ?,`minAltitudeLon` = ?,`recording` = ? WHERE `uuid` = ?";
      }

      // Binds positions 1 to 31 exactly as the insert adapters do, then binds the uuid again at
      // position 32 for the WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrackEntity entity) {
        final String _tmp = __uUIDConverter.toString(entity.getUuid());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        statement.bindString(2, entity.getTrackName());
        statement.bindLong(3, entity.getMotionType());
        final String _tmp_1 = __localDateTimeWithStringConverter.localDateTimeToString(entity.getStartTime());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final String _tmp_2 = __localDateTimeWithStringConverter.localDateTimeToString(entity.getEndTime());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        if (entity.getDistance() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getDistance());
        }
        if (entity.getMotionDuration() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getMotionDuration());
        }
        if (entity.getMaxSpeed() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getMaxSpeed());
        }
        if (entity.getMinSpeed() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getMinSpeed());
        }
        if (entity.getMaxUpSlope() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getMaxUpSlope());
        }
        if (entity.getMaxDownSlope() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getMaxDownSlope());
        }
        if (entity.getCumulativeClimb() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getCumulativeClimb());
        }
        if (entity.getCumulativeDecrease() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getCumulativeDecrease());
        }
        if (entity.getMaxAltitude() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getMaxAltitude());
        }
        if (entity.getMinAltitude() == null) {
          statement.bindNull(15);
        } else {
          statement.bindDouble(15, entity.getMinAltitude());
        }
        // Boolean columns are converted to 1 or 0 before binding, the same as in the insert paths.
        final int _tmp_3 = entity.getLocked() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        final int _tmp_4 = entity.getToped() ? 1 : 0;
        statement.bindLong(17, _tmp_4);
        statement.bindString(18, entity.getFileName());
        if (entity.getMaxSpeedLat() == null) {
          statement.bindNull(19);
        } else {
          statement.bindDouble(19, entity.getMaxSpeedLat());
        }
        if (entity.getMaxSpeedLon() == null) {
          statement.bindNull(20);
        } else {
          statement.bindDouble(20, entity.getMaxSpeedLon());
        }
        if (entity.getMinSpeedLat() == null) {
          statement.bindNull(21);
        } else {
          statement.bindDouble(21, entity.getMinSpeedLat());
        }
        if (entity.getMinSpeedLon() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getMinSpeedLon());
        }
        if (entity.getMaxUpSlopeLat() == null) {
          statement.bindNull(23);
        } else {
          statement.bindDouble(23, entity.getMaxUpSlopeLat());
        }
        if (entity.getMaxUpSlopeLon() == null) {
          statement.bindNull(24);
        } else {
          statement.bindDouble(24, entity.getMaxUpSlopeLon());
        }
        if (entity.getMaxDownSlopeLat() == null) {
          statement.bindNull(25);
        } else {
          statement.bindDouble(25, entity.getMaxDownSlopeLat());
        }
        if (entity.getMaxDownSlopeLon() == null) {
          statement.bindNull(26);
        } else {
          statement.bindDouble(26, entity.getMaxDownSlopeLon());
        }
        if (entity.getMaxAltitudeLat() == null) {
          statement.bindNull(27);
        } else {
          statement.bindDouble(27, entity.getMaxAltitudeLat());
        }
        if (entity.getMaxAltitudeLon() == null) {
          statement.bindNull(28);
        } else {
          statement.bindDouble(28, entity.getMaxAltitudeLon());
        }
        if (entity.getMinAltitudeLat() == null) {
          statement.bindNull(29);
        } else {
          statement.bindDouble(29, entity.getMinAltitudeLat());
        }
        if (entity.getMinAltitudeLon() == null) {
          statement.bindNull(30);
        } else {
          statement.bindDouble(30, entity.getMinAltitudeLon());
        }
        final int _tmp_5 = entity.getRecording() ? 1 : 0;
        statement.bindLong(31, _tmp_5);
        // The uuid is converted a second time for the WHERE placeholder. Both conversions read the
        // same entity.getUuid(), so the SET writes back the uuid that matched and the row keeps
        // its identity.
        final String _tmp_6 = __uUIDConverter.toString(entity.getUuid());
        if (_tmp_6 == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, _tmp_6);
        }
      }
    };
    // Shared statement for setRecordingTrackClose. Room compiles it on first acquire and can hand
    // the same compiled statement out again after release.
    this.__preparedStmtOfSetRecordingTrackClose = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so every row's recording flag becomes 0, not only the row that was
        // 1.
        final String _query = "UPDATE tracks SET recording = 0";
        return _query;
      }
    };
    // Shared statement for clear, acquired and released the same way.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row, locked ones included. deleteTracks, by contrast, keeps locked rows
        // through its extra condition.
        final String _query = "DELETE FROM tracks";
        return _query;
      }
    };
  }

  /**
   * Suspending insert of one track. CoroutinesRoom.execute is called with true, so the callable
   * runs on Room's transaction executor and the coroutine resumes with Unit when it finishes.
   */
  @Override
  public Object insert(final TrackEntity track, final Continuation<? super Unit> $completion) {
    // The Callable wraps the whole transaction so that nothing touches the database on the
    // caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Begin, mark successful, end. endTransaction commits only when setTransactionSuccessful
        // has run. If insert throws, that call is skipped and the finally block rolls the
        // transaction back.
        __db.beginTransaction();
        try {
          // Because of OR ABORT, a uniqueness conflict throws out of this call, the transaction
          // rolls back and the exception reaches the suspending caller.
          __insertionAdapterOfTrackEntity.insert(track);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Inserts the whole list in one transaction, so either every row is written or, if any insert
   * throws, none is. An empty list commits an empty transaction.
   */
  @Override
  public Object insertAll(final List<TrackEntity> track,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Inserts the items one by one with the OR REPLACE statement. A later item whose key
          // equals an earlier one overwrites it, so with two entries for the same uuid the last
          // one in the list wins.
          __insertionAdapterOfTrackEntity_1.insert(track);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Suspending update of one track, inside its own write transaction.
   */
  @Override
  public Object updateTrack(final TrackEntity track, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, which is discarded here. A caller cannot
          // tell from this method whether any row matched.
          __updateAdapterOfTrackEntity.handle(track);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Clears the recording flag on every track and returns, through the continuation, how many rows
   * the UPDATE touched.
   */
  @Override
  public Object setRecordingTrackClose(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally. That
        // way it goes back for reuse even if beginTransaction or the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetRecordingTrackClose.acquire();
        try {
          __db.beginTransaction();
          try {
            // The count is the number of rows the UPDATE visited. With no WHERE clause that is the
            // whole table, including rows already at 0: five stored tracks with one of them
            // recording give 5.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetRecordingTrackClose.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Suspending delete of all rows, inside its own write transaction.
   */
  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same acquire, transaction, release nesting as setRecordingTrackClose.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is ignored, and the method resumes with Unit.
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
   * One-shot read of every track. execute is called with false, so no transaction is opened. The
   * cancellation signal lets a cancelled coroutine interrupt the running query.
   */
  @Override
  public Object getAll(final Continuation<? super List<TrackEntity>> $completion) {
    // toped holds 1 or 0, so DESC puts pinned tracks first. Within each group, startTime DESC
    // compares the stored text. For example, a pinned track comes before two unpinned ones, and
    // the two unpinned ones follow newest first as far as the text sorts by time.
    final String _sql = "SELECT * FROM tracks ORDER BY toped DESC, startTime DESC";
    // Takes a query object from Room's pool with zero arguments. It must go back through release,
    // which the finally block does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The signal created above is handed to execute, which ties it to the coroutine's
    // cancellation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackEntity>>() {
      @Override
      @NonNull
      public List<TrackEntity> call() throws Exception {
        // Runs the query directly on __db. The cursor belongs to this callable and must be closed
        // in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop. getColumnIndexOrThrow
          // throws if a column is absent from SELECT *, so a table missing any of these 31 columns
          // fails before any row is read.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
          final int _cursorIndexOfMotionType = CursorUtil.getColumnIndexOrThrow(_cursor, "motionType");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfMotionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "motionDuration");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeed");
          final int _cursorIndexOfMaxUpSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlope");
          final int _cursorIndexOfMaxDownSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlope");
          final int _cursorIndexOfCumulativeClimb = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeClimb");
          final int _cursorIndexOfCumulativeDecrease = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeDecrease");
          final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitude");
          final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitude");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfToped = CursorUtil.getColumnIndexOrThrow(_cursor, "toped");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMaxSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLat");
          final int _cursorIndexOfMaxSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLon");
          final int _cursorIndexOfMinSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLat");
          final int _cursorIndexOfMinSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLon");
          final int _cursorIndexOfMaxUpSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLat");
          final int _cursorIndexOfMaxUpSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLon");
          final int _cursorIndexOfMaxDownSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLat");
          final int _cursorIndexOfMaxDownSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLon");
          final int _cursorIndexOfMaxAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLat");
          final int _cursorIndexOfMaxAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLon");
          final int _cursorIndexOfMinAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLat");
          final int _cursorIndexOfMinAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLon");
          final int _cursorIndexOfRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "recording");
          // Sized from the cursor's row count. An empty table yields an empty list, not null.
          final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrackEntity _item;
            final UUID _tmpUuid;
            final String _tmp;
            // A NULL uuid column is read as a null string rather than going through getString.
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            // A uuid the converter cannot turn into a UUID throws IllegalStateException. That
            // aborts the whole read, so one bad row makes the entire list unavailable.
            final UUID _tmp_1 = __uUIDConverter.fromString(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              _tmpUuid = _tmp_1;
            }
            final String _tmpTrackName;
            // trackName is read without a NULL test, unlike the nullable numeric columns.
            _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
            final int _tmpMotionType;
            _tmpMotionType = _cursor.getInt(_cursorIndexOfMotionType);
            final LocalDateTime _tmpStartTime;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfStartTime);
            }
            // startTime is required. A NULL column, or a string the converter maps to null, throws
            // IllegalStateException for the whole query.
            final LocalDateTime _tmp_3 = _tmp_2 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
            } else {
              _tmpStartTime = _tmp_3;
            }
            final LocalDateTime _tmpEndTime;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfEndTime);
            }
            // endTime may be missing. A NULL column gives a null endTime with no exception.
            _tmpEndTime = _tmp_4 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_4);
            final Double _tmpDistance;
            // getDouble has no null result, so without the isNull test a missing value would come
            // back as a number. This pattern keeps NULL distinct from 0.0 for every nullable
            // measure below.
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            // motionDuration is read with getLong to match its integer storage and the Long field.
            final Long _tmpMotionDuration;
            if (_cursor.isNull(_cursorIndexOfMotionDuration)) {
              _tmpMotionDuration = null;
            } else {
              _tmpMotionDuration = _cursor.getLong(_cursorIndexOfMotionDuration);
            }
            final Double _tmpMaxSpeed;
            if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
              _tmpMaxSpeed = null;
            } else {
              _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
            }
            final Double _tmpMinSpeed;
            if (_cursor.isNull(_cursorIndexOfMinSpeed)) {
              _tmpMinSpeed = null;
            } else {
              _tmpMinSpeed = _cursor.getDouble(_cursorIndexOfMinSpeed);
            }
            final Double _tmpMaxUpSlope;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlope)) {
              _tmpMaxUpSlope = null;
            } else {
              _tmpMaxUpSlope = _cursor.getDouble(_cursorIndexOfMaxUpSlope);
            }
            final Double _tmpMaxDownSlope;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlope)) {
              _tmpMaxDownSlope = null;
            } else {
              _tmpMaxDownSlope = _cursor.getDouble(_cursorIndexOfMaxDownSlope);
            }
            final Double _tmpCumulativeClimb;
            if (_cursor.isNull(_cursorIndexOfCumulativeClimb)) {
              _tmpCumulativeClimb = null;
            } else {
              _tmpCumulativeClimb = _cursor.getDouble(_cursorIndexOfCumulativeClimb);
            }
            final Double _tmpCumulativeDecrease;
            if (_cursor.isNull(_cursorIndexOfCumulativeDecrease)) {
              _tmpCumulativeDecrease = null;
            } else {
              _tmpCumulativeDecrease = _cursor.getDouble(_cursorIndexOfCumulativeDecrease);
            }
            final Double _tmpMaxAltitude;
            if (_cursor.isNull(_cursorIndexOfMaxAltitude)) {
              _tmpMaxAltitude = null;
            } else {
              _tmpMaxAltitude = _cursor.getDouble(_cursorIndexOfMaxAltitude);
            }
            final Double _tmpMinAltitude;
            if (_cursor.isNull(_cursorIndexOfMinAltitude)) {
              _tmpMinAltitude = null;
            } else {
              _tmpMinAltitude = _cursor.getDouble(_cursorIndexOfMinAltitude);
            }
            final boolean _tmpLocked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfLocked);
            // Any non-zero integer counts as locked, so a stored 2 reads as true. Only 0 reads as
            // false.
            _tmpLocked = _tmp_5 != 0;
            final boolean _tmpToped;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfToped);
            _tmpToped = _tmp_6 != 0;
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final Double _tmpMaxSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLat)) {
              _tmpMaxSpeedLat = null;
            } else {
              _tmpMaxSpeedLat = _cursor.getDouble(_cursorIndexOfMaxSpeedLat);
            }
            final Double _tmpMaxSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLon)) {
              _tmpMaxSpeedLon = null;
            } else {
              _tmpMaxSpeedLon = _cursor.getDouble(_cursorIndexOfMaxSpeedLon);
            }
            final Double _tmpMinSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLat)) {
              _tmpMinSpeedLat = null;
            } else {
              _tmpMinSpeedLat = _cursor.getDouble(_cursorIndexOfMinSpeedLat);
            }
            final Double _tmpMinSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLon)) {
              _tmpMinSpeedLon = null;
            } else {
              _tmpMinSpeedLon = _cursor.getDouble(_cursorIndexOfMinSpeedLon);
            }
            final Double _tmpMaxUpSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLat)) {
              _tmpMaxUpSlopeLat = null;
            } else {
              _tmpMaxUpSlopeLat = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLat);
            }
            final Double _tmpMaxUpSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLon)) {
              _tmpMaxUpSlopeLon = null;
            } else {
              _tmpMaxUpSlopeLon = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLon);
            }
            final Double _tmpMaxDownSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLat)) {
              _tmpMaxDownSlopeLat = null;
            } else {
              _tmpMaxDownSlopeLat = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLat);
            }
            final Double _tmpMaxDownSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLon)) {
              _tmpMaxDownSlopeLon = null;
            } else {
              _tmpMaxDownSlopeLon = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLon);
            }
            final Double _tmpMaxAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLat)) {
              _tmpMaxAltitudeLat = null;
            } else {
              _tmpMaxAltitudeLat = _cursor.getDouble(_cursorIndexOfMaxAltitudeLat);
            }
            final Double _tmpMaxAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLon)) {
              _tmpMaxAltitudeLon = null;
            } else {
              _tmpMaxAltitudeLon = _cursor.getDouble(_cursorIndexOfMaxAltitudeLon);
            }
            final Double _tmpMinAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLat)) {
              _tmpMinAltitudeLat = null;
            } else {
              _tmpMinAltitudeLat = _cursor.getDouble(_cursorIndexOfMinAltitudeLat);
            }
            final Double _tmpMinAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLon)) {
              _tmpMinAltitudeLon = null;
            } else {
              _tmpMinAltitudeLon = _cursor.getDouble(_cursorIndexOfMinAltitudeLon);
            }
            final boolean _tmpRecording;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfRecording);
            _tmpRecording = _tmp_7 != 0;
            // TrackEntity's constructor is called with 31 positional arguments. Their order must
            // match that constructor's parameters, because values of the same type, such as the
            // many Doubles, would not be caught if swapped.
            _item = new TrackEntity(_tmpUuid,_tmpTrackName,_tmpMotionType,_tmpStartTime,_tmpEndTime,_tmpDistance,_tmpMotionDuration,_tmpMaxSpeed,_tmpMinSpeed,_tmpMaxUpSlope,_tmpMaxDownSlope,_tmpCumulativeClimb,_tmpCumulativeDecrease,_tmpMaxAltitude,_tmpMinAltitude,_tmpLocked,_tmpToped,_tmpFileName,_tmpMaxSpeedLat,_tmpMaxSpeedLon,_tmpMinSpeedLat,_tmpMinSpeedLon,_tmpMaxUpSlopeLat,_tmpMaxUpSlopeLon,_tmpMaxDownSlopeLat,_tmpMaxDownSlopeLon,_tmpMaxAltitudeLat,_tmpMaxAltitudeLon,_tmpMinAltitudeLat,_tmpMinAltitudeLon,_tmpRecording);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released. Both steps run whether the
          // loop returns normally or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow of the tracks whose uuid is in ids. The IN list is built with one placeholder
   * per id, so its size is fixed when this method is called, not when the flow is collected.
   */
  @Override
  public Flow<List<TrackEntity>> selectTracks(final List<UUID> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM tracks WHERE uuid IN (");
    final int _inputSize = ids.size();
    // Appends as many comma-separated question marks as there are ids. For three ids the SQL ends
    // in "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The query must be acquired with exactly as many arguments as placeholders, here the size of
    // the id list.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the ids in iteration order to positions 1, 2, 3 and so on. A null conversion is bound
    // as NULL, and uuid IN (..., NULL) never matches a row through that entry.
    for (UUID _item : ids) {
      final String _tmp = __uUIDConverter.toString(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    // createFlow watches the tracks table. It runs the callable when collection starts and again
    // whenever a write to tracks is committed, emitting a fresh list each time, including writes
    // that touch rows outside ids.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tracks"}, new Callable<List<TrackEntity>>() {
      @Override
      @NonNull
      public List<TrackEntity> call() throws Exception {
        // Each emission reuses the same bound query object, so its arguments must stay valid
        // across runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
          final int _cursorIndexOfMotionType = CursorUtil.getColumnIndexOrThrow(_cursor, "motionType");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfMotionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "motionDuration");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeed");
          final int _cursorIndexOfMaxUpSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlope");
          final int _cursorIndexOfMaxDownSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlope");
          final int _cursorIndexOfCumulativeClimb = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeClimb");
          final int _cursorIndexOfCumulativeDecrease = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeDecrease");
          final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitude");
          final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitude");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfToped = CursorUtil.getColumnIndexOrThrow(_cursor, "toped");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMaxSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLat");
          final int _cursorIndexOfMaxSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLon");
          final int _cursorIndexOfMinSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLat");
          final int _cursorIndexOfMinSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLon");
          final int _cursorIndexOfMaxUpSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLat");
          final int _cursorIndexOfMaxUpSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLon");
          final int _cursorIndexOfMaxDownSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLat");
          final int _cursorIndexOfMaxDownSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLon");
          final int _cursorIndexOfMaxAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLat");
          final int _cursorIndexOfMaxAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLon");
          final int _cursorIndexOfMinAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLat");
          final int _cursorIndexOfMinAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLon");
          final int _cursorIndexOfRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "recording");
          // The list is rebuilt from scratch on every emission. Earlier lists handed to collectors
          // are not changed.
          final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrackEntity _item_1;
            final UUID _tmpUuid;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUuid);
            }
            // As in getAll, an unreadable uuid throws. Inside a flow that exception ends the flow
            // for its collector.
            final UUID _tmp_2 = __uUIDConverter.fromString(_tmp_1);
            if (_tmp_2 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              _tmpUuid = _tmp_2;
            }
            final String _tmpTrackName;
            _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
            final int _tmpMotionType;
            _tmpMotionType = _cursor.getInt(_cursorIndexOfMotionType);
            final LocalDateTime _tmpStartTime;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfStartTime);
            }
            final LocalDateTime _tmp_4 = _tmp_3 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_3);
            if (_tmp_4 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
            } else {
              _tmpStartTime = _tmp_4;
            }
            final LocalDateTime _tmpEndTime;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfEndTime);
            }
            _tmpEndTime = _tmp_5 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_5);
            final Double _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            final Long _tmpMotionDuration;
            if (_cursor.isNull(_cursorIndexOfMotionDuration)) {
              _tmpMotionDuration = null;
            } else {
              _tmpMotionDuration = _cursor.getLong(_cursorIndexOfMotionDuration);
            }
            final Double _tmpMaxSpeed;
            if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
              _tmpMaxSpeed = null;
            } else {
              _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
            }
            final Double _tmpMinSpeed;
            if (_cursor.isNull(_cursorIndexOfMinSpeed)) {
              _tmpMinSpeed = null;
            } else {
              _tmpMinSpeed = _cursor.getDouble(_cursorIndexOfMinSpeed);
            }
            final Double _tmpMaxUpSlope;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlope)) {
              _tmpMaxUpSlope = null;
            } else {
              _tmpMaxUpSlope = _cursor.getDouble(_cursorIndexOfMaxUpSlope);
            }
            final Double _tmpMaxDownSlope;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlope)) {
              _tmpMaxDownSlope = null;
            } else {
              _tmpMaxDownSlope = _cursor.getDouble(_cursorIndexOfMaxDownSlope);
            }
            final Double _tmpCumulativeClimb;
            if (_cursor.isNull(_cursorIndexOfCumulativeClimb)) {
              _tmpCumulativeClimb = null;
            } else {
              _tmpCumulativeClimb = _cursor.getDouble(_cursorIndexOfCumulativeClimb);
            }
            final Double _tmpCumulativeDecrease;
            if (_cursor.isNull(_cursorIndexOfCumulativeDecrease)) {
              _tmpCumulativeDecrease = null;
            } else {
              _tmpCumulativeDecrease = _cursor.getDouble(_cursorIndexOfCumulativeDecrease);
            }
            final Double _tmpMaxAltitude;
            if (_cursor.isNull(_cursorIndexOfMaxAltitude)) {
              _tmpMaxAltitude = null;
            } else {
              _tmpMaxAltitude = _cursor.getDouble(_cursorIndexOfMaxAltitude);
            }
            final Double _tmpMinAltitude;
            if (_cursor.isNull(_cursorIndexOfMinAltitude)) {
              _tmpMinAltitude = null;
            } else {
              _tmpMinAltitude = _cursor.getDouble(_cursorIndexOfMinAltitude);
            }
            final boolean _tmpLocked;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_6 != 0;
            final boolean _tmpToped;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfToped);
            _tmpToped = _tmp_7 != 0;
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final Double _tmpMaxSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLat)) {
              _tmpMaxSpeedLat = null;
            } else {
              _tmpMaxSpeedLat = _cursor.getDouble(_cursorIndexOfMaxSpeedLat);
            }
            final Double _tmpMaxSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLon)) {
              _tmpMaxSpeedLon = null;
            } else {
              _tmpMaxSpeedLon = _cursor.getDouble(_cursorIndexOfMaxSpeedLon);
            }
            final Double _tmpMinSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLat)) {
              _tmpMinSpeedLat = null;
            } else {
              _tmpMinSpeedLat = _cursor.getDouble(_cursorIndexOfMinSpeedLat);
            }
            final Double _tmpMinSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLon)) {
              _tmpMinSpeedLon = null;
            } else {
              _tmpMinSpeedLon = _cursor.getDouble(_cursorIndexOfMinSpeedLon);
            }
            final Double _tmpMaxUpSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLat)) {
              _tmpMaxUpSlopeLat = null;
            } else {
              _tmpMaxUpSlopeLat = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLat);
            }
            final Double _tmpMaxUpSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLon)) {
              _tmpMaxUpSlopeLon = null;
            } else {
              _tmpMaxUpSlopeLon = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLon);
            }
            final Double _tmpMaxDownSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLat)) {
              _tmpMaxDownSlopeLat = null;
            } else {
              _tmpMaxDownSlopeLat = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLat);
            }
            final Double _tmpMaxDownSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLon)) {
              _tmpMaxDownSlopeLon = null;
            } else {
              _tmpMaxDownSlopeLon = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLon);
            }
            final Double _tmpMaxAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLat)) {
              _tmpMaxAltitudeLat = null;
            } else {
              _tmpMaxAltitudeLat = _cursor.getDouble(_cursorIndexOfMaxAltitudeLat);
            }
            final Double _tmpMaxAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLon)) {
              _tmpMaxAltitudeLon = null;
            } else {
              _tmpMaxAltitudeLon = _cursor.getDouble(_cursorIndexOfMaxAltitudeLon);
            }
            final Double _tmpMinAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLat)) {
              _tmpMinAltitudeLat = null;
            } else {
              _tmpMinAltitudeLat = _cursor.getDouble(_cursorIndexOfMinAltitudeLat);
            }
            final Double _tmpMinAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLon)) {
              _tmpMinAltitudeLon = null;
            } else {
              _tmpMinAltitudeLon = _cursor.getDouble(_cursorIndexOfMinAltitudeLon);
            }
            final boolean _tmpRecording;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfRecording);
            _tmpRecording = _tmp_8 != 0;
            // The same 31-argument order as in getAll. The two readers must be kept in step with
            // the entity.
            _item_1 = new TrackEntity(_tmpUuid,_tmpTrackName,_tmpMotionType,_tmpStartTime,_tmpEndTime,_tmpDistance,_tmpMotionDuration,_tmpMaxSpeed,_tmpMinSpeed,_tmpMaxUpSlope,_tmpMaxDownSlope,_tmpCumulativeClimb,_tmpCumulativeDecrease,_tmpMaxAltitude,_tmpMinAltitude,_tmpLocked,_tmpToped,_tmpFileName,_tmpMaxSpeedLat,_tmpMaxSpeedLon,_tmpMinSpeedLat,_tmpMinSpeedLon,_tmpMaxUpSlopeLat,_tmpMaxUpSlopeLon,_tmpMaxDownSlopeLat,_tmpMaxDownSlopeLon,_tmpMaxAltitudeLat,_tmpMaxAltitudeLon,_tmpMinAltitudeLat,_tmpMinAltitudeLon,_tmpRecording);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. Releasing the query in this finally block would return
          // it to the pool while the flow may still run it again.
          _cursor.close();
        }
      }

      // Releases the pooled query only when the callable object is finalized, that is, once
      // nothing can run the flow's query any more.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * One-shot search with the same SQL and binding as getAllTracks. It returns a list through the
   * continuation instead of a Flow.
   */
  @Override
  public Object searchTracks(final String searchText,
      final Continuation<? super List<TrackEntity>> $completion) {
    // A row matches if any of three tests holds: trackName contains the text, motionType equals
    // it, or startTime formatted as year.month.day with dots contains it. LIKE treats % and _ in
    // the text as wildcards and ignores ASCII case. An empty text gives '%%' and matches every row
    // with a non-null trackName. A non-numeric text never equals the integer motionType. strftime
    // yields NULL for a startTime it cannot parse, which makes that test false.
    final String _sql = "SELECT * FROM tracks WHERE trackName LIKE '%' || ? || '%' OR motionType = ? OR strftime('%Y.%m.%d', startTime) LIKE '%' || ? || '%' ORDER BY toped DESC, startTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The same string is bound to all three placeholders, one for each test in the WHERE clause.
    _statement.bindString(_argIndex, searchText);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchText);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchText);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Read without a transaction, with the cancellation signal tied to the coroutine.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackEntity>>() {
      @Override
      @NonNull
      public List<TrackEntity> call() throws Exception {
        // Cursor reading from here on matches getAll column for column. Only the WHERE clause
        // differs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
          final int _cursorIndexOfMotionType = CursorUtil.getColumnIndexOrThrow(_cursor, "motionType");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfMotionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "motionDuration");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeed");
          final int _cursorIndexOfMaxUpSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlope");
          final int _cursorIndexOfMaxDownSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlope");
          final int _cursorIndexOfCumulativeClimb = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeClimb");
          final int _cursorIndexOfCumulativeDecrease = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeDecrease");
          final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitude");
          final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitude");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfToped = CursorUtil.getColumnIndexOrThrow(_cursor, "toped");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMaxSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLat");
          final int _cursorIndexOfMaxSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLon");
          final int _cursorIndexOfMinSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLat");
          final int _cursorIndexOfMinSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLon");
          final int _cursorIndexOfMaxUpSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLat");
          final int _cursorIndexOfMaxUpSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLon");
          final int _cursorIndexOfMaxDownSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLat");
          final int _cursorIndexOfMaxDownSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLon");
          final int _cursorIndexOfMaxAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLat");
          final int _cursorIndexOfMaxAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLon");
          final int _cursorIndexOfMinAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLat");
          final int _cursorIndexOfMinAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLon");
          final int _cursorIndexOfRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "recording");
          final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrackEntity _item;
            final UUID _tmpUuid;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            // A uuid the converter maps to null throws for the whole search result.
            final UUID _tmp_1 = __uUIDConverter.fromString(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              _tmpUuid = _tmp_1;
            }
            final String _tmpTrackName;
            _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
            final int _tmpMotionType;
            _tmpMotionType = _cursor.getInt(_cursorIndexOfMotionType);
            final LocalDateTime _tmpStartTime;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfStartTime);
            }
            final LocalDateTime _tmp_3 = _tmp_2 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
            } else {
              _tmpStartTime = _tmp_3;
            }
            final LocalDateTime _tmpEndTime;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfEndTime);
            }
            _tmpEndTime = _tmp_4 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_4);
            final Double _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            final Long _tmpMotionDuration;
            if (_cursor.isNull(_cursorIndexOfMotionDuration)) {
              _tmpMotionDuration = null;
            } else {
              _tmpMotionDuration = _cursor.getLong(_cursorIndexOfMotionDuration);
            }
            final Double _tmpMaxSpeed;
            if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
              _tmpMaxSpeed = null;
            } else {
              _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
            }
            final Double _tmpMinSpeed;
            if (_cursor.isNull(_cursorIndexOfMinSpeed)) {
              _tmpMinSpeed = null;
            } else {
              _tmpMinSpeed = _cursor.getDouble(_cursorIndexOfMinSpeed);
            }
            final Double _tmpMaxUpSlope;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlope)) {
              _tmpMaxUpSlope = null;
            } else {
              _tmpMaxUpSlope = _cursor.getDouble(_cursorIndexOfMaxUpSlope);
            }
            final Double _tmpMaxDownSlope;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlope)) {
              _tmpMaxDownSlope = null;
            } else {
              _tmpMaxDownSlope = _cursor.getDouble(_cursorIndexOfMaxDownSlope);
            }
            final Double _tmpCumulativeClimb;
            if (_cursor.isNull(_cursorIndexOfCumulativeClimb)) {
              _tmpCumulativeClimb = null;
            } else {
              _tmpCumulativeClimb = _cursor.getDouble(_cursorIndexOfCumulativeClimb);
            }
            final Double _tmpCumulativeDecrease;
            if (_cursor.isNull(_cursorIndexOfCumulativeDecrease)) {
              _tmpCumulativeDecrease = null;
            } else {
              _tmpCumulativeDecrease = _cursor.getDouble(_cursorIndexOfCumulativeDecrease);
            }
            final Double _tmpMaxAltitude;
            if (_cursor.isNull(_cursorIndexOfMaxAltitude)) {
              _tmpMaxAltitude = null;
            } else {
              _tmpMaxAltitude = _cursor.getDouble(_cursorIndexOfMaxAltitude);
            }
            final Double _tmpMinAltitude;
            if (_cursor.isNull(_cursorIndexOfMinAltitude)) {
              _tmpMinAltitude = null;
            } else {
              _tmpMinAltitude = _cursor.getDouble(_cursorIndexOfMinAltitude);
            }
            final boolean _tmpLocked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_5 != 0;
            final boolean _tmpToped;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfToped);
            _tmpToped = _tmp_6 != 0;
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final Double _tmpMaxSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLat)) {
              _tmpMaxSpeedLat = null;
            } else {
              _tmpMaxSpeedLat = _cursor.getDouble(_cursorIndexOfMaxSpeedLat);
            }
            final Double _tmpMaxSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLon)) {
              _tmpMaxSpeedLon = null;
            } else {
              _tmpMaxSpeedLon = _cursor.getDouble(_cursorIndexOfMaxSpeedLon);
            }
            final Double _tmpMinSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLat)) {
              _tmpMinSpeedLat = null;
            } else {
              _tmpMinSpeedLat = _cursor.getDouble(_cursorIndexOfMinSpeedLat);
            }
            final Double _tmpMinSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLon)) {
              _tmpMinSpeedLon = null;
            } else {
              _tmpMinSpeedLon = _cursor.getDouble(_cursorIndexOfMinSpeedLon);
            }
            final Double _tmpMaxUpSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLat)) {
              _tmpMaxUpSlopeLat = null;
            } else {
              _tmpMaxUpSlopeLat = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLat);
            }
            final Double _tmpMaxUpSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLon)) {
              _tmpMaxUpSlopeLon = null;
            } else {
              _tmpMaxUpSlopeLon = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLon);
            }
            final Double _tmpMaxDownSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLat)) {
              _tmpMaxDownSlopeLat = null;
            } else {
              _tmpMaxDownSlopeLat = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLat);
            }
            final Double _tmpMaxDownSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLon)) {
              _tmpMaxDownSlopeLon = null;
            } else {
              _tmpMaxDownSlopeLon = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLon);
            }
            final Double _tmpMaxAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLat)) {
              _tmpMaxAltitudeLat = null;
            } else {
              _tmpMaxAltitudeLat = _cursor.getDouble(_cursorIndexOfMaxAltitudeLat);
            }
            final Double _tmpMaxAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLon)) {
              _tmpMaxAltitudeLon = null;
            } else {
              _tmpMaxAltitudeLon = _cursor.getDouble(_cursorIndexOfMaxAltitudeLon);
            }
            final Double _tmpMinAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLat)) {
              _tmpMinAltitudeLat = null;
            } else {
              _tmpMinAltitudeLat = _cursor.getDouble(_cursorIndexOfMinAltitudeLat);
            }
            final Double _tmpMinAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLon)) {
              _tmpMinAltitudeLon = null;
            } else {
              _tmpMinAltitudeLon = _cursor.getDouble(_cursorIndexOfMinAltitudeLon);
            }
            final boolean _tmpRecording;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfRecording);
            _tmpRecording = _tmp_7 != 0;
            _item = new TrackEntity(_tmpUuid,_tmpTrackName,_tmpMotionType,_tmpStartTime,_tmpEndTime,_tmpDistance,_tmpMotionDuration,_tmpMaxSpeed,_tmpMinSpeed,_tmpMaxUpSlope,_tmpMaxDownSlope,_tmpCumulativeClimb,_tmpCumulativeDecrease,_tmpMaxAltitude,_tmpMinAltitude,_tmpLocked,_tmpToped,_tmpFileName,_tmpMaxSpeedLat,_tmpMaxSpeedLon,_tmpMinSpeedLat,_tmpMinSpeedLon,_tmpMaxUpSlopeLat,_tmpMaxUpSlopeLon,_tmpMaxDownSlopeLat,_tmpMaxDownSlopeLon,_tmpMaxAltitudeLat,_tmpMaxAltitudeLon,_tmpMinAltitudeLat,_tmpMinAltitudeLon,_tmpRecording);
            _result.add(_item);
          }
          // Results keep the SQL order: pinned tracks first, then by startTime text, newest first.
          return _result;
        } finally {
          _cursor.close();
          // A one-shot query, so release belongs in finally, as in getAll.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Flow form of searchTracks. The search text is bound once here, so changing the search means
   * calling this method again for a new flow.
   */
  @Override
  public Flow<List<TrackEntity>> getAllTracks(final String searchText) {
    // Same three-way match and ordering as searchTracks. The two strings must be changed together
    // if one changes.
    final String _sql = "SELECT * FROM tracks WHERE trackName LIKE '%' || ? || '%' OR motionType = ? OR strftime('%Y.%m.%d', startTime) LIKE '%' || ? || '%' ORDER BY toped DESC, startTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, searchText);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchText);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchText);
    // Re-emits the filtered list after each committed write to tracks, for instance after insert,
    // updateTrack or deleteTracks.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tracks"}, new Callable<List<TrackEntity>>() {
      @Override
      @NonNull
      public List<TrackEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
          final int _cursorIndexOfMotionType = CursorUtil.getColumnIndexOrThrow(_cursor, "motionType");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfMotionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "motionDuration");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeed");
          final int _cursorIndexOfMaxUpSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlope");
          final int _cursorIndexOfMaxDownSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlope");
          final int _cursorIndexOfCumulativeClimb = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeClimb");
          final int _cursorIndexOfCumulativeDecrease = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeDecrease");
          final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitude");
          final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitude");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfToped = CursorUtil.getColumnIndexOrThrow(_cursor, "toped");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMaxSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLat");
          final int _cursorIndexOfMaxSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLon");
          final int _cursorIndexOfMinSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLat");
          final int _cursorIndexOfMinSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLon");
          final int _cursorIndexOfMaxUpSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLat");
          final int _cursorIndexOfMaxUpSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLon");
          final int _cursorIndexOfMaxDownSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLat");
          final int _cursorIndexOfMaxDownSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLon");
          final int _cursorIndexOfMaxAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLat");
          final int _cursorIndexOfMaxAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLon");
          final int _cursorIndexOfMinAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLat");
          final int _cursorIndexOfMinAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLon");
          final int _cursorIndexOfRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "recording");
          final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrackEntity _item_1;
            final UUID _tmpUuid;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmp_1 = __uUIDConverter.fromString(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              _tmpUuid = _tmp_1;
            }
            final String _tmpTrackName;
            _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
            final int _tmpMotionType;
            _tmpMotionType = _cursor.getInt(_cursorIndexOfMotionType);
            final LocalDateTime _tmpStartTime;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfStartTime);
            }
            final LocalDateTime _tmp_3 = _tmp_2 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
            } else {
              _tmpStartTime = _tmp_3;
            }
            final LocalDateTime _tmpEndTime;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfEndTime);
            }
            _tmpEndTime = _tmp_4 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_4);
            final Double _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            final Long _tmpMotionDuration;
            if (_cursor.isNull(_cursorIndexOfMotionDuration)) {
              _tmpMotionDuration = null;
            } else {
              _tmpMotionDuration = _cursor.getLong(_cursorIndexOfMotionDuration);
            }
            final Double _tmpMaxSpeed;
            if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
              _tmpMaxSpeed = null;
            } else {
              _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
            }
            final Double _tmpMinSpeed;
            if (_cursor.isNull(_cursorIndexOfMinSpeed)) {
              _tmpMinSpeed = null;
            } else {
              _tmpMinSpeed = _cursor.getDouble(_cursorIndexOfMinSpeed);
            }
            final Double _tmpMaxUpSlope;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlope)) {
              _tmpMaxUpSlope = null;
            } else {
              _tmpMaxUpSlope = _cursor.getDouble(_cursorIndexOfMaxUpSlope);
            }
            final Double _tmpMaxDownSlope;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlope)) {
              _tmpMaxDownSlope = null;
            } else {
              _tmpMaxDownSlope = _cursor.getDouble(_cursorIndexOfMaxDownSlope);
            }
            final Double _tmpCumulativeClimb;
            if (_cursor.isNull(_cursorIndexOfCumulativeClimb)) {
              _tmpCumulativeClimb = null;
            } else {
              _tmpCumulativeClimb = _cursor.getDouble(_cursorIndexOfCumulativeClimb);
            }
            final Double _tmpCumulativeDecrease;
            if (_cursor.isNull(_cursorIndexOfCumulativeDecrease)) {
              _tmpCumulativeDecrease = null;
            } else {
              _tmpCumulativeDecrease = _cursor.getDouble(_cursorIndexOfCumulativeDecrease);
            }
            final Double _tmpMaxAltitude;
            if (_cursor.isNull(_cursorIndexOfMaxAltitude)) {
              _tmpMaxAltitude = null;
            } else {
              _tmpMaxAltitude = _cursor.getDouble(_cursorIndexOfMaxAltitude);
            }
            final Double _tmpMinAltitude;
            if (_cursor.isNull(_cursorIndexOfMinAltitude)) {
              _tmpMinAltitude = null;
            } else {
              _tmpMinAltitude = _cursor.getDouble(_cursorIndexOfMinAltitude);
            }
            final boolean _tmpLocked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_5 != 0;
            final boolean _tmpToped;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfToped);
            _tmpToped = _tmp_6 != 0;
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final Double _tmpMaxSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLat)) {
              _tmpMaxSpeedLat = null;
            } else {
              _tmpMaxSpeedLat = _cursor.getDouble(_cursorIndexOfMaxSpeedLat);
            }
            final Double _tmpMaxSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLon)) {
              _tmpMaxSpeedLon = null;
            } else {
              _tmpMaxSpeedLon = _cursor.getDouble(_cursorIndexOfMaxSpeedLon);
            }
            final Double _tmpMinSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLat)) {
              _tmpMinSpeedLat = null;
            } else {
              _tmpMinSpeedLat = _cursor.getDouble(_cursorIndexOfMinSpeedLat);
            }
            final Double _tmpMinSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLon)) {
              _tmpMinSpeedLon = null;
            } else {
              _tmpMinSpeedLon = _cursor.getDouble(_cursorIndexOfMinSpeedLon);
            }
            final Double _tmpMaxUpSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLat)) {
              _tmpMaxUpSlopeLat = null;
            } else {
              _tmpMaxUpSlopeLat = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLat);
            }
            final Double _tmpMaxUpSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLon)) {
              _tmpMaxUpSlopeLon = null;
            } else {
              _tmpMaxUpSlopeLon = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLon);
            }
            final Double _tmpMaxDownSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLat)) {
              _tmpMaxDownSlopeLat = null;
            } else {
              _tmpMaxDownSlopeLat = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLat);
            }
            final Double _tmpMaxDownSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLon)) {
              _tmpMaxDownSlopeLon = null;
            } else {
              _tmpMaxDownSlopeLon = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLon);
            }
            final Double _tmpMaxAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLat)) {
              _tmpMaxAltitudeLat = null;
            } else {
              _tmpMaxAltitudeLat = _cursor.getDouble(_cursorIndexOfMaxAltitudeLat);
            }
            final Double _tmpMaxAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLon)) {
              _tmpMaxAltitudeLon = null;
            } else {
              _tmpMaxAltitudeLon = _cursor.getDouble(_cursorIndexOfMaxAltitudeLon);
            }
            final Double _tmpMinAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLat)) {
              _tmpMinAltitudeLat = null;
            } else {
              _tmpMinAltitudeLat = _cursor.getDouble(_cursorIndexOfMinAltitudeLat);
            }
            final Double _tmpMinAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLon)) {
              _tmpMinAltitudeLon = null;
            } else {
              _tmpMinAltitudeLon = _cursor.getDouble(_cursorIndexOfMinAltitudeLon);
            }
            final boolean _tmpRecording;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfRecording);
            // recording is read as any non-zero value, the same rule as locked and toped.
            _tmpRecording = _tmp_7 != 0;
            _item_1 = new TrackEntity(_tmpUuid,_tmpTrackName,_tmpMotionType,_tmpStartTime,_tmpEndTime,_tmpDistance,_tmpMotionDuration,_tmpMaxSpeed,_tmpMinSpeed,_tmpMaxUpSlope,_tmpMaxDownSlope,_tmpCumulativeClimb,_tmpCumulativeDecrease,_tmpMaxAltitude,_tmpMinAltitude,_tmpLocked,_tmpToped,_tmpFileName,_tmpMaxSpeedLat,_tmpMaxSpeedLon,_tmpMinSpeedLat,_tmpMinSpeedLon,_tmpMaxUpSlopeLat,_tmpMaxUpSlopeLon,_tmpMaxDownSlopeLat,_tmpMaxDownSlopeLon,_tmpMaxAltitudeLat,_tmpMaxAltitudeLon,_tmpMinAltitudeLat,_tmpMinAltitudeLon,_tmpRecording);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in selectTracks, the pooled query lives as long as the flow's callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Flow of tracks whose startTime text is at or after fromDate. It re-runs after each committed
   * write to tracks.
   */
  @Override
  public Flow<List<TrackEntity>> getTracksFromDate(final String fromDate) {
    // The comparison is between strings, so it follows time order only as far as fromDate and the
    // stored startTime text share a format that sorts chronologically. A fromDate in another
    // format compares character by character and can include or exclude the wrong rows.
    final String _sql = "SELECT * FROM tracks WHERE startTime >= ? ORDER BY toped DESC, startTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // fromDate is bound as given, with no conversion through the time converter.
    _statement.bindString(_argIndex, fromDate);
    // Read without a transaction, and no cancellation signal is used for the flow form.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"tracks"}, new Callable<List<TrackEntity>>() {
      @Override
      @NonNull
      public List<TrackEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
          final int _cursorIndexOfMotionType = CursorUtil.getColumnIndexOrThrow(_cursor, "motionType");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfMotionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "motionDuration");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeed");
          final int _cursorIndexOfMaxUpSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlope");
          final int _cursorIndexOfMaxDownSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlope");
          final int _cursorIndexOfCumulativeClimb = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeClimb");
          final int _cursorIndexOfCumulativeDecrease = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeDecrease");
          final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitude");
          final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitude");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfToped = CursorUtil.getColumnIndexOrThrow(_cursor, "toped");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMaxSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLat");
          final int _cursorIndexOfMaxSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLon");
          final int _cursorIndexOfMinSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLat");
          final int _cursorIndexOfMinSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLon");
          final int _cursorIndexOfMaxUpSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLat");
          final int _cursorIndexOfMaxUpSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLon");
          final int _cursorIndexOfMaxDownSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLat");
          final int _cursorIndexOfMaxDownSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLon");
          final int _cursorIndexOfMaxAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLat");
          final int _cursorIndexOfMaxAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLon");
          final int _cursorIndexOfMinAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLat");
          final int _cursorIndexOfMinAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLon");
          final int _cursorIndexOfRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "recording");
          final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrackEntity _item_1;
            final UUID _tmpUuid;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmp_1 = __uUIDConverter.fromString(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              _tmpUuid = _tmp_1;
            }
            final String _tmpTrackName;
            _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
            final int _tmpMotionType;
            _tmpMotionType = _cursor.getInt(_cursorIndexOfMotionType);
            final LocalDateTime _tmpStartTime;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfStartTime);
            }
            final LocalDateTime _tmp_3 = _tmp_2 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
            } else {
              _tmpStartTime = _tmp_3;
            }
            final LocalDateTime _tmpEndTime;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfEndTime);
            }
            _tmpEndTime = _tmp_4 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_4);
            final Double _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            final Long _tmpMotionDuration;
            if (_cursor.isNull(_cursorIndexOfMotionDuration)) {
              _tmpMotionDuration = null;
            } else {
              _tmpMotionDuration = _cursor.getLong(_cursorIndexOfMotionDuration);
            }
            final Double _tmpMaxSpeed;
            if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
              _tmpMaxSpeed = null;
            } else {
              _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
            }
            final Double _tmpMinSpeed;
            if (_cursor.isNull(_cursorIndexOfMinSpeed)) {
              _tmpMinSpeed = null;
            } else {
              _tmpMinSpeed = _cursor.getDouble(_cursorIndexOfMinSpeed);
            }
            final Double _tmpMaxUpSlope;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlope)) {
              _tmpMaxUpSlope = null;
            } else {
              _tmpMaxUpSlope = _cursor.getDouble(_cursorIndexOfMaxUpSlope);
            }
            final Double _tmpMaxDownSlope;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlope)) {
              _tmpMaxDownSlope = null;
            } else {
              _tmpMaxDownSlope = _cursor.getDouble(_cursorIndexOfMaxDownSlope);
            }
            final Double _tmpCumulativeClimb;
            if (_cursor.isNull(_cursorIndexOfCumulativeClimb)) {
              _tmpCumulativeClimb = null;
            } else {
              _tmpCumulativeClimb = _cursor.getDouble(_cursorIndexOfCumulativeClimb);
            }
            final Double _tmpCumulativeDecrease;
            if (_cursor.isNull(_cursorIndexOfCumulativeDecrease)) {
              _tmpCumulativeDecrease = null;
            } else {
              _tmpCumulativeDecrease = _cursor.getDouble(_cursorIndexOfCumulativeDecrease);
            }
            final Double _tmpMaxAltitude;
            if (_cursor.isNull(_cursorIndexOfMaxAltitude)) {
              _tmpMaxAltitude = null;
            } else {
              _tmpMaxAltitude = _cursor.getDouble(_cursorIndexOfMaxAltitude);
            }
            final Double _tmpMinAltitude;
            if (_cursor.isNull(_cursorIndexOfMinAltitude)) {
              _tmpMinAltitude = null;
            } else {
              _tmpMinAltitude = _cursor.getDouble(_cursorIndexOfMinAltitude);
            }
            final boolean _tmpLocked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_5 != 0;
            final boolean _tmpToped;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfToped);
            _tmpToped = _tmp_6 != 0;
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final Double _tmpMaxSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLat)) {
              _tmpMaxSpeedLat = null;
            } else {
              _tmpMaxSpeedLat = _cursor.getDouble(_cursorIndexOfMaxSpeedLat);
            }
            final Double _tmpMaxSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLon)) {
              _tmpMaxSpeedLon = null;
            } else {
              _tmpMaxSpeedLon = _cursor.getDouble(_cursorIndexOfMaxSpeedLon);
            }
            final Double _tmpMinSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLat)) {
              _tmpMinSpeedLat = null;
            } else {
              _tmpMinSpeedLat = _cursor.getDouble(_cursorIndexOfMinSpeedLat);
            }
            final Double _tmpMinSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLon)) {
              _tmpMinSpeedLon = null;
            } else {
              _tmpMinSpeedLon = _cursor.getDouble(_cursorIndexOfMinSpeedLon);
            }
            final Double _tmpMaxUpSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLat)) {
              _tmpMaxUpSlopeLat = null;
            } else {
              _tmpMaxUpSlopeLat = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLat);
            }
            final Double _tmpMaxUpSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLon)) {
              _tmpMaxUpSlopeLon = null;
            } else {
              _tmpMaxUpSlopeLon = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLon);
            }
            final Double _tmpMaxDownSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLat)) {
              _tmpMaxDownSlopeLat = null;
            } else {
              _tmpMaxDownSlopeLat = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLat);
            }
            final Double _tmpMaxDownSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLon)) {
              _tmpMaxDownSlopeLon = null;
            } else {
              _tmpMaxDownSlopeLon = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLon);
            }
            final Double _tmpMaxAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLat)) {
              _tmpMaxAltitudeLat = null;
            } else {
              _tmpMaxAltitudeLat = _cursor.getDouble(_cursorIndexOfMaxAltitudeLat);
            }
            final Double _tmpMaxAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLon)) {
              _tmpMaxAltitudeLon = null;
            } else {
              _tmpMaxAltitudeLon = _cursor.getDouble(_cursorIndexOfMaxAltitudeLon);
            }
            final Double _tmpMinAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLat)) {
              _tmpMinAltitudeLat = null;
            } else {
              _tmpMinAltitudeLat = _cursor.getDouble(_cursorIndexOfMinAltitudeLat);
            }
            final Double _tmpMinAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLon)) {
              _tmpMinAltitudeLon = null;
            } else {
              _tmpMinAltitudeLon = _cursor.getDouble(_cursorIndexOfMinAltitudeLon);
            }
            final boolean _tmpRecording;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfRecording);
            _tmpRecording = _tmp_7 != 0;
            _item_1 = new TrackEntity(_tmpUuid,_tmpTrackName,_tmpMotionType,_tmpStartTime,_tmpEndTime,_tmpDistance,_tmpMotionDuration,_tmpMaxSpeed,_tmpMinSpeed,_tmpMaxUpSlope,_tmpMaxDownSlope,_tmpCumulativeClimb,_tmpCumulativeDecrease,_tmpMaxAltitude,_tmpMinAltitude,_tmpLocked,_tmpToped,_tmpFileName,_tmpMaxSpeedLat,_tmpMaxSpeedLon,_tmpMinSpeedLat,_tmpMinSpeedLon,_tmpMaxUpSlopeLat,_tmpMaxUpSlopeLon,_tmpMaxDownSlopeLat,_tmpMaxDownSlopeLon,_tmpMaxAltitudeLat,_tmpMaxAltitudeLon,_tmpMinAltitudeLat,_tmpMinAltitudeLon,_tmpRecording);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released at finalization for the same reason as the other two flow readers.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one track by uuid and resumes with it, or with null when no row matches.
   */
  @Override
  public Object getTrackById(final UUID id, final Continuation<? super TrackEntity> $completion) {
    final String _sql = "SELECT * FROM tracks WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id goes through the same converter as the stored uuids, so both sides of the equality
    // use one text form.
    final String _tmp = __uUIDConverter.toString(id);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // One-shot read with a cancellation signal, like getAll.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrackEntity>() {
      @Override
      @Nullable
      public TrackEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
          final int _cursorIndexOfMotionType = CursorUtil.getColumnIndexOrThrow(_cursor, "motionType");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfMotionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "motionDuration");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeed");
          final int _cursorIndexOfMaxUpSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlope");
          final int _cursorIndexOfMaxDownSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlope");
          final int _cursorIndexOfCumulativeClimb = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeClimb");
          final int _cursorIndexOfCumulativeDecrease = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeDecrease");
          final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitude");
          final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitude");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfToped = CursorUtil.getColumnIndexOrThrow(_cursor, "toped");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMaxSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLat");
          final int _cursorIndexOfMaxSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLon");
          final int _cursorIndexOfMinSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLat");
          final int _cursorIndexOfMinSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLon");
          final int _cursorIndexOfMaxUpSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLat");
          final int _cursorIndexOfMaxUpSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLon");
          final int _cursorIndexOfMaxDownSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLat");
          final int _cursorIndexOfMaxDownSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLon");
          final int _cursorIndexOfMaxAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLat");
          final int _cursorIndexOfMaxAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLon");
          final int _cursorIndexOfMinAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLat");
          final int _cursorIndexOfMinAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLon");
          final int _cursorIndexOfRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "recording");
          final TrackEntity _result;
          // moveToFirst reads at most one row. If several rows shared a uuid, only the first
          // returned by SQLite would be used.
          if (_cursor.moveToFirst()) {
            final UUID _tmpUuid;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmp_2 = __uUIDConverter.fromString(_tmp_1);
            if (_tmp_2 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              _tmpUuid = _tmp_2;
            }
            final String _tmpTrackName;
            _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
            final int _tmpMotionType;
            _tmpMotionType = _cursor.getInt(_cursorIndexOfMotionType);
            final LocalDateTime _tmpStartTime;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfStartTime);
            }
            final LocalDateTime _tmp_4 = _tmp_3 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_3);
            if (_tmp_4 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
            } else {
              _tmpStartTime = _tmp_4;
            }
            final LocalDateTime _tmpEndTime;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfEndTime);
            }
            _tmpEndTime = _tmp_5 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_5);
            final Double _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            final Long _tmpMotionDuration;
            if (_cursor.isNull(_cursorIndexOfMotionDuration)) {
              _tmpMotionDuration = null;
            } else {
              _tmpMotionDuration = _cursor.getLong(_cursorIndexOfMotionDuration);
            }
            final Double _tmpMaxSpeed;
            if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
              _tmpMaxSpeed = null;
            } else {
              _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
            }
            final Double _tmpMinSpeed;
            if (_cursor.isNull(_cursorIndexOfMinSpeed)) {
              _tmpMinSpeed = null;
            } else {
              _tmpMinSpeed = _cursor.getDouble(_cursorIndexOfMinSpeed);
            }
            final Double _tmpMaxUpSlope;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlope)) {
              _tmpMaxUpSlope = null;
            } else {
              _tmpMaxUpSlope = _cursor.getDouble(_cursorIndexOfMaxUpSlope);
            }
            final Double _tmpMaxDownSlope;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlope)) {
              _tmpMaxDownSlope = null;
            } else {
              _tmpMaxDownSlope = _cursor.getDouble(_cursorIndexOfMaxDownSlope);
            }
            final Double _tmpCumulativeClimb;
            if (_cursor.isNull(_cursorIndexOfCumulativeClimb)) {
              _tmpCumulativeClimb = null;
            } else {
              _tmpCumulativeClimb = _cursor.getDouble(_cursorIndexOfCumulativeClimb);
            }
            final Double _tmpCumulativeDecrease;
            if (_cursor.isNull(_cursorIndexOfCumulativeDecrease)) {
              _tmpCumulativeDecrease = null;
            } else {
              _tmpCumulativeDecrease = _cursor.getDouble(_cursorIndexOfCumulativeDecrease);
            }
            final Double _tmpMaxAltitude;
            if (_cursor.isNull(_cursorIndexOfMaxAltitude)) {
              _tmpMaxAltitude = null;
            } else {
              _tmpMaxAltitude = _cursor.getDouble(_cursorIndexOfMaxAltitude);
            }
            final Double _tmpMinAltitude;
            if (_cursor.isNull(_cursorIndexOfMinAltitude)) {
              _tmpMinAltitude = null;
            } else {
              _tmpMinAltitude = _cursor.getDouble(_cursorIndexOfMinAltitude);
            }
            final boolean _tmpLocked;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_6 != 0;
            final boolean _tmpToped;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfToped);
            _tmpToped = _tmp_7 != 0;
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final Double _tmpMaxSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLat)) {
              _tmpMaxSpeedLat = null;
            } else {
              _tmpMaxSpeedLat = _cursor.getDouble(_cursorIndexOfMaxSpeedLat);
            }
            final Double _tmpMaxSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLon)) {
              _tmpMaxSpeedLon = null;
            } else {
              _tmpMaxSpeedLon = _cursor.getDouble(_cursorIndexOfMaxSpeedLon);
            }
            final Double _tmpMinSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLat)) {
              _tmpMinSpeedLat = null;
            } else {
              _tmpMinSpeedLat = _cursor.getDouble(_cursorIndexOfMinSpeedLat);
            }
            final Double _tmpMinSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLon)) {
              _tmpMinSpeedLon = null;
            } else {
              _tmpMinSpeedLon = _cursor.getDouble(_cursorIndexOfMinSpeedLon);
            }
            final Double _tmpMaxUpSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLat)) {
              _tmpMaxUpSlopeLat = null;
            } else {
              _tmpMaxUpSlopeLat = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLat);
            }
            final Double _tmpMaxUpSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLon)) {
              _tmpMaxUpSlopeLon = null;
            } else {
              _tmpMaxUpSlopeLon = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLon);
            }
            final Double _tmpMaxDownSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLat)) {
              _tmpMaxDownSlopeLat = null;
            } else {
              _tmpMaxDownSlopeLat = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLat);
            }
            final Double _tmpMaxDownSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLon)) {
              _tmpMaxDownSlopeLon = null;
            } else {
              _tmpMaxDownSlopeLon = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLon);
            }
            final Double _tmpMaxAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLat)) {
              _tmpMaxAltitudeLat = null;
            } else {
              _tmpMaxAltitudeLat = _cursor.getDouble(_cursorIndexOfMaxAltitudeLat);
            }
            final Double _tmpMaxAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLon)) {
              _tmpMaxAltitudeLon = null;
            } else {
              _tmpMaxAltitudeLon = _cursor.getDouble(_cursorIndexOfMaxAltitudeLon);
            }
            final Double _tmpMinAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLat)) {
              _tmpMinAltitudeLat = null;
            } else {
              _tmpMinAltitudeLat = _cursor.getDouble(_cursorIndexOfMinAltitudeLat);
            }
            final Double _tmpMinAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLon)) {
              _tmpMinAltitudeLon = null;
            } else {
              _tmpMinAltitudeLon = _cursor.getDouble(_cursorIndexOfMinAltitudeLon);
            }
            final boolean _tmpRecording;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfRecording);
            _tmpRecording = _tmp_8 != 0;
            _result = new TrackEntity(_tmpUuid,_tmpTrackName,_tmpMotionType,_tmpStartTime,_tmpEndTime,_tmpDistance,_tmpMotionDuration,_tmpMaxSpeed,_tmpMinSpeed,_tmpMaxUpSlope,_tmpMaxDownSlope,_tmpCumulativeClimb,_tmpCumulativeDecrease,_tmpMaxAltitude,_tmpMinAltitude,_tmpLocked,_tmpToped,_tmpFileName,_tmpMaxSpeedLat,_tmpMaxSpeedLon,_tmpMinSpeedLat,_tmpMinSpeedLon,_tmpMaxUpSlopeLat,_tmpMaxUpSlopeLon,_tmpMaxDownSlopeLat,_tmpMaxDownSlopeLon,_tmpMaxAltitudeLat,_tmpMaxAltitudeLon,_tmpMinAltitudeLat,_tmpMinAltitudeLon,_tmpRecording);
          } else {
            // No matching row gives null instead of an exception, which is why this callable is
            // marked Nullable.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Cursor closed and query released on both the normal and the exception path.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the track whose recording flag is set, or null when none is. If several rows have the
   * flag, only the first one SQLite returns is used.
   */
  @Override
  public Object getRecordingTrack(final Continuation<? super TrackEntity> $completion) {
    // Matches recording equal to exactly 1. The writers here store only 1 or 0, so this agrees
    // with the readers' non-zero rule for rows written through this class.
    final String _sql = "SELECT * FROM tracks WHERE recording = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrackEntity>() {
      @Override
      @Nullable
      public TrackEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
          final int _cursorIndexOfMotionType = CursorUtil.getColumnIndexOrThrow(_cursor, "motionType");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfMotionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "motionDuration");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeed");
          final int _cursorIndexOfMaxUpSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlope");
          final int _cursorIndexOfMaxDownSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlope");
          final int _cursorIndexOfCumulativeClimb = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeClimb");
          final int _cursorIndexOfCumulativeDecrease = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeDecrease");
          final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitude");
          final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitude");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfToped = CursorUtil.getColumnIndexOrThrow(_cursor, "toped");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMaxSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLat");
          final int _cursorIndexOfMaxSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLon");
          final int _cursorIndexOfMinSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLat");
          final int _cursorIndexOfMinSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLon");
          final int _cursorIndexOfMaxUpSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLat");
          final int _cursorIndexOfMaxUpSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLon");
          final int _cursorIndexOfMaxDownSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLat");
          final int _cursorIndexOfMaxDownSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLon");
          final int _cursorIndexOfMaxAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLat");
          final int _cursorIndexOfMaxAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLon");
          final int _cursorIndexOfMinAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLat");
          final int _cursorIndexOfMinAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLon");
          final int _cursorIndexOfRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "recording");
          final TrackEntity _result;
          // A missing row leaves _result null, and the cursor is still closed in finally.
          if (_cursor.moveToFirst()) {
            final UUID _tmpUuid;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmp_1 = __uUIDConverter.fromString(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              _tmpUuid = _tmp_1;
            }
            final String _tmpTrackName;
            _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
            final int _tmpMotionType;
            _tmpMotionType = _cursor.getInt(_cursorIndexOfMotionType);
            final LocalDateTime _tmpStartTime;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfStartTime);
            }
            final LocalDateTime _tmp_3 = _tmp_2 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
            } else {
              _tmpStartTime = _tmp_3;
            }
            final LocalDateTime _tmpEndTime;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfEndTime);
            }
            _tmpEndTime = _tmp_4 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_4);
            final Double _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            final Long _tmpMotionDuration;
            if (_cursor.isNull(_cursorIndexOfMotionDuration)) {
              _tmpMotionDuration = null;
            } else {
              _tmpMotionDuration = _cursor.getLong(_cursorIndexOfMotionDuration);
            }
            final Double _tmpMaxSpeed;
            if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
              _tmpMaxSpeed = null;
            } else {
              _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
            }
            final Double _tmpMinSpeed;
            if (_cursor.isNull(_cursorIndexOfMinSpeed)) {
              _tmpMinSpeed = null;
            } else {
              _tmpMinSpeed = _cursor.getDouble(_cursorIndexOfMinSpeed);
            }
            final Double _tmpMaxUpSlope;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlope)) {
              _tmpMaxUpSlope = null;
            } else {
              _tmpMaxUpSlope = _cursor.getDouble(_cursorIndexOfMaxUpSlope);
            }
            final Double _tmpMaxDownSlope;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlope)) {
              _tmpMaxDownSlope = null;
            } else {
              _tmpMaxDownSlope = _cursor.getDouble(_cursorIndexOfMaxDownSlope);
            }
            final Double _tmpCumulativeClimb;
            if (_cursor.isNull(_cursorIndexOfCumulativeClimb)) {
              _tmpCumulativeClimb = null;
            } else {
              _tmpCumulativeClimb = _cursor.getDouble(_cursorIndexOfCumulativeClimb);
            }
            final Double _tmpCumulativeDecrease;
            if (_cursor.isNull(_cursorIndexOfCumulativeDecrease)) {
              _tmpCumulativeDecrease = null;
            } else {
              _tmpCumulativeDecrease = _cursor.getDouble(_cursorIndexOfCumulativeDecrease);
            }
            final Double _tmpMaxAltitude;
            if (_cursor.isNull(_cursorIndexOfMaxAltitude)) {
              _tmpMaxAltitude = null;
            } else {
              _tmpMaxAltitude = _cursor.getDouble(_cursorIndexOfMaxAltitude);
            }
            final Double _tmpMinAltitude;
            if (_cursor.isNull(_cursorIndexOfMinAltitude)) {
              _tmpMinAltitude = null;
            } else {
              _tmpMinAltitude = _cursor.getDouble(_cursorIndexOfMinAltitude);
            }
            final boolean _tmpLocked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_5 != 0;
            final boolean _tmpToped;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfToped);
            _tmpToped = _tmp_6 != 0;
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final Double _tmpMaxSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLat)) {
              _tmpMaxSpeedLat = null;
            } else {
              _tmpMaxSpeedLat = _cursor.getDouble(_cursorIndexOfMaxSpeedLat);
            }
            final Double _tmpMaxSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLon)) {
              _tmpMaxSpeedLon = null;
            } else {
              _tmpMaxSpeedLon = _cursor.getDouble(_cursorIndexOfMaxSpeedLon);
            }
            final Double _tmpMinSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLat)) {
              _tmpMinSpeedLat = null;
            } else {
              _tmpMinSpeedLat = _cursor.getDouble(_cursorIndexOfMinSpeedLat);
            }
            final Double _tmpMinSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLon)) {
              _tmpMinSpeedLon = null;
            } else {
              _tmpMinSpeedLon = _cursor.getDouble(_cursorIndexOfMinSpeedLon);
            }
            final Double _tmpMaxUpSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLat)) {
              _tmpMaxUpSlopeLat = null;
            } else {
              _tmpMaxUpSlopeLat = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLat);
            }
            final Double _tmpMaxUpSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLon)) {
              _tmpMaxUpSlopeLon = null;
            } else {
              _tmpMaxUpSlopeLon = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLon);
            }
            final Double _tmpMaxDownSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLat)) {
              _tmpMaxDownSlopeLat = null;
            } else {
              _tmpMaxDownSlopeLat = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLat);
            }
            final Double _tmpMaxDownSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLon)) {
              _tmpMaxDownSlopeLon = null;
            } else {
              _tmpMaxDownSlopeLon = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLon);
            }
            final Double _tmpMaxAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLat)) {
              _tmpMaxAltitudeLat = null;
            } else {
              _tmpMaxAltitudeLat = _cursor.getDouble(_cursorIndexOfMaxAltitudeLat);
            }
            final Double _tmpMaxAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLon)) {
              _tmpMaxAltitudeLon = null;
            } else {
              _tmpMaxAltitudeLon = _cursor.getDouble(_cursorIndexOfMaxAltitudeLon);
            }
            final Double _tmpMinAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLat)) {
              _tmpMinAltitudeLat = null;
            } else {
              _tmpMinAltitudeLat = _cursor.getDouble(_cursorIndexOfMinAltitudeLat);
            }
            final Double _tmpMinAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLon)) {
              _tmpMinAltitudeLon = null;
            } else {
              _tmpMinAltitudeLon = _cursor.getDouble(_cursorIndexOfMinAltitudeLon);
            }
            final boolean _tmpRecording;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfRecording);
            _tmpRecording = _tmp_7 != 0;
            _result = new TrackEntity(_tmpUuid,_tmpTrackName,_tmpMotionType,_tmpStartTime,_tmpEndTime,_tmpDistance,_tmpMotionDuration,_tmpMaxSpeed,_tmpMinSpeed,_tmpMaxUpSlope,_tmpMaxDownSlope,_tmpCumulativeClimb,_tmpCumulativeDecrease,_tmpMaxAltitude,_tmpMinAltitude,_tmpLocked,_tmpToped,_tmpFileName,_tmpMaxSpeedLat,_tmpMaxSpeedLon,_tmpMinSpeedLat,_tmpMinSpeedLon,_tmpMaxUpSlopeLat,_tmpMaxUpSlopeLon,_tmpMaxDownSlopeLat,_tmpMaxDownSlopeLon,_tmpMaxAltitudeLat,_tmpMaxAltitudeLon,_tmpMinAltitudeLat,_tmpMinAltitudeLon,_tmpRecording);
          } else {
            // Null tells the caller that no track is currently flagged as recording.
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

  /**
   * One-shot read of the whole table. Unlike getAll, it has no ordering.
   */
  @Override
  public Object getSnapshoot(final Continuation<? super List<TrackEntity>> $completion) {
    // Without ORDER BY, the row order is whatever SQLite returns. Callers must not rely on pinned
    // rows or time order here.
    final String _sql = "SELECT * FROM tracks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackEntity>>() {
      @Override
      @NonNull
      public List<TrackEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTrackName = CursorUtil.getColumnIndexOrThrow(_cursor, "trackName");
          final int _cursorIndexOfMotionType = CursorUtil.getColumnIndexOrThrow(_cursor, "motionType");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfMotionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "motionDuration");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeed");
          final int _cursorIndexOfMaxUpSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlope");
          final int _cursorIndexOfMaxDownSlope = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlope");
          final int _cursorIndexOfCumulativeClimb = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeClimb");
          final int _cursorIndexOfCumulativeDecrease = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulativeDecrease");
          final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitude");
          final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitude");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final int _cursorIndexOfToped = CursorUtil.getColumnIndexOrThrow(_cursor, "toped");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfMaxSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLat");
          final int _cursorIndexOfMaxSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeedLon");
          final int _cursorIndexOfMinSpeedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLat");
          final int _cursorIndexOfMinSpeedLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minSpeedLon");
          final int _cursorIndexOfMaxUpSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLat");
          final int _cursorIndexOfMaxUpSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxUpSlopeLon");
          final int _cursorIndexOfMaxDownSlopeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLat");
          final int _cursorIndexOfMaxDownSlopeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDownSlopeLon");
          final int _cursorIndexOfMaxAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLat");
          final int _cursorIndexOfMaxAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeLon");
          final int _cursorIndexOfMinAltitudeLat = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLat");
          final int _cursorIndexOfMinAltitudeLon = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeLon");
          final int _cursorIndexOfRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "recording");
          // Sized to the row count. An empty table gives an empty list.
          final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrackEntity _item;
            final UUID _tmpUuid;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmp_1 = __uUIDConverter.fromString(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            } else {
              _tmpUuid = _tmp_1;
            }
            final String _tmpTrackName;
            _tmpTrackName = _cursor.getString(_cursorIndexOfTrackName);
            final int _tmpMotionType;
            _tmpMotionType = _cursor.getInt(_cursorIndexOfMotionType);
            final LocalDateTime _tmpStartTime;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfStartTime);
            }
            final LocalDateTime _tmp_3 = _tmp_2 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
            } else {
              _tmpStartTime = _tmp_3;
            }
            final LocalDateTime _tmpEndTime;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfEndTime);
            }
            _tmpEndTime = _tmp_4 == null ? null : __localDateTimeWithStringConverter.fromString(_tmp_4);
            final Double _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            final Long _tmpMotionDuration;
            if (_cursor.isNull(_cursorIndexOfMotionDuration)) {
              _tmpMotionDuration = null;
            } else {
              _tmpMotionDuration = _cursor.getLong(_cursorIndexOfMotionDuration);
            }
            final Double _tmpMaxSpeed;
            if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
              _tmpMaxSpeed = null;
            } else {
              _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
            }
            final Double _tmpMinSpeed;
            if (_cursor.isNull(_cursorIndexOfMinSpeed)) {
              _tmpMinSpeed = null;
            } else {
              _tmpMinSpeed = _cursor.getDouble(_cursorIndexOfMinSpeed);
            }
            final Double _tmpMaxUpSlope;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlope)) {
              _tmpMaxUpSlope = null;
            } else {
              _tmpMaxUpSlope = _cursor.getDouble(_cursorIndexOfMaxUpSlope);
            }
            final Double _tmpMaxDownSlope;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlope)) {
              _tmpMaxDownSlope = null;
            } else {
              _tmpMaxDownSlope = _cursor.getDouble(_cursorIndexOfMaxDownSlope);
            }
            final Double _tmpCumulativeClimb;
            if (_cursor.isNull(_cursorIndexOfCumulativeClimb)) {
              _tmpCumulativeClimb = null;
            } else {
              _tmpCumulativeClimb = _cursor.getDouble(_cursorIndexOfCumulativeClimb);
            }
            final Double _tmpCumulativeDecrease;
            if (_cursor.isNull(_cursorIndexOfCumulativeDecrease)) {
              _tmpCumulativeDecrease = null;
            } else {
              _tmpCumulativeDecrease = _cursor.getDouble(_cursorIndexOfCumulativeDecrease);
            }
            final Double _tmpMaxAltitude;
            if (_cursor.isNull(_cursorIndexOfMaxAltitude)) {
              _tmpMaxAltitude = null;
            } else {
              _tmpMaxAltitude = _cursor.getDouble(_cursorIndexOfMaxAltitude);
            }
            final Double _tmpMinAltitude;
            if (_cursor.isNull(_cursorIndexOfMinAltitude)) {
              _tmpMinAltitude = null;
            } else {
              _tmpMinAltitude = _cursor.getDouble(_cursorIndexOfMinAltitude);
            }
            final boolean _tmpLocked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_5 != 0;
            final boolean _tmpToped;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfToped);
            _tmpToped = _tmp_6 != 0;
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final Double _tmpMaxSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLat)) {
              _tmpMaxSpeedLat = null;
            } else {
              _tmpMaxSpeedLat = _cursor.getDouble(_cursorIndexOfMaxSpeedLat);
            }
            final Double _tmpMaxSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMaxSpeedLon)) {
              _tmpMaxSpeedLon = null;
            } else {
              _tmpMaxSpeedLon = _cursor.getDouble(_cursorIndexOfMaxSpeedLon);
            }
            final Double _tmpMinSpeedLat;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLat)) {
              _tmpMinSpeedLat = null;
            } else {
              _tmpMinSpeedLat = _cursor.getDouble(_cursorIndexOfMinSpeedLat);
            }
            final Double _tmpMinSpeedLon;
            if (_cursor.isNull(_cursorIndexOfMinSpeedLon)) {
              _tmpMinSpeedLon = null;
            } else {
              _tmpMinSpeedLon = _cursor.getDouble(_cursorIndexOfMinSpeedLon);
            }
            final Double _tmpMaxUpSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLat)) {
              _tmpMaxUpSlopeLat = null;
            } else {
              _tmpMaxUpSlopeLat = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLat);
            }
            final Double _tmpMaxUpSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxUpSlopeLon)) {
              _tmpMaxUpSlopeLon = null;
            } else {
              _tmpMaxUpSlopeLon = _cursor.getDouble(_cursorIndexOfMaxUpSlopeLon);
            }
            final Double _tmpMaxDownSlopeLat;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLat)) {
              _tmpMaxDownSlopeLat = null;
            } else {
              _tmpMaxDownSlopeLat = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLat);
            }
            final Double _tmpMaxDownSlopeLon;
            if (_cursor.isNull(_cursorIndexOfMaxDownSlopeLon)) {
              _tmpMaxDownSlopeLon = null;
            } else {
              _tmpMaxDownSlopeLon = _cursor.getDouble(_cursorIndexOfMaxDownSlopeLon);
            }
            final Double _tmpMaxAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLat)) {
              _tmpMaxAltitudeLat = null;
            } else {
              _tmpMaxAltitudeLat = _cursor.getDouble(_cursorIndexOfMaxAltitudeLat);
            }
            final Double _tmpMaxAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMaxAltitudeLon)) {
              _tmpMaxAltitudeLon = null;
            } else {
              _tmpMaxAltitudeLon = _cursor.getDouble(_cursorIndexOfMaxAltitudeLon);
            }
            final Double _tmpMinAltitudeLat;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLat)) {
              _tmpMinAltitudeLat = null;
            } else {
              _tmpMinAltitudeLat = _cursor.getDouble(_cursorIndexOfMinAltitudeLat);
            }
            final Double _tmpMinAltitudeLon;
            if (_cursor.isNull(_cursorIndexOfMinAltitudeLon)) {
              _tmpMinAltitudeLon = null;
            } else {
              _tmpMinAltitudeLon = _cursor.getDouble(_cursorIndexOfMinAltitudeLon);
            }
            final boolean _tmpRecording;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfRecording);
            _tmpRecording = _tmp_7 != 0;
            _item = new TrackEntity(_tmpUuid,_tmpTrackName,_tmpMotionType,_tmpStartTime,_tmpEndTime,_tmpDistance,_tmpMotionDuration,_tmpMaxSpeed,_tmpMinSpeed,_tmpMaxUpSlope,_tmpMaxDownSlope,_tmpCumulativeClimb,_tmpCumulativeDecrease,_tmpMaxAltitude,_tmpMinAltitude,_tmpLocked,_tmpToped,_tmpFileName,_tmpMaxSpeedLat,_tmpMaxSpeedLon,_tmpMinSpeedLat,_tmpMinSpeedLon,_tmpMaxUpSlopeLat,_tmpMaxUpSlopeLon,_tmpMaxDownSlopeLat,_tmpMaxDownSlopeLon,_tmpMaxAltitudeLat,_tmpMaxAltitudeLon,_tmpMinAltitudeLat,_tmpMinAltitudeLon,_tmpRecording);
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

  /**
   * Deletes the listed tracks that are not locked, inside one write transaction.
   */
  @Override
  public Object deleteTracks(final List<UUID> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The SQL is built inside the callable because its placeholder count depends on
        // ids.size().
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM tracks WHERE uuid IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        // Locked rows are kept even when listed. For ids A, B and C where B has locked set, only A
        // and C are removed. A locked value other than 0 protects a row.
        _stringBuilder.append(") AND locked = 0");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call rather than taken from a shared statement, because the
        // statement's shape changes with the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binds ids to positions 1 upward in list order. A null conversion is bound as NULL and
        // removes nothing.
        for (UUID _item : ids) {
          final String _tmp = __uUIDConverter.toString(_item);
          if (_tmp == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _tmp);
          }
          _argIndex ++;
        }
        // Binding happens before the transaction starts. Only the execution itself is inside the
        // begin, successful, end block.
        __db.beginTransaction();
        try {
          // The deleted-row count is discarded. Ids with no stored row, or with a locked row, are
          // passed over silently.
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
   * Returns an empty list, so the database passes no converter instances to this class. The two
   * converters it uses are created in its own fields.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
