/*
 * Defines the Room database over the track, label, media, log and file-count tables. It hands out
 * one shared instance through getDatabase, and callers get their DAOs from that instance. Two
 * migration objects rework the travel_labels table: one adds the pinType and expense columns, the
 * other rebuilds the table so labelTime is stored as epoch milliseconds. Type converters declared
 * on the class let entities hold LocalDateTime, UUID and Uri fields as text.
 */
package cn.galvadex.aviewer.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cn.galvadex.aviewer.data.entities.FileCountEntity
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.data.entities.TravelLogEntity
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.modules.tracks.FileCountDao
import cn.galvadex.aviewer.modules.tracks.TrackDao
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelDao
import cn.galvadex.aviewer.modules.travelLog.TravelLogDao
import cn.galvadex.aviewer.modules.travelMedias.TravelMediaDao
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Room creates one table per listed entity, and exportSchema = false means no schema JSON is
 * written at build time.
 */
@Database(
    entities = [
        TrackEntity::class,
        TravelLabelEntity::class,
        TravelMediaEntity::class,
        TravelLogEntity::class,
        FileCountEntity::class
    ],
    version = AppDatabase.DB_VERSION,
    exportSchema = false
)
/**
 * Converters listed here apply database-wide, to every entity and DAO of this class.
 */
@TypeConverters(value = [
    LocalDateTimeWithStringConverter::class,
    UUIDConverter::class,
    UriConverter::class
])
/**
 * Room generates the concrete subclass, and each abstract accessor returns the generated DAO bound
 * to this database.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun fileCountDao(): FileCountDao
    abstract fun trackDao(): TrackDao
    abstract fun travelLabelDao(): TravelLabelDao
    abstract fun travelLogDao(): TravelLogDao
    abstract fun travelMediaDao(): TravelMediaDao

    companion object {
        // 数据库版本号
        const val DB_VERSION = 1

        /**
         * Volatile makes a write from one thread visible to other threads that read INSTANCE
         * outside the lock in getDatabase.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        
        // 数据库迁移：2 -> 3
        val MIGRATION_2_31 = object : Migration(2, 3) {
            // Existing rows receive the column defaults, so old labels read as pinType 0 and
            // expense 0.0.
            override fun migrate(db: SupportSQLiteDatabase) {
                // 添加 pinType 列，默认值为 0
                db.execSQL("ALTER TABLE travel_labels ADD COLUMN pinType INTEGER DEFAULT 0")
                
                // 添加 expense 列，默认值为 0.0
                db.execSQL("ALTER TABLE travel_labels ADD COLUMN expense REAL DEFAULT 0.0")
            }
        }
        
        val MIGRATION_3_4 = object : Migration(3, 4) {
            // SQLite cannot change a column's type in place, so the rows are copied into
            // travel_labels_new, the old table is dropped and the copy is renamed.
            override fun migrate(db: SupportSQLiteDatabase) {
                // 创建新表，labelTime 改为 INTEGER 时间戳
                db.execSQL("""
                    CREATE TABLE travel_labels_new (
                        uuid TEXT PRIMARY KEY NOT NULL,
                        trackId TEXT NOT NULL,
                        labelTime INTEGER NOT NULL,
                        lat REAL NOT NULL,
                        lon REAL NOT NULL,
                        content TEXT NOT NULL,
                        pinType INTEGER DEFAULT 0,
                        expense REAL DEFAULT 0.0
                    )
                """.trimIndent())
                
                // 查询原表数据
                val cursor = db.query("SELECT uuid, trackId, labelTime, lat, lon, content, pinType, expense FROM travel_labels")
                
                // 开启事务
                db.beginTransaction()
                try {
                    while (cursor.moveToNext()) {
                        val uuid = cursor.getString(0)
                        val trackId = cursor.getString(1)
                        val labelTimeStr = cursor.getString(2)
                        val lat = cursor.getDouble(3)
                        val lon = cursor.getDouble(4)
                        val content = cursor.getString(5)
                        // A null pinType or expense is written as 0 or 0.0 rather than carried
                        // over as null.
                        val pinType = if (cursor.isNull(6)) 0 else cursor.getInt(6)
                        val expense = if (cursor.isNull(7)) 0.0 else cursor.getDouble(7)
                        
                        // 转换时间格式：字符串 -> LocalDateTime -> 时间戳
                        val labelTimestamp: Long = try {
                            // The old text is read as wall-clock time in the device's zone. At
                            // UTC+08:00, for instance, the stored millis are eight hours less than
                            // the same text read as UTC.
                            val localDateTime = LocalDateTime.parse(labelTimeStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                            localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                        } catch (e: Exception) {
                            // 如果解析失败，使用当前时间
                            System.currentTimeMillis()
                        }
                        
                        // 插入到新表
                        db.execSQL(
                            "INSERT INTO travel_labels_new (uuid, trackId, labelTime, lat, lon, content, pinType, expense) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                            arrayOf<Any?>(uuid, trackId, labelTimestamp, lat, lon, content, pinType, expense))
                    }
                    cursor.close()
                    
                    // 删除原表
                    db.execSQL("DROP TABLE travel_labels")
                    
                    // 重命名新表
                    db.execSQL("ALTER TABLE travel_labels_new RENAME TO travel_labels")
                    
                    // Without this call endTransaction rolls back, and the original travel_labels
                    // stays in place.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        }

        /**
         * Uses double-checked locking. The first read of INSTANCE skips the lock once the database
         * is built, and the second read inside synchronized stops two threads from each building a
         * database.
         */
        fun getDatabase(context: Context): AppDatabase {
            // 如果实例为null，则创建它
            return INSTANCE ?: synchronized(this) {
                // The application context is used so the singleton does not hold on to the
                // Activity or Service passed in.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "app_database"
                )
                    .build()
                INSTANCE = instance
                // 返回实例
                instance
            }
        }
    }
}
