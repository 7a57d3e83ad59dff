package com.google.zennefen.client.android;

/**
 * <p>
 * Provides constants that can differ between build configurations. However
 * unlike {@link Build#DEBUG}, these will be available to the build system.
 * 
 */
public final class BuildConfig {

  public static final boolean DEBUG = true;

  /** The server every URL of the app is built on; the property points it elsewhere (tests: the stand-in of stubs/). */
  public static final String SERVER = System.getProperty("crhup.server", "http://203.0.113.10:8080/crhup/");

}
