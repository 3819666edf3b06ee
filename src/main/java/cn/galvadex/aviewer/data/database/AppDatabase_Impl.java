/*
 * RoomDatabase drives the lifecycle. It calls createOpenHelper and createInvalidationTracker while
 * initializing. As SQLite opens the file, the helper's callback runs createAllTables and onCreate,
 * a migration, or dropAllTables, and then onValidateSchema and onOpen. DAO implementations receive
 * this object and reach the database through it. The tracker tells observers when writes touch any
 * of the five tables.
 */
package cn.galvadex.aviewer.data.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cn.galvadex.aviewer.modules.tracks.FileCountDao;
import cn.galvadex.aviewer.modules.tracks.FileCountDao_Impl;
import cn.galvadex.aviewer.modules.tracks.TrackDao;
import cn.galvadex.aviewer.modules.tracks.TrackDao_Impl;
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelDao;
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelDao_Impl;
import cn.galvadex.aviewer.modules.travelLog.TravelLogDao;
import cn.galvadex.aviewer.modules.travelLog.TravelLogDao_Impl;
import cn.galvadex.aviewer.modules.travelMedias.TravelMediaDao;
import cn.galvadex.aviewer.modules.travelMedias.TravelMediaDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of AppDatabase: creates and validates the five tables that the DAO
 * implementations read and write (tracks, travel_labels, travel_medias, travel_logs,
 * file_counts), and hands out one DAO instance each.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and its getter sets it once; volatile lets the unlocked first check
  // see an instance that another thread published.
  private volatile FileCountDao _fileCountDao;

  private volatile TrackDao _trackDao;

  private volatile TravelLabelDao _travelLabelDao;

  private volatile TravelLogDao _travelLogDao;

  private volatile TravelMediaDao _travelMediaDao;

  // Room calls this while setting up the database. It only builds the helper; the file is opened
  // later, on the first getReadableDatabase or getWritableDatabase.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate carries AppDatabase.DB_VERSION. RoomOpenHelper compares it with the file's
    // stored version to choose between onCreate, a migration, or destructive recreation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(AppDatabase.DB_VERSION) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The column types and NOT NULL flags here must exactly match the columns expected in
        // onValidateSchema, or the first open after creation fails validation; uuid is the only
        // primary key column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tracks` (`uuid` TEXT NOT NULL, `trackName` TEXT NOT NULL, `motionType` INTEGER NOT NULL, `startTime` TEXT NOT NULL, `endTime` TEXT, `distance` REAL, `motionDuration` INTEGER, `maxSpeed` REAL, `minSpeed` REAL, `maxUpSlope` REAL, `maxDownSlope` REAL, `cumulativeClimb` REAL, `cumulativeDecrease` REAL, `maxAltitude` REAL, `minAltitude` REAL, `locked` INTEGER NOT NULL, `toped` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `maxSpeedLat` REAL, `maxSpeedLon` REAL, `minSpeedLat` REAL, `minSpeedLon` REAL, `maxUpSlopeLat` REAL, `maxUpSlopeLon` REAL, `maxDownSlopeLat` REAL, `maxDownSlopeLon` REAL, `maxAltitudeLat` REAL, `maxAltitudeLon` REAL, `minAltitudeLat` REAL, `minAltitudeLon` REAL, `recording` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // travel_labels links to a track only through the trackId text and declares no foreign
        // key, so deleting a track leaves its labels in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `travel_labels` (`uuid` TEXT NOT NULL, `trackId` TEXT NOT NULL, `labelTime` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `content` TEXT NOT NULL, `pinType` INTEGER, `expense` REAL, PRIMARY KEY(`uuid`))");
        // travel_medias uses an INTEGER primary key named id without AUTOINCREMENT; unlike in
        // travel_labels, its pinType column is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `travel_medias` (`id` INTEGER NOT NULL, `trackId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `publicFilePath` TEXT NOT NULL, `localUri` TEXT, `content` TEXT NOT NULL, `pinType` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // trackId is the primary key, so the table holds at most one log row per track.
        db.execSQL("CREATE TABLE IF NOT EXISTS `travel_logs` (`trackId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `logContent` TEXT NOT NULL, PRIMARY KEY(`trackId`))");
        // file_counts keeps one useCount integer per uuid.
        db.execSQL("CREATE TABLE IF NOT EXISTS `file_counts` (`uuid` TEXT NOT NULL, `useCount` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // Room's bookkeeping table holds the schema identity hash that RoomOpenHelper checks on
        // later opens.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, so recreating the tables overwrites the stored
        // hash instead of adding another row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'df87c11f2a38dd6618cf7144078faa6e')");
      }

      // Runs on destructive migration. The five data tables are dropped while room_master_table
      // stays, and createAllTables then rebuilds them, so all existing rows are lost.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `tracks`");
        db.execSQL("DROP TABLE IF EXISTS `travel_labels`");
        db.execSQL("DROP TABLE IF EXISTS `travel_medias`");
        db.execSQL("DROP TABLE IF EXISTS `travel_logs`");
        db.execSQL("DROP TABLE IF EXISTS `file_counts`");
        // The callbacks are read into a local once; a null list means none were registered on the
        // builder.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Called only when the database file is first created, after createAllTables, so callbacks
      // can seed data into tables that already exist.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // mDatabase is set and the tracker initialised before user callbacks run, so writes a
      // callback makes through Room are already tracked.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Drops any FTS sync triggers before migration steps run; none of the five tables is an FTS
      // table, and the shadow table map in createInvalidationTracker is empty.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      /**
       * Each table must match, column by column, what the DAO implementations expect.
       */
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected columns are keyed by name, and the map's capacity equals the column count: 31
        // for tracks. Each Column gives the name, the SQL type, whether it is NOT NULL, its
        // position in the primary key (0 when not part of it), its default value and its origin.
        final HashMap<String, TableInfo.Column> _columnsTracks = new HashMap<String, TableInfo.Column>(31);
        // uuid is TEXT, NOT NULL, and the first and only primary key column; the null default
        // means no DEFAULT clause is expected.
        _columnsTracks.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("trackName", new TableInfo.Column("trackName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("motionType", new TableInfo.Column("motionType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("startTime", new TableInfo.Column("startTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // endTime is the first nullable column. false here matches the missing NOT NULL in
        // createAllTables, so rows may leave it NULL.
        _columnsTracks.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("distance", new TableInfo.Column("distance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("motionDuration", new TableInfo.Column("motionDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxSpeed", new TableInfo.Column("maxSpeed", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("minSpeed", new TableInfo.Column("minSpeed", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxUpSlope", new TableInfo.Column("maxUpSlope", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxDownSlope", new TableInfo.Column("maxDownSlope", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("cumulativeClimb", new TableInfo.Column("cumulativeClimb", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("cumulativeDecrease", new TableInfo.Column("cumulativeDecrease", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxAltitude", new TableInfo.Column("maxAltitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("minAltitude", new TableInfo.Column("minAltitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // locked, toped and recording are NOT NULL INTEGER columns, so every stored track must
        // carry a value for each of them.
        _columnsTracks.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("toped", new TableInfo.Column("toped", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxSpeedLat", new TableInfo.Column("maxSpeedLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxSpeedLon", new TableInfo.Column("maxSpeedLon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("minSpeedLat", new TableInfo.Column("minSpeedLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("minSpeedLon", new TableInfo.Column("minSpeedLon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxUpSlopeLat", new TableInfo.Column("maxUpSlopeLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxUpSlopeLon", new TableInfo.Column("maxUpSlopeLon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxDownSlopeLat", new TableInfo.Column("maxDownSlopeLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxDownSlopeLon", new TableInfo.Column("maxDownSlopeLon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxAltitudeLat", new TableInfo.Column("maxAltitudeLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("maxAltitudeLon", new TableInfo.Column("maxAltitudeLon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("minAltitudeLat", new TableInfo.Column("minAltitudeLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("minAltitudeLon", new TableInfo.Column("minAltitudeLon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTracks.put("recording", new TableInfo.Column("recording", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected for tracks.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTracks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTracks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTracks = new TableInfo("tracks", _columnsTracks, _foreignKeysTracks, _indicesTracks);
        final TableInfo _existingTracks = TableInfo.read(db, "tracks");
        // A single difference in name, type, nullability or key position fails the whole check,
        // and the message names the entity and prints the expected and found schemas.
        // RoomOpenHelper turns a false result into an IllegalStateException, so the database does
        // not open.
        if (!_infoTracks.equals(_existingTracks)) {
          // Returning here skips the remaining tables, so only the first mismatching table, in
          // this order, is reported.
          return new RoomOpenHelper.ValidationResult(false, "tracks(cn.galvadex.aviewer.data.entities.TrackEntity).\n"
                  + " Expected:\n" + _infoTracks + "\n"
                  + " Found:\n" + _existingTracks);
        }
        // travel_labels has eight columns; pinType and expense are the only nullable ones, and
        // uuid is the key.
        final HashMap<String, TableInfo.Column> _columnsTravelLabels = new HashMap<String, TableInfo.Column>(8);
        _columnsTravelLabels.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelLabels.put("trackId", new TableInfo.Column("trackId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelLabels.put("labelTime", new TableInfo.Column("labelTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelLabels.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelLabels.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelLabels.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelLabels.put("pinType", new TableInfo.Column("pinType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelLabels.put("expense", new TableInfo.Column("expense", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTravelLabels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTravelLabels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTravelLabels = new TableInfo("travel_labels", _columnsTravelLabels, _foreignKeysTravelLabels, _indicesTravelLabels);
        final TableInfo _existingTravelLabels = TableInfo.read(db, "travel_labels");
        if (!_infoTravelLabels.equals(_existingTravelLabels)) {
          return new RoomOpenHelper.ValidationResult(false, "travel_labels(cn.galvadex.aviewer.data.entities.TravelLabelEntity).\n"
                  + " Expected:\n" + _infoTravelLabels + "\n"
                  + " Found:\n" + _existingTravelLabels);
        }
        // travel_medias has eight columns with id as the key; localUri is its only nullable
        // column.
        final HashMap<String, TableInfo.Column> _columnsTravelMedias = new HashMap<String, TableInfo.Column>(8);
        _columnsTravelMedias.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelMedias.put("trackId", new TableInfo.Column("trackId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelMedias.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelMedias.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelMedias.put("publicFilePath", new TableInfo.Column("publicFilePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelMedias.put("localUri", new TableInfo.Column("localUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelMedias.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelMedias.put("pinType", new TableInfo.Column("pinType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTravelMedias = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTravelMedias = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTravelMedias = new TableInfo("travel_medias", _columnsTravelMedias, _foreignKeysTravelMedias, _indicesTravelMedias);
        final TableInfo _existingTravelMedias = TableInfo.read(db, "travel_medias");
        if (!_infoTravelMedias.equals(_existingTravelMedias)) {
          return new RoomOpenHelper.ValidationResult(false, "travel_medias(cn.galvadex.aviewer.data.entities.TravelMediaEntity).\n"
                  + " Expected:\n" + _infoTravelMedias + "\n"
                  + " Found:\n" + _existingTravelMedias);
        }
        // travel_logs has three NOT NULL columns, keyed by trackId.
        final HashMap<String, TableInfo.Column> _columnsTravelLogs = new HashMap<String, TableInfo.Column>(3);
        _columnsTravelLogs.put("trackId", new TableInfo.Column("trackId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelLogs.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTravelLogs.put("logContent", new TableInfo.Column("logContent", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTravelLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTravelLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTravelLogs = new TableInfo("travel_logs", _columnsTravelLogs, _foreignKeysTravelLogs, _indicesTravelLogs);
        final TableInfo _existingTravelLogs = TableInfo.read(db, "travel_logs");
        if (!_infoTravelLogs.equals(_existingTravelLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "travel_logs(cn.galvadex.aviewer.data.entities.TravelLogEntity).\n"
                  + " Expected:\n" + _infoTravelLogs + "\n"
                  + " Found:\n" + _existingTravelLogs);
        }
        // file_counts has a uuid key and a NOT NULL useCount.
        final HashMap<String, TableInfo.Column> _columnsFileCounts = new HashMap<String, TableInfo.Column>(2);
        _columnsFileCounts.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCounts.put("useCount", new TableInfo.Column("useCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileCounts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileCounts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileCounts = new TableInfo("file_counts", _columnsFileCounts, _foreignKeysFileCounts, _indicesFileCounts);
        final TableInfo _existingFileCounts = TableInfo.read(db, "file_counts");
        if (!_infoFileCounts.equals(_existingFileCounts)) {
          return new RoomOpenHelper.ValidationResult(false, "file_counts(cn.galvadex.aviewer.data.entities.FileCountEntity).\n"
                  + " Expected:\n" + _infoFileCounts + "\n"
                  + " Found:\n" + _existingFileCounts);
        }
        // Reached only when all five tables matched; a valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "df87c11f2a38dd6618cf7144078faa6e", "df87c11f2a38dd6618cf7144078faa6e");
    // The helper's name comes from config.name; a null name gives an in-memory database in
    // SQLiteOpenHelper terms.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the builder configuration, by default the framework-backed one, creates the
    // helper; no connection is opened yet.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The five table names given here are the only ones observers can watch; registering an observer
  // for any other name fails.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables and no views map onto these tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tracks","travel_labels","travel_medias","travel_logs","file_counts");
  }

  // Deletes every row in all five tables while keeping the tables themselves, then reclaims file
  // space.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed on the
    // builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase.beginTransaction rather than the raw database call, so the invalidation
      // tracker is synchronised and observers hear about the deletes when the transaction ends.
      super.beginTransaction();
      // No foreign keys link these tables, so the order of the deletes does not matter.
      _db.execSQL("DELETE FROM `tracks`");
      _db.execSQL("DELETE FROM `travel_labels`");
      _db.execSQL("DELETE FROM `travel_medias`");
      _db.execSQL("DELETE FROM `travel_logs`");
      _db.execSQL("DELETE FROM `file_counts`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran; an exception from any DELETE
      // rolls every table back.
      super.endTransaction();
      // A full WAL checkpoint writes the logged pages into the main file before VACUUM; the cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when this call ran within an
      // outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converter classes its implementation declares; Room checks
  // these against the converters supplied on the builder.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FileCountDao.class, FileCountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrackDao.class, TrackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TravelLabelDao.class, TravelLabelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TravelLogDao.class, TravelLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TravelMediaDao.class, TravelMediaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty because no auto-migration specs are declared, so none need to be supplied.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so Room adds no automatic migrations between versions.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation: the unlocked read returns an existing DAO, and the locked
  // re-check makes sure only one FileCountDao_Impl is built per database, even when first calls
  // run concurrently.
  @Override
  public FileCountDao fileCountDao() {
    if (_fileCountDao != null) {
      return _fileCountDao;
    } else {
      synchronized(this) {
        if(_fileCountDao == null) {
          _fileCountDao = new FileCountDao_Impl(this);
        }
        return _fileCountDao;
      }
    }
  }

  // The same once-only lazy creation for TrackDao_Impl, locking on this database object.
  @Override
  public TrackDao trackDao() {
    if (_trackDao != null) {
      return _trackDao;
    } else {
      synchronized(this) {
        if(_trackDao == null) {
          _trackDao = new TrackDao_Impl(this);
        }
        return _trackDao;
      }
    }
  }

  // Every getter locks on this same object, so concurrent first calls to different getters briefly
  // wait for one another.
  @Override
  public TravelLabelDao travelLabelDao() {
    if (_travelLabelDao != null) {
      return _travelLabelDao;
    } else {
      synchronized(this) {
        if(_travelLabelDao == null) {
          _travelLabelDao = new TravelLabelDao_Impl(this);
        }
        return _travelLabelDao;
      }
    }
  }

  // Builds TravelLogDao_Impl lazily, once, and returns that instance on every later call.
  @Override
  public TravelLogDao travelLogDao() {
    if (_travelLogDao != null) {
      return _travelLogDao;
    } else {
      synchronized(this) {
        if(_travelLogDao == null) {
          _travelLogDao = new TravelLogDao_Impl(this);
        }
        return _travelLogDao;
      }
    }
  }

  // Builds TravelMediaDao_Impl lazily, once; every caller shares that instance.
  @Override
  public TravelMediaDao travelMediaDao() {
    if (_travelMediaDao != null) {
      return _travelMediaDao;
    } else {
      synchronized(this) {
        if(_travelMediaDao == null) {
          _travelMediaDao = new TravelMediaDao_Impl(this);
        }
        return _travelMediaDao;
      }
    }
  }
}
