/*
 * Supplies TrackListViewModel instances for dependency injection. The constructor stores one
 * provider per dependency. get asks each provider for a value and hands all seven to newInstance,
 * which calls the view model constructor. create is a static shortcut to the constructor, and
 * newInstance can also be called directly with ready values.
 */
package cn.galvadex.aviewer.modules.tracks;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelRepository;
import cn.galvadex.aviewer.modules.travelMedias.TravelMediaRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Creates a new TrackListViewModel on each get(); arguments follow its constructor order.
 */
public final class TrackListViewModel_Factory implements Factory<TrackListViewModel> {
  private final Provider<TrackRepository> trackRepositoryProvider;

  private final Provider<FileCountRepository> fileCountRepositoryProvider;

  private final Provider<TravelLabelRepository> travelLabelRepositoryProvider;

  private final Provider<TravelMediaRepository> travelMediaRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * The SavedStateHandle comes from a provider like the other arguments, so each view model gets
   * whatever handle that provider returns when get runs.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  /**
   * No provider is called here, because values are fetched only in get, so building the factory
   * builds no repository or context.
   */
  public TrackListViewModel_Factory(Provider<TrackRepository> trackRepositoryProvider, Provider<FileCountRepository> fileCountRepositoryProvider, Provider<TravelLabelRepository> travelLabelRepositoryProvider, Provider<TravelMediaRepository> travelMediaRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.trackRepositoryProvider = trackRepositoryProvider;
    this.fileCountRepositoryProvider = fileCountRepositoryProvider;
    this.travelLabelRepositoryProvider = travelLabelRepositoryProvider;
    this.travelMediaRepositoryProvider = travelMediaRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TrackListViewModel get() {
    // The providers are asked in parameter order, from the track repository first to the context
    // last. Each call asks all seven again, so whether repositories are shared between view models
    // depends on each provider's scope, not on this factory.
    return newInstance(trackRepositoryProvider.get(), fileCountRepositoryProvider.get(), travelLabelRepositoryProvider.get(), travelMediaRepositoryProvider.get(), userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  public static TrackListViewModel_Factory create(Provider<TrackRepository> trackRepositoryProvider, Provider<FileCountRepository> fileCountRepositoryProvider, Provider<TravelLabelRepository> travelLabelRepositoryProvider, Provider<TravelMediaRepository> travelMediaRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new TrackListViewModel_Factory(trackRepositoryProvider, fileCountRepositoryProvider, travelLabelRepositoryProvider, travelMediaRepositoryProvider, userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  /**
   * Arguments pass straight through without checks, so a null value reaches the view model
   * constructor unchanged.
   */
  public static TrackListViewModel newInstance(TrackRepository trackRepository, FileCountRepository fileCountRepository, TravelLabelRepository travelLabelRepository, TravelMediaRepository travelMediaRepository, UserRepository userRepository, SavedStateHandle savedStateHandle, Context context) {
    return new TrackListViewModel(trackRepository, fileCountRepository, travelLabelRepository, travelMediaRepository, userRepository, savedStateHandle, context);
  }
}
