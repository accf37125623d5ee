package com.eclipsesource.tabris.android.internal.toolkit;

/**
 * Lifecycle states of the activity that runs the app, passed to IAppStateListener.
 */
public enum AppState {
  /**
   * The constants are listed in activity lifecycle order, from start to destroy.
   */
  START,
  RESUME,
  PAUSE,
  STOP,
  DESTROY
}
