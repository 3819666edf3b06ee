/*
 * Supplies TravelLogDao to Dagger by resolving the AppDatabase provider and passing the database
 * to AppModule.INSTANCE.provideTravelLogDao. checkNotNullFromProvides throws if that method
 * returns null.
 */
package cn.galvadex.aviewer.modules.base;

import cn.galvadex.aviewer.data.database.AppDatabase;
import cn.galvadex.aviewer.modules.travelLog.TravelLogDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideTravelLogDaoFactory implements Factory<TravelLogDao> {
  private final Provider<AppDatabase> databaseProvider;

  public AppModule_ProvideTravelLogDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TravelLogDao get() {
    // The database is resolved and the module asked again on every call, because this factory
    // caches nothing.
    return provideTravelLogDao(databaseProvider.get());
  }

  public static AppModule_ProvideTravelLogDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideTravelLogDaoFactory(databaseProvider);
  }

  /**
   * Callers that already hold a database can call this directly and skip the provider.
   */
  public static TravelLogDao provideTravelLogDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTravelLogDao(database));
  }
}
