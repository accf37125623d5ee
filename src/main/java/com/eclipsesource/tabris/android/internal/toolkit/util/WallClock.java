/*
 * Reads the wall-clock time in milliseconds through an overridable instance method.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

public class WallClock {

  public long getCurrentTime() {
    return System.currentTimeMillis();
  }

}
