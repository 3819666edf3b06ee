/*
 * Creates WebUtil objects for Dagger: the Context provider is kept from construction, and each get
 * call fetches a context from it and passes that to newInstance, which calls the WebUtil
 * constructor.
 */
package cn.galvadex.aviewer.utils.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WebUtil_Factory implements Factory<WebUtil> {
  private final Provider<Context> contextProvider;

  public WebUtil_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WebUtil get() {
    return newInstance(contextProvider.get());
  }

  public static WebUtil_Factory create(Provider<Context> contextProvider) {
    return new WebUtil_Factory(contextProvider);
  }

  public static WebUtil newInstance(Context context) {
    return new WebUtil(context);
  }
}
