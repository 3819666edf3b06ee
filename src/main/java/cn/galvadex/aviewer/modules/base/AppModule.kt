/*
 * Supplies app-wide objects to Hilt's singleton component: one settings manager and one database,
 * each built from the application context. Every DAO is taken from that shared database. The DAO
 * providers carry no scope, so each injection calls the matching database accessor again rather
 * than reusing an earlier DAO.
 */
package cn.galvadex.aviewer.modules.base

import android.content.Context
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.modules.settings.AppSettingsManager
import cn.galvadex.aviewer.modules.tracks.FileCountDao
import cn.galvadex.aviewer.modules.tracks.TrackDao
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelDao
import cn.galvadex.aviewer.modules.travelLog.TravelLogDao
import cn.galvadex.aviewer.modules.travelMedias.TravelMediaDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * 应用级依赖：设置管理器、数据库和各个 DAO
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideAppSettingsManager(@ApplicationContext context: Context): AppSettingsManager {
        return AppSettingsManager(context)
    }

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        return AppDatabase.getDatabase(context)
    }

    /**
     * Unscoped: two classes that inject TrackDao each trigger their own database.trackDao() call.
     */
    @Provides
    fun provideTrackDao(database: AppDatabase): TrackDao {
        return database.trackDao()
    }

    @Provides
    fun provideFileCountDao(database: AppDatabase): FileCountDao {
        return database.fileCountDao()
    }

    @Provides
    fun provideTravelLabelDao(database: AppDatabase): TravelLabelDao {
        return database.travelLabelDao()
    }

    @Provides
    fun provideTravelLogDao(database: AppDatabase): TravelLogDao {
        return database.travelLogDao()
    }

    @Provides
    fun provideTravelMediaDao(database: AppDatabase): TravelMediaDao {
        return database.travelMediaDao()
    }
}
