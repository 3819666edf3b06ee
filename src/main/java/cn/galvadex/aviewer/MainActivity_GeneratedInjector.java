/*
 * Declares the one method an activity component uses to inject a MainActivity.
 */
package cn.galvadex.aviewer;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
