/*
 * Key event handler that returns a boolean and supplies an int priority.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.view.KeyEvent;

public interface IKeyEventListener {

  public boolean onKeyEvent( KeyEvent event );
  public int getKeyEventPriority();
}
