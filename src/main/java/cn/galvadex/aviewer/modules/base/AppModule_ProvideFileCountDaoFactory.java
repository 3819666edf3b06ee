/*
 * Supplies FileCountDao to Dagger by resolving the AppDatabase provider and passing the database
 * to AppModule.INSTANCE.provideFileCountDao. checkNotNullFromProvides throws if that method
 * returns null.
 */
package cn.galvadex.aviewer.modules.base;

import cn.galvadex.aviewer.data.database.AppDatabase;
import cn.galvadex.aviewer.modules.tracks.FileCountDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideFileCountDaoFactory implements Factory<FileCountDao> {
  private final Provider<AppDatabase> databaseProvider;

  public AppModule_ProvideFileCountDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FileCountDao get() {
    // The database is resolved and the module asked again on every call, because this factory
    // caches nothing.
    return provideFileCountDao(databaseProvider.get());
  }

  public static AppModule_ProvideFileCountDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideFileCountDaoFactory(databaseProvider);
  }

  /**
   * Callers that already hold a database can call this directly and skip the provider.
   */
  public static FileCountDao provideFileCountDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFileCountDao(database));
  }
}
