/*
 * Supplies TravelLogRepository objects to Dagger. Each get() asks the stored provider for a
 * TravelLogDao and passes it to the repository constructor. create wraps a provider in a new
 * factory, and newInstance builds a repository from a DAO directly.
 */
package cn.galvadex.aviewer.modules.travelLog;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TravelLogRepository_Factory implements Factory<TravelLogRepository> {
  private final Provider<TravelLogDao> travelLogDaoProvider;

  public TravelLogRepository_Factory(Provider<TravelLogDao> travelLogDaoProvider) {
    this.travelLogDaoProvider = travelLogDaoProvider;
  }

  @Override
  public TravelLogRepository get() {
    // The DAO provider is asked at call time, not when the factory is built.
    return newInstance(travelLogDaoProvider.get());
  }

  public static TravelLogRepository_Factory create(Provider<TravelLogDao> travelLogDaoProvider) {
    return new TravelLogRepository_Factory(travelLogDaoProvider);
  }

  public static TravelLogRepository newInstance(TravelLogDao travelLogDao) {
    return new TravelLogRepository(travelLogDao);
  }
}
