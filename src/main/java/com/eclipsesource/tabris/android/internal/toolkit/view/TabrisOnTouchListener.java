package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.View;

/**
 * A touch listener that can share a view with others under a CompositeTouchListener and is told
 * when it is taken off.
 */
public interface TabrisOnTouchListener extends View.OnTouchListener {

  /**
   * Called when the listener is taken off its view, so it can release what it holds.
   */
  void onListenerRemoval();

}
