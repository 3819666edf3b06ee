/**
 * Build constants, as the Android build would generate them; this build is a debug build.
 */
package cn.galvadex.aviewer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
