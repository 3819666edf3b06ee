/*
 * Builds a TravelMediaRepository for Dagger from a Provider of TravelMediaDao. create() stores the
 * provider. Each get() resolves a DAO and passes it through newInstance to the repository's
 * constructor.
 */
package cn.galvadex.aviewer.modules.travelMedias;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a new TravelMediaRepository on every get(); nothing is cached here.
 */
public final class TravelMediaRepository_Factory implements Factory<TravelMediaRepository> {
  private final Provider<TravelMediaDao> travelMediaDaoProvider;

  public TravelMediaRepository_Factory(Provider<TravelMediaDao> travelMediaDaoProvider) {
    this.travelMediaDaoProvider = travelMediaDaoProvider;
  }

  @Override
  public TravelMediaRepository get() {
    // The DAO is requested on every call, so whether repositories share one depends on the
    // provider's scope.
    return newInstance(travelMediaDaoProvider.get());
  }

  public static TravelMediaRepository_Factory create(Provider<TravelMediaDao> travelMediaDaoProvider) {
    return new TravelMediaRepository_Factory(travelMediaDaoProvider);
  }

  /**
   * Takes a DAO that is already resolved, which lets callers build a repository without going
   * through a provider.
   */
  public static TravelMediaRepository newInstance(TravelMediaDao travelMediaDao) {
    return new TravelMediaRepository(travelMediaDao);
  }
}
