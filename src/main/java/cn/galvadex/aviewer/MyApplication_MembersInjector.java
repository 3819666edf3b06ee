/*
 * Puts a FilePathConfigManager taken from a provider into MyApplication's filePathConfigManager
 * field; it fits the injection method that the singleton component declares for MyApplication.
 */
package cn.galvadex.aviewer;

import cn.galvadex.aviewer.config.FilePathConfigManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MyApplication_MembersInjector implements MembersInjector<MyApplication> {
  private final Provider<FilePathConfigManager> filePathConfigManagerProvider;

  public MyApplication_MembersInjector(
      Provider<FilePathConfigManager> filePathConfigManagerProvider) {
    this.filePathConfigManagerProvider = filePathConfigManagerProvider;
  }

  public static MembersInjector<MyApplication> create(
      Provider<FilePathConfigManager> filePathConfigManagerProvider) {
    return new MyApplication_MembersInjector(filePathConfigManagerProvider);
  }

  /**
   * Asks the provider on every call, so whether repeated injections get the same manager depends
   * only on how the FilePathConfigManager binding is scoped.
   */
  @Override
  public void injectMembers(MyApplication instance) {
    injectFilePathConfigManager(instance, filePathConfigManagerProvider.get());
  }

  /**
   * Static so a component can assign an instance it already holds without a provider; the field
   * must not be private, since it is assigned directly from this package.
   */
  public static void injectFilePathConfigManager(MyApplication instance,
      FilePathConfigManager filePathConfigManager) {
    instance.filePathConfigManager = filePathConfigManager;
  }
}
