package com.google.zennefen.client.android;

/**
 * <p>
 * Provides constants that can differ between build configurations. However
 * unlike {@link Build#DEBUG}, these will be available to the build system.
 * 
 */
public final class BuildConfig {

  public static final boolean DEBUG = true;

}
