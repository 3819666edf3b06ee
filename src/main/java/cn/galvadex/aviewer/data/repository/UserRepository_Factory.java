/*
 * Builds UserRepository instances for Dagger by taking a Context and a WebUtil from their
 * providers each time get() is called. The static create wraps providers for later use, while
 * newInstance builds the repository straight from values the caller already holds.
 */
package cn.galvadex.aviewer.data.repository;

import android.content.Context;

import cn.galvadex.aviewer.utils.network.WebUtil;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<WebUtil> webUtilProvider;

  public UserRepository_Factory(Provider<Context> contextProvider,
      Provider<WebUtil> webUtilProvider) {
    this.contextProvider = contextProvider;
    this.webUtilProvider = webUtilProvider;
  }

  @Override
  public UserRepository get() {
    // Both providers are asked again on every call and a new repository is returned, because this
    // factory caches nothing.
    return newInstance(contextProvider.get(), webUtilProvider.get());
  }

  public static UserRepository_Factory create(Provider<Context> contextProvider,
      Provider<WebUtil> webUtilProvider) {
    return new UserRepository_Factory(contextProvider, webUtilProvider);
  }

  public static UserRepository newInstance(Context context, WebUtil webUtil) {
    return new UserRepository(context, webUtil);
  }
}
