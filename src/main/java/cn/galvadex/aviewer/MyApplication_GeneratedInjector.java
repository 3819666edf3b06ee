/*
 * Declares the one method the singleton component uses to inject MyApplication.
 */
package cn.galvadex.aviewer;

public interface MyApplication_GeneratedInjector {
  void injectMyApplication(MyApplication myApplication);
}
