/*
 * Builds a TrackRepository for Dagger from a Provider of TrackDao. get() asks the provider for a
 * DAO and passes it to newInstance, which calls the constructor.
 */
package cn.galvadex.aviewer.modules.tracks;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a new TrackRepository on every get(); nothing is cached here.
 */
public final class TrackRepository_Factory implements Factory<TrackRepository> {
  private final Provider<TrackDao> trackDaoProvider;

  public TrackRepository_Factory(Provider<TrackDao> trackDaoProvider) {
    this.trackDaoProvider = trackDaoProvider;
  }

  @Override
  public TrackRepository get() {
    // A DAO is requested on every call, so whether repositories share a DAO depends on the
    // provider's scope.
    return newInstance(trackDaoProvider.get());
  }

  public static TrackRepository_Factory create(Provider<TrackDao> trackDaoProvider) {
    return new TrackRepository_Factory(trackDaoProvider);
  }

  /**
   * Takes a ready DAO, so callers that already hold one can skip the provider.
   */
  public static TrackRepository newInstance(TrackDao trackDao) {
    return new TrackRepository(trackDao);
  }
}
