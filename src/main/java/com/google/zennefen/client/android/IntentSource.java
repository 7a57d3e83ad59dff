package com.google.zennefen.client.android;

/**
 * This indicates how the {@link CaptureActivity} was started.
 *
 */
enum IntentSource {

  /**
   * NONE marks a start that matches none of the other sources.
   */
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE

}
