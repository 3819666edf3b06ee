/*
 * Defines the Dagger component tree for the app: one @Singleton root component and nested
 * subcomponents for services, retained activity state, activities, view models, fragments and
 * views. Each private module interface names one subcomponent and binds that subcomponent's
 * Builder to the matching Hilt builder type. Which component installs which builder module sets
 * the parent chain: SingletonC holds the retained-activity and service builders, ActivityRetainedC
 * holds the activity and view model builders, ActivityC holds the fragment and view builders, and
 * FragmentC holds the view-with-fragment builder. The extra interfaces each component implements
 * are entry points that Hilt's component managers cast it to.
 */
package cn.galvadex.aviewer;

import cn.galvadex.aviewer.composes.calendar.CalendarViewModel_HiltModules;
import cn.galvadex.aviewer.composes.filePicker.SelectFileViewModel_HiltModules;
import cn.galvadex.aviewer.composes.trackPicker.PickTracksViewModel_HiltModules;
import cn.galvadex.aviewer.modules.addTrack.AddTrackViewModel_HiltModules;
import cn.galvadex.aviewer.modules.base.AppModule;
import cn.galvadex.aviewer.modules.base.BaseViewModel_HiltModules;
import cn.galvadex.aviewer.modules.poster.PosterViewModel_HiltModules;
import cn.galvadex.aviewer.modules.settings.AppSettingViewModel_HiltModules;
import cn.galvadex.aviewer.modules.template.WxfViewModel_HiltModules;
import cn.galvadex.aviewer.modules.tracks.TrackListViewModel_HiltModules;
import cn.galvadex.aviewer.modules.tracks.TrackViewModel_HiltModules;
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelViewModel_HiltModules;
import cn.galvadex.aviewer.modules.travelLog.TravelLogViewModel_HiltModules;
import cn.galvadex.aviewer.modules.travelMedias.TravelMediaViewModel_HiltModules;
import cn.galvadex.aviewer.modules.user.UserViewModel_HiltModules;
import cn.galvadex.aviewer.version.VersionUpdateViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Only a holder for nested types; the private constructor keeps it from being instantiated.
 */
public final class MyApplication_HiltComponents {
  private MyApplication_HiltComponents() {
  }

  /**
   * Listing ServiceC under subcomponents makes it a child of the component that installs this
   * module, here SingletonC, so services can see singleton bindings.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed by SingletonC, which makes ActivityRetainedC a direct child of the root component.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so each ActivityC sees retained-scope and singleton bindings
   * above it.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed by ActivityRetainedC, so ViewModelC is a sibling of ActivityC and cannot see
   * activity-scoped bindings.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityC, so views that are not inside a fragment get a component under the
   * activity.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityC, placing each fragment component below its activity's component.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only by FragmentC, so a view inside a fragment sees the fragment's bindings as well
   * as the activity's.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Dagger implements this builder, and ViewWithFragmentCBuilderModule exposes it as
     * ViewWithFragmentComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Implementing FragmentEntryPoint lets Hilt fetch default view model factories from a fragment
   * component; ViewWithFragmentComponentBuilderEntryPoint lets the view manager obtain the child
   * builder.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Has no modules of its own; it only supplies the view scope and inherits bindings from
   * ActivityC.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each BindsModule adds one view model's binding to the map that HiltViewModelFactory reads
   * through ViewModelFactoriesEntryPoint. The same fifteen view model classes also appear as
   * KeyModules in ActivityRetainedC, so a new view model needs an entry in both lists.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          AddTrackViewModel_HiltModules.BindsModule.class,
          AppSettingViewModel_HiltModules.BindsModule.class,
          BaseViewModel_HiltModules.BindsModule.class,
          CalendarViewModel_HiltModules.BindsModule.class,
          PickTracksViewModel_HiltModules.BindsModule.class,
          PosterViewModel_HiltModules.BindsModule.class,
          SelectFileViewModel_HiltModules.BindsModule.class,
          TrackListViewModel_HiltModules.BindsModule.class,
          TrackViewModel_HiltModules.BindsModule.class,
          TravelLabelViewModel_HiltModules.BindsModule.class,
          TravelLogViewModel_HiltModules.BindsModule.class,
          TravelMediaViewModel_HiltModules.BindsModule.class,
          UserViewModel_HiltModules.BindsModule.class,
          VersionUpdateViewModel_HiltModules.BindsModule.class,
          WxfViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Builder for ViewModelC, bound as ViewModelComponentBuilder by ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Implementing MainActivity_GeneratedInjector makes this the component that injects
   * MainActivity, so a WebUtil binding must be visible here or in a parent. The entry points let
   * Hilt read activity view model factories and obtain fragment and view builders from an activity
   * component.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Builder for ActivityC, bound as ActivityComponentBuilder by ActivityCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Holds state that lives across activity recreation: the lifecycle module, SavedStateHandle
   * support and the view model KeyModules, which name the view models the factory may create. Each
   * KeyModule has a BindsModule partner in ViewModelC.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          AddTrackViewModel_HiltModules.KeyModule.class,
          AppSettingViewModel_HiltModules.KeyModule.class,
          BaseViewModel_HiltModules.KeyModule.class,
          CalendarViewModel_HiltModules.KeyModule.class,
          PickTracksViewModel_HiltModules.KeyModule.class,
          PosterViewModel_HiltModules.KeyModule.class,
          SelectFileViewModel_HiltModules.KeyModule.class,
          TrackListViewModel_HiltModules.KeyModule.class,
          TrackViewModel_HiltModules.KeyModule.class,
          TravelLabelViewModel_HiltModules.KeyModule.class,
          TravelLogViewModel_HiltModules.KeyModule.class,
          TravelMediaViewModel_HiltModules.KeyModule.class,
          UserViewModel_HiltModules.KeyModule.class,
          VersionUpdateViewModel_HiltModules.KeyModule.class,
          WxfViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Builder for ActivityRetainedC, bound as ActivityRetainedComponentBuilder by
    // ActivityRetainedCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Has no modules of its own; services get only the singleton bindings inherited from the root.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Builder for ServiceC, bound as ServiceComponentBuilder by ServiceCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements MyApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent {
  }
}
