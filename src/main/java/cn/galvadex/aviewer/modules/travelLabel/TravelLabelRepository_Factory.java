/*
 * Supplies TravelLabelRepository instances for dependency injection: get() pulls a TravelLabelDao
 * from the stored provider and passes it to newInstance, so every call builds a new repository.
 */
package cn.galvadex.aviewer.modules.travelLabel;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TravelLabelRepository_Factory implements Factory<TravelLabelRepository> {
  private final Provider<TravelLabelDao> travelLabelDaoProvider;

  public TravelLabelRepository_Factory(Provider<TravelLabelDao> travelLabelDaoProvider) {
    this.travelLabelDaoProvider = travelLabelDaoProvider;
  }

  @Override
  public TravelLabelRepository get() {
    // The DAO provider is asked again on each call; this class does not cache the result.
    return newInstance(travelLabelDaoProvider.get());
  }

  public static TravelLabelRepository_Factory create(
      Provider<TravelLabelDao> travelLabelDaoProvider) {
    return new TravelLabelRepository_Factory(travelLabelDaoProvider);
  }

  public static TravelLabelRepository newInstance(TravelLabelDao travelLabelDao) {
    return new TravelLabelRepository(travelLabelDao);
  }
}
