/*
 * Supplies TravelMediaDao to Dagger by resolving the AppDatabase provider and passing the database
 * to AppModule.INSTANCE.provideTravelMediaDao. checkNotNullFromProvides throws if that method
 * returns null.
 */
package cn.galvadex.aviewer.modules.base;

import cn.galvadex.aviewer.data.database.AppDatabase;
import cn.galvadex.aviewer.modules.travelMedias.TravelMediaDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideTravelMediaDaoFactory implements Factory<TravelMediaDao> {
  private final Provider<AppDatabase> databaseProvider;

  public AppModule_ProvideTravelMediaDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TravelMediaDao get() {
    // The database is resolved and the module asked again on every call, because this factory
    // caches nothing.
    return provideTravelMediaDao(databaseProvider.get());
  }

  public static AppModule_ProvideTravelMediaDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideTravelMediaDaoFactory(databaseProvider);
  }

  /**
   * Callers that already hold a database can call this directly and skip the provider.
   */
  public static TravelMediaDao provideTravelMediaDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTravelMediaDao(database));
  }
}
