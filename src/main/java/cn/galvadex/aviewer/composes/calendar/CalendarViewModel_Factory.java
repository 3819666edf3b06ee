/*
 * Builds CalendarViewModel instances for dependency injection. create wraps four providers, and
 * each get call pulls a value from every provider and passes them to newInstance, which calls the
 * view model's constructor. The providers are kept as given, so their own scoping decides whether
 * dependencies are shared between view models.
 */
package cn.galvadex.aviewer.composes.calendar;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;
import cn.galvadex.aviewer.modules.settings.AppSettingsManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CalendarViewModel_Factory implements Factory<CalendarViewModel> {
    private final Provider<Context> contextProvider;
    private final Provider<AppSettingsManager> appSettingsManagerProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<SavedStateHandle> savedStateHandleProvider;

    /**
     * The context provider arrives last, matching the argument order of newInstance and the
     * CalendarViewModel constructor, even though its field is declared first.
     */
    public CalendarViewModel_Factory(Provider<AppSettingsManager> appSettingsManagerProvider, Provider<UserRepository> userRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
        this.appSettingsManagerProvider = appSettingsManagerProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.savedStateHandleProvider = savedStateHandleProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public CalendarViewModel get() {
        // Providers are read on every call rather than cached, so each call yields a new view
        // model.
        return newInstance(this.appSettingsManagerProvider.get(), this.userRepositoryProvider.get(), this.savedStateHandleProvider.get(), this.contextProvider.get());
    }

    public static CalendarViewModel_Factory create(Provider<AppSettingsManager> appSettingsManagerProvider, Provider<UserRepository> userRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
        return new CalendarViewModel_Factory(appSettingsManagerProvider, userRepositoryProvider, savedStateHandleProvider, contextProvider);
    }

    /**
     * Static, so code that already holds resolved dependencies can build the view model without
     * providers.
     */
    public static CalendarViewModel newInstance(AppSettingsManager appSettingsManager, UserRepository userRepository, SavedStateHandle savedStateHandle, Context context) {
        return new CalendarViewModel(appSettingsManager, userRepository, savedStateHandle, context);
    }
}
