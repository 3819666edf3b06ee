/*
 * Supplies a TrackDao to the Dagger graph: get() takes an AppDatabase from its provider and hands
 * it to AppModule's provideTrackDao.
 */
package cn.galvadex.aviewer.modules.base;

import cn.galvadex.aviewer.data.database.AppDatabase;
import cn.galvadex.aviewer.modules.tracks.TrackDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideTrackDaoFactory implements Factory<TrackDao> {
  private final Provider<AppDatabase> databaseProvider;

  public AppModule_ProvideTrackDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TrackDao get() {
    // No TrackDao is cached here, so each get() asks the database provider again.
    return provideTrackDao(databaseProvider.get());
  }

  public static AppModule_ProvideTrackDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideTrackDaoFactory(databaseProvider);
  }

  public static TrackDao provideTrackDao(AppDatabase database) {
    // A null result from AppModule.provideTrackDao throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTrackDao(database));
  }
}
