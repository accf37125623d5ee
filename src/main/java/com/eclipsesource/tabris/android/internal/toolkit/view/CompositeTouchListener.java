/*
 * Fans one touch event out to every held listener in list order. The event counts as consumed if
 * any listener returns true, and removing a listener gives it a cleanup callback.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CompositeTouchListener extends ListenerHolder<TabrisOnTouchListener> implements View.OnTouchListener {

  @Override
  public boolean onTouch( View v, MotionEvent event ) {
    boolean consumeEvent = false;
    ArrayList<TabrisOnTouchListener> listeners = getListeners();
    for( int i = 0; i < listeners.size(); i++ ) {
      TabrisOnTouchListener tabrisOnTouchListener = listeners.get( i );
      // The non-short-circuit |= still calls the later listeners after an earlier one has consumed
      // the event.
      consumeEvent |= tabrisOnTouchListener.onTouch( v, event );
    }
    return consumeEvent;
  }

  @Override
  protected void onChildListenerRemoved( TabrisOnTouchListener tabrisOnTouchListener ) {
    tabrisOnTouchListener.onListenerRemoval();
  }
}
