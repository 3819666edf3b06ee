/*
 * Supplies FileCountRepository instances for dependency injection: create wraps a FileCountDao
 * provider, and get pulls a dao from it and hands it to newInstance, which calls the repository
 * constructor.
 */
package cn.galvadex.aviewer.modules.tracks;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a new FileCountRepository on every get(); nothing is cached here.
 */
public final class FileCountRepository_Factory implements Factory<FileCountRepository> {
  private final Provider<FileCountDao> fileCountDaoProvider;

  public FileCountRepository_Factory(Provider<FileCountDao> fileCountDaoProvider) {
    this.fileCountDaoProvider = fileCountDaoProvider;
  }

  @Override
  public FileCountRepository get() {
    // The dao provider is asked again on each call, so whether repositories share one dao depends
    // on that provider's scope.
    return newInstance(fileCountDaoProvider.get());
  }

  public static FileCountRepository_Factory create(Provider<FileCountDao> fileCountDaoProvider) {
    return new FileCountRepository_Factory(fileCountDaoProvider);
  }

  public static FileCountRepository newInstance(FileCountDao fileCountDao) {
    return new FileCountRepository(fileCountDao);
  }
}
