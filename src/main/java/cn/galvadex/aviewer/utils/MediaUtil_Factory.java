/*
 * Creates MediaUtil objects for Dagger from a stored Context provider; get fetches a context on
 * each call and hands it to newInstance, which calls the MediaUtil constructor.
 */
package cn.galvadex.aviewer.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MediaUtil_Factory implements Factory<MediaUtil> {
  private final Provider<Context> contextProvider;

  public MediaUtil_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MediaUtil get() {
    return newInstance(contextProvider.get());
  }

  public static MediaUtil_Factory create(Provider<Context> contextProvider) {
    return new MediaUtil_Factory(contextProvider);
  }

  public static MediaUtil newInstance(Context context) {
    return new MediaUtil(context);
  }
}
