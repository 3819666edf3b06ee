/*
 * Supplies TravelLabelDao to Dagger by resolving the AppDatabase provider and passing the database
 * to AppModule.INSTANCE.provideTravelLabelDao. checkNotNullFromProvides throws if that method
 * returns null.
 */
package cn.galvadex.aviewer.modules.base;

import cn.galvadex.aviewer.data.database.AppDatabase;
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideTravelLabelDaoFactory implements Factory<TravelLabelDao> {
  private final Provider<AppDatabase> databaseProvider;

  public AppModule_ProvideTravelLabelDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TravelLabelDao get() {
    // The database is resolved and the module asked again on every call, because this factory
    // caches nothing.
    return provideTravelLabelDao(databaseProvider.get());
  }

  public static AppModule_ProvideTravelLabelDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideTravelLabelDaoFactory(databaseProvider);
  }

  /**
   * Callers that already hold a database can call this directly and skip the provider.
   */
  public static TravelLabelDao provideTravelLabelDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTravelLabelDao(database));
  }
}
